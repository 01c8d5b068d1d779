/*
 * Robolectric tests that lay out a real RecyclerView of three white 50 px items with a
 * RecycleViewDivider decoration, then check what the divider drew. The vertical case reads pixels
 * from the drawn bitmap. The horizontal case swaps in a drawable that records its bounds instead
 * of painting, so the test compares the rectangles the divider asked for.
 */
package com.gartania.frame.core.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The app's theme sets none of the RecycleViewDivider* attributes, so paddings and width are 0 here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecycleViewDividerTest {

    /** A 200x200 list of three white 50 px items, laid out and drawn into a bitmap. */
    private static Bitmap drawList(int orientation, RecyclerView.ItemDecoration divider) {
        // The list is never attached to a window, so it is measured and laid out by hand at
        // exactly 200x200 before drawing runs the decoration.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), orientation, false));
        list.addItemDecoration(divider);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(parent.getContext());
                item.setBackgroundColor(Color.WHITE);
                // -1 is MATCH_PARENT: vertical items fill the width and are 50 px tall, and
                // horizontal ones are 50 px wide and fill the height.
                item.setLayoutParams(new RecyclerView.LayoutParams(
                        orientation == RecyclerView.VERTICAL ? -1 : 50, orientation == RecyclerView.VERTICAL ? 50 : -1));
                return new RecyclerView.ViewHolder(item) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 3; }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void verticalDrawsTheOnePixelLineUnderEveryItem() {
        Bitmap b = drawList(RecyclerView.VERTICAL, new RecycleViewDivider(RuntimeEnvironment.getApplication()));
        int line = Color.parseColor("#E5E5E5");
        // The lines sit at 50, 101 and 152 rather than 50, 100 and 150 because each line pushes
        // the next item down one pixel. Item one spans 0 to 49, its line is at 50, and item two
        // spans 51 to 100. A line is also expected under the last item.
        for (int y : new int[]{50, 101, 152}) {
            assertEquals(line, b.getPixel(0, y));
            assertEquals(line, b.getPixel(199, y));
        }
        // The pixels right after a line and at the end of the second item are item background,
        // which shows each line is exactly one row thick.
        assertEquals(Color.WHITE, b.getPixel(100, 51));
        assertEquals(Color.WHITE, b.getPixel(100, 100));
        assertEquals(Color.TRANSPARENT, b.getPixel(100, 153));
    }

    @Test
    public void horizontalDrawsABarBetweenItemsOnly() {
        List<Rect> drawn = new ArrayList<>();
        RecycleViewDivider divider = new RecycleViewDivider(RuntimeEnvironment.getApplication(), RecyclerView.HORIZONTAL);
        divider.setDrawable(new ColorDrawable(Color.RED) {
            // An intrinsic height of 10, with draw overridden to record copyBounds(), lets the
            // test see each rectangle whatever its colour.
            public int getIntrinsicHeight() { return 10; }
            public void draw(Canvas canvas) { drawn.add(copyBounds()); }
        });
        drawList(RecyclerView.HORIZONTAL, divider);
        // Bars are expected only at x 50 and 100, between items, and not after the last item at
        // 150. Each has zero width, matching the unset width noted above, and is 10 px tall,
        // centred on the 200 px height (95 to 105).
        assertEquals(Arrays.asList(new Rect(50, 95, 50, 105), new Rect(100, 95, 100, 105)), drawn);
    }
}

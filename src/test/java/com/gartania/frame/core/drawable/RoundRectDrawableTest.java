/*
 * Robolectric native-graphics tests for RoundRectDrawable that check single pixels after draw(), a
 * helper RectIndicatorDrawableTest also uses. One test covers the default pill shape against
 * radius 0. The other covers a stroke inset by half its width, and fill and stroke colours that
 * switch with the pressed state.
 */
package com.gartania.frame.core.drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundRectDrawableTest {

    /** Draws d over the whole of a 100x40 transparent bitmap. */
    static Bitmap draw(Drawable d) {
        // The 100x40 size is what both test classes' pixel coordinates assume, and the bounds must
        // be set before draw because a drawable paints only within them.
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 100, 40);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void fillsAPillByDefaultAndSquareCornersWithRadiusZero() {
        Bitmap pill = draw(new RoundRectDrawable(Color.RED));
        assertEquals(Color.RED, pill.getPixel(50, 20));
        // A 40 px tall pill has a 20 px corner radius. At y 20 the arc reaches x 0, so x 2 is
        // inside, while (4,4) is about 22.6 px from the corner centre (20,20) and so lies outside.
        assertEquals(Color.RED, pill.getPixel(2, 20));
        assertEquals(Color.TRANSPARENT, pill.getPixel(4, 4)); // outside the 20 px corner arc
        Bitmap square = draw(new RoundRectDrawable(Color.RED, 0));
        assertEquals(Color.RED, square.getPixel(0, 0));
    }

    @Test
    public void borderIsInsetByHalfTheStrokeAndColoursFollowTheState() {
        int[] pressed = {android.R.attr.state_pressed};
        RoundRectDrawable d = new RoundRectDrawable(new ColorStateList(
                new int[][]{pressed, {}}, new int[]{Color.RED, Color.WHITE}), 0);
        d.setStroke(4, new ColorStateList(new int[][]{pressed, {}}, new int[]{Color.GREEN, Color.BLUE}));
        Bitmap normal = draw(d);
        // A 4 px stroke centred on a path inset by 2 px covers x 0 to 3, so x 4 is the first fill
        // pixel.
        assertEquals(Color.BLUE, normal.getPixel(0, 20));
        assertEquals(Color.BLUE, normal.getPixel(3, 20));
        assertEquals(Color.WHITE, normal.getPixel(4, 20));

        d.setState(pressed);
        Bitmap down = draw(d);
        assertEquals(Color.GREEN, down.getPixel(3, 20));
        assertEquals(Color.RED, down.getPixel(50, 20));
    }
}

/*
 * Robolectric tests with native graphics that draw a RectIndicatorDrawable into the 100x40 bitmap
 * from RoundRectDrawableTest.draw and read back single pixels. One test checks that an indicator
 * of the given size sits centred on the chosen edge over the fill colour. The other checks that
 * both the fill and the indicator colour follow the drawable's state lists.
 */
package com.gartania.frame.core.drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.gartania.frame.core.drawable.RectIndicatorDrawable.IndicatorGravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RectIndicatorDrawableTest {

    @Test
    public void drawsTheIndicatorCentredOnEachEdgeOverTheFill() {
        // gravity, width, height, a pixel inside the indicator, a pixel just beside it
        Object[][] cases = {
                {IndicatorGravity.TOP, 40, 4, 30, 3, 29, 3},
                {IndicatorGravity.BOTTOM, 40, 4, 69, 36, 70, 36},
                {IndicatorGravity.LEFT, 4, 20, 3, 10, 3, 9},
                {IndicatorGravity.RIGHT, 4, 20, 96, 29, 96, 30},
        };
        // Each case probes the indicator's first or last pixel against its neighbour. A 40 px top
        // bar on a 100 px width spans x 30 to 69, so x 30 is red and x 29 white. A 20 px side bar
        // on a 40 px height spans y 10 to 29.
        for (Object[] c : cases) {
            RectIndicatorDrawable d = new RectIndicatorDrawable(Color.WHITE);
            d.setIndicator((int) c[1], (int) c[2], Color.RED, (IndicatorGravity) c[0]);
            Bitmap b = RoundRectDrawableTest.draw(d);
            // The gravity name is the assertion message, so a failure names its case.
            assertEquals(c[0].toString(), Color.RED, b.getPixel((int) c[3], (int) c[4]));
            assertEquals(c[0].toString(), Color.WHITE, b.getPixel((int) c[5], (int) c[6]));
        }
    }

    @Test
    public void fillAndIndicatorFollowTheState() {
        int[] selected = {android.R.attr.state_selected};
        RectIndicatorDrawable d = new RectIndicatorDrawable(new ColorStateList(
                new int[][]{selected, {}}, new int[]{Color.GRAY, Color.WHITE}));
        d.setIndicator(40, 4, new ColorStateList(
                new int[][]{selected, {}}, new int[]{Color.RED, Color.TRANSPARENT}), IndicatorGravity.BOTTOM);
        // Unselected, the indicator colour is transparent, so the bottom row at y 38 shows the
        // white fill through it.
        assertEquals(Color.WHITE, RoundRectDrawableTest.draw(d).getPixel(50, 38));
        // Selecting switches both lists at once: a red indicator on the bottom edge and a grey
        // fill at the centre.
        d.setState(selected);
        Bitmap b = RoundRectDrawableTest.draw(d);
        assertEquals(Color.RED, b.getPixel(50, 38));
        assertEquals(Color.GRAY, b.getPixel(50, 20));
    }
}

/*
 * Follows AppFlow's launch path up to the screen after the splash but starts whatever activity the
 * splash chose, without asserting it. printTexts walks the view tree depth-first and skips any
 * subtree that is not shown, so only on-screen text is listed. The decor view is then drawn into a
 * bitmap of its own size and saved as a PNG.
 */
package com.jalnerix.health_manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (not part of the suite): starts the stub server, opens the app from the manifest's launcher
 * activity, waits out the splash, then prints the screen it reached with its visible texts and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppFlow.reset();
        Activity splash = AppFlow.launch().get();
        AppFlow.idleFor(2000);
        // The splash's next intent is started without checking its class, so the output shows
        // whichever screen the stored state leads to.
        Activity screen = AppFlow.start(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity()).get();
        // A further 100 ms of looper time lets posted layout and start-up tasks run before the
        // screen is read.
        AppFlow.idleFor(100);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so returning here prunes the
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still show what they ask
            // for; a view with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Checks the confirm dialog fragment. It must show the given message, and both buttons must
 * dismiss it and remove its fragment. Only the positive button may run the listener passed to
 * setMessage. One fragment manager and one counter are shared across both loop iterations.
 */
package com.jalnerix.health_manager.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YesOrNoDialogFragmentTest {

    @Test
    public void cancelOnlyClosesAndConfirmCallsTheListener() {
        FragmentManager fm = Robolectric.buildActivity(AppCompatActivity.class).setup().get()
                .getSupportFragmentManager();
        AtomicInteger confirmed = new AtomicInteger();
        // The negative button runs first, so the counter must be 0 after it and exactly 1 after
        // the positive click. A listener fired on cancel would make the second check fail with 2.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            YesOrNoDialogFragment ask = new YesOrNoDialogFragment();
            ask.setMessage("确定删除该标签吗？", v -> confirmed.incrementAndGet());
            // The tag "ask" is reused. The previous iteration asserted that its fragment was
            // removed, so the lookup below can only see this one.
            ask.show(fm, "ask");
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ask.getDialog();
            assertEquals("确定删除该标签吗？", shadowOf(dialog).getMessage().toString());

            dialog.getButton(button).performClick();
            // Dismissal goes through a fragment transaction, so the looper is idled before the
            // dialog and the fragment manager are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertNull(fm.findFragmentByTag("ask"));
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? 1 : 0, confirmed.get());
        }
    }
}

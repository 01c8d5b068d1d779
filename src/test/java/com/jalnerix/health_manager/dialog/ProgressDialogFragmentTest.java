/*
 * Checks which text the progress dialog fragment displays: the message set before show(), or a
 * default loading text when the message is null. shownText builds a fresh activity and fragment on
 * every call, so the two cases share no state.
 */
package com.jalnerix.health_manager.dialog;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jalnerix.health_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogFragmentTest {

    private static String shownText(String message) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ProgressDialogFragment progress = new ProgressDialogFragment();
        progress.setMessage(message);
        progress.show(activity.getSupportFragmentManager(), "progress");
        // Until the looper is idled the transaction has not run, and getDialog() would still be
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) progress.getDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void showsTheMessageOrTheDefaultLoadingText() {
        assertEquals("正在上传...", shownText("正在上传..."));
        // A null message falls back to the default text instead of showing an empty label.
        assertEquals("正在加载中...", shownText(null));
    }
}

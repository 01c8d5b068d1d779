/*
 * Checks that the list dialog fragment builds one text row per item passed to setListItem, in the
 * given order. The dialog is shown on a bare AppCompat activity. The main looper is then idled so
 * the fragment transaction and dialog creation finish before its views are read.
 */
package com.jalnerix.health_manager.dialog;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnerix.health_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListSelectedDialogFragmentTest {

    @Test
    public void showsOneRowPerItemWithItsText() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListSelectedDialogFragment dialog = new ListSelectedDialogFragment();
        // An int is mixed in with the strings to check that a non-string item is shown by its
        // string form, here 42 becoming "42".
        dialog.setListItem("删除", 42, "置顶");
        dialog.show(activity.getSupportFragmentManager(), "choose");
        // show() only commits a transaction, and idling runs it so that getDialog() is non-null
        // below.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup rows = dialog.getDialog().findViewById(R.id.ll_items);
        assertEquals(3, rows.getChildCount());
        String[] texts = {"删除", "42", "置顶"};
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], ((TextView) rows.getChildAt(i)).getText().toString());
        }
    }
}

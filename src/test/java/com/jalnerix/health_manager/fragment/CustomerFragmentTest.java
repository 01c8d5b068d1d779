/*
 * Exercises the patient tab: patients are sorted by initial letter, and the letter index scrolls
 * the list and shows a bubble with the chosen letter. Tapping a row must start the record screen
 * for that patient. The screen is kept short so only part of the list fits, which makes a jump
 * visible as a change in the rows on screen. touch() drives the index and names() reads the rows,
 * after a short idle so pending layout is applied.
 */
package com.jalnerix.health_manager.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.activity.CustomerRecordActivity;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerFragmentTest {

    /**
     * w320dp-h250dp keeps the list shorter than the full patient set, so the last patients start
     * off screen.
     */
    @Test
    @Config(qualifiers = "w320dp-h250dp")
    public void patientsAreSortedByLetterTheIndexJumpsAndATapOpensTheRecord() throws Exception {
        FragmentActivity main = AppFlow.signInToTab(1);
        AppFlow.await(() -> main.findViewById(R.id.rl_root) != null);
        RecyclerView list = main.findViewById(R.id.rr_consumer);
        View index = main.findViewById(R.id.iv_words);
        TextView bubble = main.findViewById(R.id.tv_pinyin);
        AppFlow.await(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("8床老人", "阿磊", "李秀兰"), names(list).subList(0, 3));
        // The last patient is not laid out yet, which proves the later jump really scrolls the
        // list.
        assertFalse(names(list).contains("张叔"));

        long touched = System.currentTimeMillis();
        // Band 25 is Z, counting A as band 0.
        touch(index, 25);
        assertEquals("Z", bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        AppFlow.await(() -> names(list).contains("张叔"));
        List<String> shown = names(list);
        assertEquals(Arrays.asList("王芳", "张叔"), shown.subList(shown.size() - 2, shown.size()));

        // Band 26 is '#'. Entries that start with a digit are sorted first, so jumping there
        // brings 8床老人 back to the top.
        touch(index, 26);
        AppFlow.await(() -> names(list).get(0).equals("8床老人"));
        AppFlow.await(() -> bubble.getVisibility() == View.GONE);
        // The bubble must stay up for about two seconds: hiding less than 1950 ms after the first
        // touch fails this check.
        assertTrue(System.currentTimeMillis() - touched >= 1950);

        list.getChildAt(0).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerRecordActivity.class.getName(), record.getComponent().getClassName());
        // The started intent carries the tapped patient as a serializable NimUserInfo under
        // "userInfo".
        assertEquals("P2006", ((NimUserInfo) record.getSerializableExtra("userInfo")).getAccount());
    }

    /** 按下索引条第 n 个字母（A-Z 之后是 #）再抬起 */
    private static void touch(View index, int n) {
        // The index is split into 27 equal bands, and y is the centre of band n. For example, n =
        // 25 on a 270-pixel view gives 25.5 × 270 / 27 = 255.
        float y = (n + 0.5f) * index.getHeight() / 27;
        long now = SystemClock.uptimeMillis();
        // Down and up land at the same point, and x = 5 keeps the touch inside the view.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
    }

    private static List<String> names(RecyclerView list) {
        // Rows are read only after a short idle, so the adapter's latest update is laid out.
        AppFlow.idleFor(20);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }
}

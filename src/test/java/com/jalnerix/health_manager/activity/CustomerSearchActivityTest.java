/*
 * Robolectric tests that drive the patient search screen from end to end. Each test signs in and
 * opens search through the first icon in the patient tab's menu, then types or taps and checks the
 * result list. Results are not applied in the same step as the input, so every check first waits
 * through AppFlow.await or AppFlow.idleFor before reading the RecyclerView. The helpers open,
 * click and firstName are shared by both tests, and click and firstName work only on an activity
 * that open has already started.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerSearchActivityTest {

    @Test
    public void typingFindsAPatientWhoseRecordOpens() throws Exception {
        Activity activity = open().get();
        RecyclerView results = activity.findViewById(R.id.rc_search);

        ((EditText) activity.findViewById(R.id.edt_search)).setText("王");
        // The always-true condition lets await return at once, so the next assert proves the list
        // is still empty right after typing. The single match appears only on the later await.
        AppFlow.await(() -> true);
        assertEquals(0, results.getAdapter().getItemCount());
        AppFlow.await(() -> results.getAdapter().getItemCount() == 1);
        assertEquals("王芳", firstName(results));

        // Tapping the first row must start the record screen and pass the matched patient as a
        // NimUserInfo under the userInfo extra.
        results.getChildAt(0).performClick();
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("P2003", ((NimUserInfo) record.getSerializableExtra("userInfo")).getAccount());

        ((EditText) activity.findViewById(R.id.edt_search)).setText("无此人");
        AppFlow.await(() -> results.getAdapter().getItemCount() == 0);

        click(activity, R.id.iv_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theButtonTrimsEmptyInputClearsAndReturningShowsTheLastResults() throws Exception {
        ActivityController<Activity> search = open();
        Activity activity = search.get();
        RecyclerView results = activity.findViewById(R.id.rc_search);
        EditText input = activity.findViewById(R.id.edt_search);

        // Padding around the name is trimmed before the search, so this finds the same patient
        // that typing 李 alone would find.
        input.setText("  李 ");
        click(activity, R.id.tv_search);
        assertEquals("李秀兰", firstName(results));

        // Input made only of spaces trims to empty and gives no results.
        input.setText("   ");
        click(activity, R.id.tv_search);
        assertEquals(0, results.getAdapter().getItemCount());

        input.setText("李");
        AppFlow.await(() -> results.getAdapter().getItemCount() == 1);
        // The delete icon clears the text field, and the cleared query also empties the list.
        click(activity, R.id.iv_delete);
        assertEquals("", input.getText().toString());
        AppFlow.await(() -> results.getAdapter().getItemCount() == 0);

        // Cycling the activity back to resumed shows the last non-empty result again, although the
        // list was empty before the cycle.
        search.pause().stop().restart().start().resume();
        assertEquals("李秀兰", firstName(results));
    }

    /** 患者管理页右上角的搜索图标 */
    private static ActivityController<Activity> open() throws Exception {
        FragmentActivity main = AppFlow.signInToTab(1);
        // The menu frame may not exist right after sign-in, so its first child is clicked only
        // once await sees it.
        AppFlow.await(() -> main.findViewById(R.id.fl_menu) != null);
        ((ViewGroup) main.findViewById(R.id.fl_menu)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerSearchActivity.class.getName(), intent.getComponent().getClassName());
        return AppFlow.start(intent);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Waiting here lets any work queued by the click run before the caller asserts.
        AppFlow.await(() -> true);
    }

    private static String firstName(RecyclerView results) {
        // Rows are bound after the adapter updates, so the helper idles before reading.
        // getChildAt(0) returns null on an empty list, and the lookup then throws a
        // NullPointerException.
        AppFlow.idleFor(20);
        return ((TextView) results.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
    }
}

/*
 * Tests the tag editor reached from a patient's record through the settings screen. tv_fl_hold
 * lists the saved tags; tv_fl_new holds the tags picked from it plus the input field for new tags.
 * Tapping a saved tag that is not yet picked appends it to the upper row. Tapping a tag that is
 * already in the upper row, from either row, deletes it from both and saves. saved reads P2001's
 * friend extension, the account behind the patient labels opens.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStubCloud;
import com.netease.nimlib.sdk.friend.FriendService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LabelManagementActivityTest {

    // patient list → 张叔's record → tag row → a tag on the settings screen
    private static Activity labels() throws Exception {
        // Child 1 of the record container is the row that opens the settings screen with the tag
        // row.
        Activity record = AppFlow.openPatient("张叔");
        ((ViewGroup) record.findViewById(R.id.ll_container)).getChildAt(1).performClick();
        Activity settings = AppFlow.next(record, NimUserInfoExtensionSettingActivity.class);
        ((ViewGroup) settings.findViewById(R.id.fl_tags)).getChildAt(0).performClick();
        return AppFlow.next(settings, LabelManagementActivity.class);
    }

    // upper list, "|", lower list, "|", joined by commas; the input field ends the upper list
    private static String lists(Activity l) {
        List<String> all = new ArrayList<>();
        for (int id : new int[]{R.id.tv_fl_new, R.id.tv_fl_hold}) {
            ViewGroup g = l.findViewById(id);
            for (int i = 0; i < g.getChildCount(); i++) all.add(((TextView) g.getChildAt(i)).getText().toString());
            all.add("|");
        }
        return String.join(",", all);
    }

    private static String saved() {
        // The stored tags value prints as a JSON array, which is the form the tests compare
        // against.
        return NIMClient.getService(FriendService.class).getFriendByAccount("P2001").getExtension().get("tags").toString();
    }

    private static void tap(Activity l, int list, int i) {
        ((ViewGroup) l.findViewById(list)).getChildAt(i).performClick();
        // 100 ms lets the save callback finish and both rows be redrawn before the next check.
        AppFlow.idleFor(100);
    }

    @Test
    public void addPickAndDropTagsAreSavedAndRedrawn() throws Exception {
        Activity l = labels();
        View save = l.findViewById(R.id.right_text);
        assertEquals(",|,高血压,糖尿病,|", lists(l));
        assertEquals(View.GONE, save.getVisibility());
        EditText input = (EditText) ((ViewGroup) l.findViewById(R.id.tv_fl_new)).getChildAt(0);
        // Whitespace-only input saves nothing, and the field keeps its text.
        input.setText("  ");
        save.performClick();
        AppFlow.idleFor(100);
        assertEquals("  ,|,高血压,糖尿病,|", lists(l));
        input.setText("失眠");
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        AppFlow.await(() -> save.getVisibility() == View.GONE);
        // A saved new tag joins both rows and the input field is cleared.
        assertEquals("失眠,,|,失眠,高血压,糖尿病,|", lists(l));
        assertEquals("[\"失眠\",\"高血压\",\"糖尿病\"]", saved());

        tap(l, R.id.tv_fl_hold, 2);
        assertEquals("失眠,糖尿病,,|,失眠,高血压,糖尿病,|", lists(l));
        tap(l, R.id.tv_fl_new, 0);
        assertEquals("糖尿病,,|,高血压,糖尿病,|", lists(l));
        assertEquals("[\"高血压\",\"糖尿病\"]", saved());
        tap(l, R.id.tv_fl_hold, 1);
        assertEquals(",|,高血压,|", lists(l));
        assertEquals("[\"高血压\"]", saved());
    }

    @Test
    public void aSecondQuickTapRemovesTheTagItLandsOn() throws Exception {
        // 上排、下排各试一次：第一次点击的保存还没回来、视图还没重建，就点了第二个
        Intent intent = labels().getIntent();
        for (int list : new int[]{R.id.tv_fl_new, R.id.tv_fl_hold}) {
            // The cloud is reset in each pass, so both rows start from the same two saved tags.
            NimStubCloud.reset();
            Activity l = AppFlow.start(intent).get();
            tap(l, R.id.tv_fl_hold, 0);
            tap(l, R.id.tv_fl_hold, 1);
            assertEquals("高血压,糖尿病,,|,高血压,糖尿病,|", lists(l));
            ((ViewGroup) l.findViewById(list)).getChildAt(0).performClick();
            tap(l, list, 0);
            assertEquals(",|,|", lists(l));
            assertEquals("[]", saved());
        }
    }
}

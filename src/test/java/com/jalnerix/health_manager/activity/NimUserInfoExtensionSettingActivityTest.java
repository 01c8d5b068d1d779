/*
 * Tests the screen that edits a patient's alias, description, phones and tags, reached from a row
 * of the patient's record. Values are read back from the FriendService extension and alias to
 * confirm what was saved. Leaving with unsaved edits asks first; confirming saves and closing
 * without changes finishes at once. The tag editor opens from this screen, and edits made here
 * must survive the round trip.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NimUserInfoExtensionSettingActivityTest {

    // patient list → record of name → its row → settings
    private static Activity settings(String name, int row) throws Exception {
        // The row index that opens settings differs by patient, so callers pass it.
        Activity record = AppFlow.openPatient(name);
        ((ViewGroup) record.findViewById(R.id.ll_container)).getChildAt(row).performClick();
        return AppFlow.next(record, NimUserInfoExtensionSettingActivity.class);
    }

    private static List<String> texts(ViewGroup g) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) list.add(((TextView) g.getChildAt(i)).getText().toString());
        return list;
    }

    private static void opensLabels(Activity a) {
        // Both the tags and the tag hint open the tag editor next.
        assertEquals(LabelManagementActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static Map<String, Object> ext(String account) {
        return NIMClient.getService(FriendService.class).getFriendByAccount(account).getExtension();
    }

    @Test
    public void storedValuesAreFilledInAndSaveWritesExtensionAndRemark() throws Exception {
        Activity s = settings("张叔", 2);
        EditText alias = s.findViewById(R.id.edt_nickName);
        assertEquals("张叔", alias.getText().toString());
        assertEquals("血压控制欠佳，需每周随访", ((EditText) s.findViewById(R.id.edt_des)).getText().toString());
        ViewGroup tels = s.findViewById(R.id.ll_telphone);
        // Stored numbers are listed first, followed by one empty field for adding a number.
        assertEquals(Arrays.asList("13912340001", "02188886666", ""), texts(tels));
        ViewGroup tags = s.findViewById(R.id.fl_tags);
        assertEquals(Arrays.asList("高血压", "糖尿病"), texts(tags));
        tags.getChildAt(1).performClick();
        opensLabels(s);

        ((EditText) tels.getChildAt(2)).setText("13700000000");
        ((EditText) tels.getChildAt(0)).setText("");
        // Clearing a field keeps it in place, and filling the blank one does not add another here.
        assertEquals(Arrays.asList("", "02188886666", "13700000000"), texts(tels));
        alias.setText("老张");
        s.findViewById(R.id.right_text).performClick();
        // A successful save finishes the screen. Empty phone fields are dropped, so only the two
        // non-empty numbers are stored, in order.
        AppFlow.await(s::isFinishing);
        assertEquals("老张", NIMClient.getService(FriendService.class).getFriendByAccount("P2001").getAlias());
        assertEquals("[\"02188886666\",\"13700000000\"]", ext("P2001").get("telephones").toString());
        assertEquals("[\"高血压\",\"糖尿病\"]", ext("P2001").get("tags").toString());
    }

    @Test
    public void failedSaveToastsAndLeavingWithEditsAsksFirst() throws Exception {
        Activity s = settings("王芳", 1);
        s.findViewById(R.id.tv_tag_hint).performClick();
        opensLabels(s);
        ((EditText) s.findViewById(R.id.edt_des)).setText("孕晚期");
        NimStubCloud.setNetworkAvailable(false);
        // With the network off the save fails; a toast appears and the screen stays open.
        s.findViewById(R.id.right_text).performClick();
        AppFlow.await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(s.isFinishing());

        NimStubCloud.setNetworkAvailable(true);
        s.findViewById(R.id.iv_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("编辑的内容还未保存\n是否保存？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        // Confirming in the unsaved-edits dialog saves and then finishes.
        ask.findViewById(R.id.btn_sure).performClick();
        AppFlow.await(s::isFinishing);
        assertEquals("孕晚期", ext("P2003").get("des"));

        Activity again = AppFlow.start(s.getIntent()).get();
        ((EditText) again.findViewById(R.id.edt_des)).setText("作废");
        again.findViewById(R.id.iv_back).performClick();
        // Cancelling discards the edit and finishes, so the stored description keeps its previous
        // value.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(again.isFinishing());
        assertEquals("孕晚期", ext("P2003").get("des"));
    }

    @Test
    public void editsSurviveAVisitToTheLabelsAndLeavingSavesThemWithTheNewTags() throws Exception {
        Activity record = AppFlow.openPatient("张叔");
        ((ViewGroup) record.findViewById(R.id.ll_container)).getChildAt(2).performClick();
        // Started through a controller, so the test can pause and stop it while the tag editor is
        // in front, as the system would.
        ActivityController<Activity> controller = AppFlow.start(shadowOf(record).getNextStartedActivity());
        Activity s = controller.get();
        ((EditText) s.findViewById(R.id.edt_nickName)).setText("老张");
        ViewGroup tels = s.findViewById(R.id.ll_telphone);
        ((EditText) tels.getChildAt(2)).setText("13700000000");
        ((ViewGroup) s.findViewById(R.id.fl_tags)).getChildAt(0).performClick();
        Activity labels = AppFlow.next(s, LabelManagementActivity.class);
        controller.pause().stop();
        // 在标签管理里去掉“高血压”
        ((ViewGroup) labels.findViewById(R.id.tv_fl_hold)).getChildAt(0).performClick();
        AppFlow.idleFor(100);
        ((ViewGroup) labels.findViewById(R.id.tv_fl_new)).getChildAt(0).performClick();
        AppFlow.idleFor(100);
        // On return the screen keeps the typed alias and phones, adds a trailing blank phone
        // field, and reloads the tags changed in the editor.
        controller.restart().start().resume();

        assertEquals("老张", ((EditText) s.findViewById(R.id.edt_nickName)).getText().toString());
        assertEquals(Arrays.asList("13912340001", "02188886666", "13700000000", ""), texts(tels));
        assertEquals(Arrays.asList("糖尿病"), texts(s.findViewById(R.id.fl_tags)));
        s.findViewById(R.id.iv_back).performClick();
        // Confirming saves the kept edits together with the tags from the editor; the blank phone
        // field is not stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        AppFlow.await(s::isFinishing);
        assertEquals("老张", NIMClient.getService(FriendService.class).getFriendByAccount("P2001").getAlias());
        assertEquals("[\"13912340001\",\"02188886666\",\"13700000000\"]", ext("P2001").get("telephones").toString());
        assertEquals("[\"糖尿病\"]", ext("P2001").get("tags").toString());
    }

    @Test
    public void leavingWithoutEditsClosesAtOnceEvenWithoutStoredDetails() throws Exception {
        Activity s = settings("李秀兰", 0);
        // With nothing edited, back finishes at once without a dialog, even when the patient has
        // no stored details.
        s.findViewById(R.id.iv_back).performClick();
        assertTrue(s.isFinishing());
    }
}

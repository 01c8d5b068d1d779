/*
 * Robolectric tests for writing, previewing, saving as a draft and publishing health guidance,
 * reached from a patient's record through the health archive to the guidance list. openGuidances
 * builds the list screen from the intent the archive started. open taps a list control and waits
 * for the content rows, and edit sends one row through the item editor and back. Published results
 * are checked against the server with newestOnServer, and drafts through the LitePal store. The
 * tests therefore rely on the server and database state that AppFlow provides.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.bean.HealthGuidanceDraft;
import com.jalnerix.health_manager.bean.Patient;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.service.Http;
import com.jalnerix.health_manager.service.bean.req.SelectGuidanceListReq;
import com.jalnerix.health_manager.service.bean.res.SelectGuidanceDetailResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HealthGuidanceContentActivityTest {
    /**
     * These are the titles of the six default guidance items in display order, and row i is
     * checked against TITLES[i].
     */
    private static final String[] TITLES = {"营养指导", "烟草使用的指导", "限制饮酒和戒酒", "运动指导", "心理指导", "用药指导"};

    /** 患者列表 → 客户档案 → 健康档案 → 健康指导列表 */
    private static ActivityController<HealthGuidancesActivity> openGuidances(String name) throws Exception {
        Activity record = AppFlow.openPatient(name);
        record.findViewById(R.id.rl_health_record).performClick();
        Activity archive = AppFlow.next(record, HealthRecordActivity.class);
        archive.findViewById(R.id.rl_health_guidance).performClick();
        // The lambda can only write to an effectively final local, so a one-element array holds
        // the intent it polls for.
        Intent[] intent = new Intent[1];
        AppFlow.await(() -> (intent[0] = shadowOf(archive).getNextStartedActivity()) != null);
        // setup() takes the new activity through create, start and resume. The controller is
        // returned so a test can later cycle the list's lifecycle.
        return Robolectric.buildActivity(HealthGuidancesActivity.class, intent[0]).setup();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View item(Activity content, int i) {
        // Returns null when row i is not laid out.
        return ((RecyclerView) content.findViewById(R.id.rc_content)).getChildAt(i);
    }

    private static int items(Activity content) {
        return ((RecyclerView) content.findViewById(R.id.rc_content)).getChildCount();
    }

    private static String header(Activity content, int id) {
        // The name and info header sit outside the content RecyclerView, so they are looked up
        // from the decor view.
        return text(content.getWindow().getDecorView(), id);
    }

    private static HealthGuidanceContentActivity open(Activity list, View button) throws Exception {
        button.performClick();
        HealthGuidanceContentActivity content = AppFlow.next(list, HealthGuidanceContentActivity.class);
        // Content rows load after the screen starts, so the caller gets the activity only once at
        // least one row is attached.
        AppFlow.await(() -> items(content) > 0);
        return content;
    }

    /** 点编辑图标，在编辑页写入并保存，返回后该项显示新文字 */
    private static void edit(HealthGuidanceContentActivity content, int i, String text) throws Exception {
        item(content, i).findViewById(R.id.iv_edit).performClick();
        HealthGuidanceItemEditActivity editor = AppFlow.next(content, HealthGuidanceItemEditActivity.class);
        ((EditText) editor.findViewById(R.id.edt_content)).setText(text);
        // right_text is the editor's save action. Finishing the editor returns to the content
        // screen, and the wait confirms the row now shows the saved text.
        editor.findViewById(R.id.right_text).performClick();
        editor.finish();
        AppFlow.await(() -> text.equals(text(item(content, i), R.id.tv_content)));
    }

    private static void confirm() {
        // This presses the confirm button of whichever dialog opened last, so it must come after
        // the click that shows the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
    }

    /** 服务器上该服务对象最新一条指导的内容 */
    private static List<SelectGuidanceDetailResult.GuidanceContentBean> newestOnServer(String personCode) {
        SelectGuidanceListReq req = new SelectGuidanceListReq();
        req.setPersonCode(personCode);
        // A length of 1 limits the list to its first entry, and that entry's id drives the detail
        // request. Both calls block on the stream, and get(0) throws if the list comes back empty.
        req.setLength("1");
        String token = MemoryCache.Instance.getToken();
        int id = Http.getHttpService().selectGuidanceList(token, "D1001", req).blockingFirst().result.get(0).getId();
        return Http.getHttpService().selectGuidanceDetail(token, "D1001", "" + id).blockingFirst().result.getGuidanceContent();
    }

    @Test
    public void newGuidanceIsEditedPreviewedAndPublished() throws Exception {
        HealthGuidancesActivity list = openGuidances("王芳").get();
        View add = list.findViewById(R.id.btn_add), create = list.findViewById(R.id.btn_create);
        // Either the add button or the empty-state create button shows, depending on existing
        // guidance. The test waits for one of them and taps whichever is visible.
        AppFlow.await(() -> add.isShown() || create.isShown());
        HealthGuidanceContentActivity content = open(list, add.isShown() ? add : create);
        assertEquals("王芳", header(content, R.id.tv_name));
        // The header shows gender, age and the doctor's name, and the spacing must match exactly
        // as rendered.
        assertEquals("女      35岁 【健康管理师  林医生】", header(content, R.id.tv_info));
        assertEquals(6, items(content));
        for (int i = 0; i < 6; i++) assertEquals(TITLES[i], text(item(content, i), R.id.tv_item_name));

        // Publishing before any item is edited is refused with a toast.
        content.findViewById(R.id.btn_publish).performClick();
        assertEquals("发布的指导项未被编辑过", ShadowToast.getTextOfLatestToast());

        edit(content, 3, "每天步行六千步");
        // In this screen right_text switches to preview, which hides every row's edit icon. The
        // wait covers the first row, and then all six rows are checked.
        content.findViewById(R.id.right_text).performClick();
        AppFlow.await(() -> !item(content, 0).findViewById(R.id.iv_edit).isShown());
        for (int i = 0; i < 6; i++) assertEquals(View.GONE, item(content, i).findViewById(R.id.iv_edit).getVisibility());

        content.findViewById(R.id.btn_publish).performClick();
        confirm();
        AppFlow.await(content::isFinishing);
        // Only the edited item is sent. The newest guidance on the server holds one entry, and its
        // type 3, title and text are joined for a single comparison.
        List<SelectGuidanceDetailResult.GuidanceContentBean> published = newestOnServer("P2003");
        assertEquals(1, published.size());
        assertEquals("3运动指导每天步行六千步", published.get(0).getGuidanceType() + published.get(0).getGuidanceTitle()
                + published.get(0).getGuidanceContent());
    }

    @Test
    public void leavingAfterAnEditSavesADraftThatTheListShowsOnReturn() throws Exception {
        ActivityController<HealthGuidancesActivity> controller = openGuidances("8床老人");
        HealthGuidancesActivity list = controller.get();
        AppFlow.await(() -> list.findViewById(R.id.btn_create).isShown());
        HealthGuidanceContentActivity content = open(list, list.findViewById(R.id.btn_create));
        edit(content, 0, "少吃甜食");

        // Going back after an edit opens a confirm dialog instead of finishing. Confirming saves a
        // draft and closes the screen.
        content.findViewById(R.id.iv_back).performClick();
        assertFalse(content.isFinishing());
        confirm();
        assertTrue(content.isFinishing());

        // Returning to the list reloads it. The draft then shows as the only row, labelled 草稿, and
        // the add button replaces the empty panel.
        controller.pause().stop().restart().start().resume();
        RecyclerView rows = list.findViewById(R.id.rc_guidances);
        AppFlow.await(() -> rows.getChildCount() == 1);
        assertEquals("草稿", text(rows.getChildAt(0), R.id.tv_go));
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rl_no_health_guidance).getVisibility());
    }

    @Test
    public void historyMergesTheDefaultsAndEditingTurnsItIntoANewOne() throws Exception {
        HealthGuidancesActivity list = openGuidances("张叔").get();
        RecyclerView rows = list.findViewById(R.id.rc_guidances);
        AppFlow.await(() -> rows.getChildCount() > 0);
        // The last row is an older published guidance. Opening it shows all six defaults with the
        // stored texts filled in, and items with no stored text stay empty.
        HealthGuidanceContentActivity content = open(list, rows.getChildAt(rows.getChildCount() - 1));
        assertEquals(6, items(content));
        assertEquals("少盐少油，每日盐不超过5克", text(item(content, 0), R.id.tv_content));
        assertEquals("每天快走30分钟", text(item(content, 3), R.id.tv_content));
        assertEquals("", text(item(content, 5), R.id.tv_content));
        // History opens read-only: publish and preview stay hidden until an edit is confirmed.
        assertEquals(View.GONE, content.findViewById(R.id.btn_publish).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.right_text).getVisibility());

        item(content, 5).findViewById(R.id.iv_edit).performClick();
        // Editing a history item first warns that saving creates a new guidance and leaves the
        // original unchanged.
        assertEquals("编辑并保存历史健康指导会另存为新的健康指导，原健康指导不会改变。",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        confirm();
        Intent editor = shadowOf(content).getNextStartedActivity();
        assertEquals(HealthGuidanceItemEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the row index as the type extra, here 5 for the sixth row. After
        // confirming, the content screen shows publish and preview as for a new guidance.
        assertEquals(5, editor.getIntExtra("type", -1));
        assertTrue(content.findViewById(R.id.btn_publish).isShown());
        assertTrue(content.findViewById(R.id.right_text).isShown());
    }

    @Test
    public void draftShowsItsStoredJsonAndPublishesAtOnceRemovingTheDraft() throws Exception {
        // A patient with person code P2004 and one attached draft are saved straight to LitePal
        // before the list opens, so the list must read drafts from the local store.
        Patient patient = new Patient();
        patient.setPersonCode("P2004");
        patient.save();
        HealthGuidanceDraft draft = new HealthGuidanceDraft();
        draft.setCreateTime(1765000000000L);
        // The draft JSON has gender 1 and age 42, which the header renders as 男 42岁. It holds only
        // two items, so the content screen shows two rows instead of the six defaults.
        draft.setContentJson("{\"person\":{\"gender\":1,\"age\":42,\"relationType\":2},\"doctor\":{\"name\":\"林医生\"},"
                + "\"guidanceContent\":[{\"guidanceType\":1,\"guidanceTitle\":\"烟草使用的指导\",\"guidanceContent\":\"本月戒烟\"},"
                + "{\"guidanceType\":4,\"guidanceTitle\":\"心理指导\"}]}");
        draft.setPatient(patient);
        draft.save();

        HealthGuidancesActivity list = openGuidances("阿磊").get();
        RecyclerView rows = list.findViewById(R.id.rc_guidances);
        AppFlow.await(() -> rows.getChildCount() > 0);
        // Drafts are listed before published guidance, so row 0 is the draft.
        HealthGuidanceContentActivity content = open(list, rows.getChildAt(0));
        assertEquals("男      42岁 【健康管理师  林医生】", header(content, R.id.tv_info));
        assertEquals(2, items(content));
        assertEquals("本月戒烟", text(item(content, 0), R.id.tv_content));

        // 先预览，草稿照样可以直接发布
        content.findViewById(R.id.right_text).performClick();
        content.findViewById(R.id.btn_publish).performClick();
        confirm();
        AppFlow.await(content::isFinishing);
        // Publishing deletes the draft from the patient's LitePal record. Only the item with text
        // reaches the server, so one entry is expected.
        assertTrue(LitePal.where("personCode = ?", "P2004").find(Patient.class).get(0).getDrafts().isEmpty());
        List<SelectGuidanceDetailResult.GuidanceContentBean> published = newestOnServer("P2004");
        assertEquals(1, published.size());
        assertEquals("本月戒烟", published.get(0).getGuidanceContent());
    }
}

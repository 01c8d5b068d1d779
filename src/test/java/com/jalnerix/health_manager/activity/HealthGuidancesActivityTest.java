/*
 * Robolectric tests for the guidance list screen. Local drafts are listed newest first, ahead of
 * the server's published guidance, and only the drafts remain when the server is stopped. A
 * patient with neither gets the create panel. openGuidances walks from the patient record through
 * the archive, saveDraft writes a LitePal draft with an empty JSON object, and assertOpensNew
 * checks that a list button starts a new, unsaved guidance.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.bean.HealthGuidanceDraft;
import com.jalnerix.health_manager.bean.Patient;
import com.jalnerix.health_manager.util.HealthGuidanceState;
import com.jalnerix.health_manager.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HealthGuidancesActivityTest {

    /** 患者列表 → 客户档案 → 健康档案 → 健康指导列表 */
    private static HealthGuidancesActivity openGuidances(String name) throws Exception {
        Activity record = AppFlow.openPatient(name);
        record.findViewById(R.id.rl_health_record).performClick();
        Activity archive = AppFlow.next(record, HealthRecordActivity.class);
        archive.findViewById(R.id.rl_health_guidance).performClick();
        return AppFlow.next(archive, HealthGuidancesActivity.class);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The draft is linked to the patient row so the list finds it through that patient. Its
     * content does not matter because only the row is checked.
     */
    private static void saveDraft(Patient patient, long time) {
        HealthGuidanceDraft draft = new HealthGuidanceDraft();
        draft.setCreateTime(time);
        draft.setContentJson("{}");
        draft.setPatient(patient);
        draft.save();
    }

    /** 列表的按钮打开的是新建的健康指导 */
    private static void assertOpensNew(HealthGuidancesActivity list, int button) {
        list.findViewById(button).performClick();
        Bundle bundle = shadowOf(list).getNextStartedActivity().getBundleExtra("bundle");
        // A new guidance carries state NEW and id -1 inside the bundle extra, not as top-level
        // extras.
        assertEquals(HealthGuidanceState.NEW, bundle.getSerializable("state"));
        assertEquals(-1, bundle.getInt("id"));
    }

    @Test
    public void draftsNewestFirstComeBeforeThePublishedGuidances() throws Exception {
        Patient patient = new Patient();
        patient.setPersonCode("P2001");
        patient.save();
        saveDraft(patient, 1765000000000L);
        saveDraft(patient, 1766000000000L);

        HealthGuidancesActivity list = openGuidances("张叔");
        RecyclerView rows = list.findViewById(R.id.rc_guidances);
        // The two drafts plus the published guidance must all be attached before the rows are
        // checked.
        AppFlow.await(() -> rows.getChildCount() >= 4);
        // The drafts were saved in ascending time order but are expected in descending order.
        long[] draftTimes = {1766000000000L, 1765000000000L};
        for (int i = 0; i < 2; i++) {
            assertEquals(TimeUtil.stampToDate(draftTimes[i]), text(rows.getChildAt(i), R.id.tv_time));
            assertEquals("草稿", text(rows.getChildAt(i), R.id.tv_go));
            // A draft row shows the 草稿 label and no end drawable. A published row, checked below,
            // shows an empty label with the end drawable.
            assertNull(((TextView) rows.getChildAt(i).findViewById(R.id.tv_go)).getCompoundDrawables()[2]);
        }
        for (int i = 2; i < rows.getChildCount(); i++) {
            assertEquals("", text(rows.getChildAt(i), R.id.tv_go));
            assertNotNull(((TextView) rows.getChildAt(i).findViewById(R.id.tv_go)).getCompoundDrawables()[2]);
        }
        // The last row must be the published guidance with this timestamp.
        assertEquals(TimeUtil.stampToDate(1760000000000L), text(rows.getChildAt(rows.getChildCount() - 1), R.id.tv_time));
        assertEquals(View.GONE, list.findViewById(R.id.rl_no_health_guidance).getVisibility());
        assertOpensNew(list, R.id.btn_add);

        // 连不上服务器时只列出草稿
        AppFlow.server().stop();
        try {
            RecyclerView offline = AppFlow.start(list.getIntent()).get().findViewById(R.id.rc_guidances);
            AppFlow.await(() -> offline.getChildCount() == 2);
        } finally {
            // Calling AppFlow.server() again sits in finally, so it runs even when the wait fails.
            AppFlow.server();
        }
    }

    @Test
    public void withoutAnyGuidanceTheCreatePanelShows() throws Exception {
        HealthGuidancesActivity list = openGuidances("李秀兰");
        AppFlow.await(() -> list.findViewById(R.id.rl_no_health_guidance).isShown());
        // The empty-state tip includes the patient's name.
        assertEquals("李秀兰还未有健康指导\n快去创建一份健康指导吧~", text(list.getWindow().getDecorView(), R.id.tv_tip));
        // The add button is hidden while the create panel shows, so the create button is the one
        // that opens a new guidance.
        assertEquals(View.GONE, list.findViewById(R.id.btn_add).getVisibility());
        assertOpensNew(list, R.id.btn_create);
    }
}

/*
 * Robolectric tests for the risk report screen reached from 张叔's archive. The screen loads a page
 * in an XWalkView and shows a report date taken from that page's script. report waits for the page
 * title, which marks the load, and idles once more before the date is read.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.service.Http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xwalk.core.XWalkView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HealthReportActivityTest {

    // patient list → 张叔's record → archive
    private static Activity archive() throws Exception {
        Activity record = AppFlow.openPatient("张叔");
        record.findViewById(R.id.rl_health_record).performClick();
        return AppFlow.next(record, HealthRecordActivity.class);
    }

    private static Activity report(Activity archive, int row) throws Exception {
        archive.findViewById(row).performClick();
        Activity report = AppFlow.next(archive, HealthReportActivity.class);
        // A non-null title means the page has finished loading.
        AppFlow.await(() -> ((XWalkView) report.findViewById(R.id.xwalk_view)).getTitle() != null);
        AppFlow.idleFor(0); // the script's answer is posted after the load
        return report;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reportPagesShowTheirDateWithoutQuotes() throws Exception {
        Activity archive = archive();
        Activity rep = report(archive, R.id.rl_xinnao);
        // The date is shown without the quotes that a string result from a script would carry.
        assertEquals("2026-11-20", text(rep, R.id.tv_time));
        // The page URL is built from Http.BASE_URL, the report key and the person code.
        assertEquals(Http.BASE_URL + "page/cardiovascular?personCode=P2001",
                ((XWalkView) rep.findViewById(R.id.xwalk_view)).getUrl());
        ViewGroup bar = rep.findViewById(R.id.back);
        // The report title is the last child of the back bar.
        assertEquals("心脑血管风险报告", ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString());
        rep.findViewById(R.id.iv_back).performClick();
        assertTrue(rep.isFinishing());

        // P2001 has no copd report: its page has no getReportDate()
        Activity copd = report(archive, R.id.rl_manzufei);
        assertEquals("张建国 - 慢阻肺风险报告", ((XWalkView) copd.findViewById(R.id.xwalk_view)).getTitle());
        // When the page gives no date, the time field stays empty.
        assertEquals("", text(copd, R.id.tv_time));
    }
}

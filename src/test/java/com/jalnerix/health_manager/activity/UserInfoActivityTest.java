/*
 * Drives the app from a patient's record into the health archive and then into the web pages it
 * opens, checking what the hosting screen shows. archive() and loaded() are chained so one archive
 * activity serves both pages. After the first page is closed with its back button, a second row is
 * tapped on the same archive screen. Each page is a Crosswalk view that loads asynchronously, so
 * its title is awaited before any assertion.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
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
public class UserInfoActivityTest {

    // patient list → 张叔's record → archive
    private static Activity archive() throws Exception {
        Activity record = AppFlow.openPatient("张叔");
        record.findViewById(R.id.rl_health_record).performClick();
        return AppFlow.next(record, HealthRecordActivity.class);
    }

    /**
     * Taps the given archive row and takes the UserInfoActivity it starts. It then blocks until
     * the web view reports a title, which is the signal that the page has finished loading.
     */
    private static XWalkView loaded(Activity archive, int row) throws Exception {
        archive.findViewById(row).performClick();
        XWalkView web = AppFlow.next(archive, UserInfoActivity.class).findViewById(R.id.xwalk_view);
        AppFlow.await(() -> web.getTitle() != null);
        return web;
    }

    /**
     * Samples the pixel at the bitmap's centre, e.g. (50, 50) for a 100×100 image, so two avatars
     * can be compared by one colour rather than by object identity.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void selfRecordAndHealthDataPagesLoadUnderTheNameAndAvatar() throws Exception {
        Activity archive = archive();
        XWalkView web = loaded(archive, R.id.rl_self_record);
        Activity page = (Activity) web.getContext();
        assertEquals(Http.BASE_URL + "page/record?personCode=P2001", web.getUrl());
        assertEquals("张建国 - 健康档案", web.getTitle());
        assertEquals("张叔", ((TextView) page.findViewById(R.id.title)).getText().toString());
        ImageView head = page.findViewById(R.id.iv_head);
        // The avatar is set later as a new bitmap, so it is matched against the bundled relation
        // image by its centre pixel, polling until they agree.
        int relation1 = centre(BitmapFactory.decodeResource(page.getResources(), R.drawable.head_relation_1));
        AppFlow.await(() -> head.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) head.getDrawable()).getBitmap()) == relation1);
        // Back must finish the page, while the archive underneath stays open for the next row.
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());

        assertEquals("张建国 - 健康数据", loaded(archive, R.id.rl_health_info).getTitle());
    }
}

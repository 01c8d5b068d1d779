/*
 * Robolectric tests for the health archive menu: its title and relation avatar, and for each of
 * its seven rows the screen, url key, title and person that row starts. They also cover the route
 * from the chat menu and a person code with no profile. shows compares the displayed avatar
 * against a drawable resource, and the await loops poll it until the image is loaded.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordActivityTest {

    private static Activity record(String name) throws Exception {
        return AppFlow.openPatient(name);
    }

    // Glide scales the image: compare centre pixels
    private static boolean shows(Activity a, int res) {
        ImageView v = a.findViewById(R.id.iv_user);
        // This is false until a bitmap has been set, which is what lets await poll on it.
        return v.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) v.getDrawable()).getBitmap()) == centre(BitmapFactory.decodeResource(a.getResources(), res));
    }

    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void menuShowsThePersonAndOpensItsSevenPages() throws Exception {
        Activity r = record("张叔");
        r.findViewById(R.id.rl_health_record).performClick();
        Activity a = AppFlow.next(r, HealthRecordActivity.class);
        assertEquals("张叔的健康档案", ((TextView) a.findViewById(R.id.title)).getText().toString());
        AppFlow.await(() -> shows(a, R.drawable.head_relation_1));

        // rows, keys and titles are parallel arrays. Entry i gives the row to click and the
        // expected url and tvTitle extras, and null marks the guidance list, which gets neither.
        int[] rows = {R.id.rl_health_guidance, R.id.rl_self_record, R.id.rl_health_info,
                R.id.rl_xinnao, R.id.rl_zhongliu, R.id.rl_guzhi, R.id.rl_manzufei};
        String[] keys = {null, "record", "healthData", "cardiovascular", "tumour", "osteoporosis", "copd"};
        String[] titles = {null, "张叔", "张叔", "心脑血管风险报告", "肿瘤风险报告", "骨质疏松风险报告", "慢阻肺风险报告"};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            Intent in = shadowOf(a).getNextStartedActivity();
            AppFlow.idleFor(0); // lets the debounced rows take clicks again
            // Row 0 opens the guidance list, rows 1 and 2 open the user info screen, and the rest
            // open a report screen. The guidance list gets the person under nimUserInfo and the
            // others under userInfo.
            Class<?> screen = i == 0 ? HealthGuidancesActivity.class : i < 3 ? UserInfoActivity.class : HealthReportActivity.class;
            assertEquals(screen.getName(), in.getComponent().getClassName());
            assertEquals(keys[i], in.getStringExtra("url"));
            assertEquals(titles[i], in.getStringExtra("tvTitle"));
            assertEquals("P2001", ((NimUserInfo) in.getSerializableExtra(i == 0 ? "nimUserInfo" : "userInfo")).getAccount());
        }
    }

    @Test
    public void fromTheChatTheNameAloneAndWithoutProfileOnlyAToast() throws Exception {
        Activity r = record("李秀兰");
        r.findViewById(R.id.btn_sendmessage).performClick();
        Activity chat = AppFlow.next(r, ImActivity.class);
        ((ViewGroup) chat.findViewById(R.id.fl_menu)).getChildAt(0).performClick();
        Activity a = AppFlow.next(chat, HealthRecordActivity.class);
        assertEquals("李秀兰的健康档案", ((TextView) a.findViewById(R.id.title)).getText().toString());
        AppFlow.await(() -> shows(a, R.drawable.head_relation_2));

        // A person code with no profile still opens the archive, but tapping its self record row
        // only shows a toast.
        HealthRecordActivity.startHealthRecordActivity(a, "P9999");
        Activity none = AppFlow.next(a, HealthRecordActivity.class);
        none.findViewById(R.id.rl_self_record).performClick();
        AppFlow.idleFor(0);
        assertEquals("未查询到用户信息", ShadowToast.getTextOfLatestToast());
    }
}

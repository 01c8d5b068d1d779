/*
 * End-to-end tests of the patient record screen. They sign in to the patient tab through AppFlow,
 * click a patient row by name, then check the header, the avatar, the rows built into
 * ll_container, and the screens the record opens. The helpers mirror AppFlow.openPatient but keep
 * the main activity, so one test can open several patients. next() returns the raw intent, so
 * tests can inspect dial actions and extras.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerRecordActivityTest {

    private static Activity patients() throws Exception {
        return AppFlow.signInToTab(1);
    }

    private static ActivityController<Activity> open(Activity main, String name) throws Exception {
        // The wait ends only when the matching row's performClick reports that a click listener
        // ran.
        AppFlow.await(() -> {
            ViewGroup list = main.findViewById(R.id.rr_consumer);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
                if (name.contentEquals(tv.getText())) return list.getChildAt(i).performClick();
            }
            return false;
        });
        return AppFlow.start(next(main));
    }

    private static Intent next(Activity a) {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity consumes each intent, so successive calls return activities
        // started after the previous read.
        AppFlow.await(() -> (intent[0] = shadowOf(a).getNextStartedActivity()) != null);
        return intent[0];
    }

    // Glide scales the image: compare centre pixels
    private static boolean shows(Activity a, int res) {
        ImageView v = a.findViewById(R.id.iv_head);
        // Waits for any BitmapDrawable at all, since the image loads later; matching the centre
        // pixel then tells which resource was loaded.
        return v.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) v.getDrawable()).getBitmap()) == centre(BitmapFactory.decodeResource(a.getResources(), res));
    }

    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void recordShowsRemarkPhonesTagsDescriptionLeadsOnAndRefreshesAfterAnEdit() throws Exception {
        ActivityController<Activity> record = open(patients(), "张叔");
        Activity r = record.get();
        assertEquals("张叔", text(r.findViewById(R.id.tv_alias)));
        assertEquals("张建国", text(r.findViewById(R.id.tv_nickname)));
        AppFlow.await(() -> shows(r, R.drawable.head_relation_1));
        ViewGroup rows = r.findViewById(R.id.ll_container);
        // This patient has phones, tags and a description, which are expected as three rows in
        // that order.
        assertEquals(3, rows.getChildCount());
        ViewGroup tels = rows.getChildAt(0).findViewById(R.id.ll_tel);
        assertEquals("13912340001", text(tels.getChildAt(0)));
        assertEquals("高血压,糖尿病", text(rows.getChildAt(1).findViewById(R.id.tv_tags)));
        assertEquals("血压控制欠佳，需每周随访", text(rows.getChildAt(2).findViewById(R.id.tv_des)));

        // Taps the second phone, then rl_tel in the dialog it opens; the expected dial intent
        // carries that second number.
        tels.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_tel).performClick();
        Intent dial = next(r);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188886666", dial.getDataString());
        r.findViewById(R.id.rl_health_record).performClick();
        Intent archive = next(r);
        assertEquals(HealthRecordActivity.class.getName(), archive.getComponent().getClassName());
        assertEquals("P2001", archive.getStringExtra("personCode"));
        r.findViewById(R.id.btn_sendmessage).performClick();
        // The same patient code goes to the health record as personCode and to the IM screen as
        // its account.
        assertEquals("P2001", next(r).getStringExtra(ImActivity.ARG_ACCOUNT));

        rows.getChildAt(2).performClick();
        Activity edit = AppFlow.start(next(r)).get();
        ((EditText) edit.findViewById(R.id.edt_nickName)).setText("老张");
        ((EditText) edit.findViewById(R.id.edt_des)).setText("已改");
        edit.findViewById(R.id.right_text).performClick();
        AppFlow.await(edit::isFinishing);
        // Pausing, stopping, restarting and resuming replays returning from the edit screen; the
        // record must then show the edited alias and description.
        record.pause().stop().restart().resume();
        assertEquals("老张", text(r.findViewById(R.id.tv_alias)));
        // Still three rows, so reloading replaces the rows rather than appending to them.
        assertEquals(3, rows.getChildCount());
        assertEquals("已改", text(rows.getChildAt(2).findViewById(R.id.tv_des)));
    }

    @Test
    public void nameAloneEmptyRowAndDefaultAvatar() throws Exception {
        Activity main = patients();
        Activity r = open(main, "李秀兰").get();
        assertEquals("李秀兰", text(r.findViewById(R.id.tv_alias)));
        // A patient with only a name shows it as the alias and leaves the nickname empty.
        assertEquals("", text(r.findViewById(R.id.tv_nickname)));
        AppFlow.await(() -> shows(r, R.drawable.head_relation_2));
        ViewGroup rows = r.findViewById(R.id.ll_container);
        // With no phones, tags or description, the container holds only the rl_extension row.
        assertEquals(1, rows.getChildCount());
        assertEquals(R.id.rl_extension, rows.getChildAt(0).getId());

        // 只有描述：空行在前，描述在后
        ViewGroup rows2 = open(main, "王芳").get().findViewById(R.id.ll_container);
        assertEquals(2, rows2.getChildCount());
        assertEquals(R.id.rl_extension, rows2.getChildAt(0).getId());
        assertEquals("孕期随访", text(rows2.getChildAt(1).findViewById(R.id.tv_des)));
        // The third patient is expected to fall back to conversion_head_default for the avatar.
        Activity r3 = open(main, "8床老人").get();
        AppFlow.await(() -> shows(r3, R.drawable.conversion_head_default));
    }
}

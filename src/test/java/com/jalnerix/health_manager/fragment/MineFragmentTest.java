/*
 * Opens the profile tab after sign-in and checks that each field of the doctor's detail appears in
 * its text view. The tags must become one child view each, and the avatar must fall back to the
 * default image. Waiting for the tag container first ensures the tab's layout is inflated before
 * any view is read.
 */
package com.jalnerix.health_manager.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void profileShowsTheDoctorDetail() throws Exception {
        FragmentActivity main = AppFlow.signInToTab(2);
        AppFlow.await(() -> main.findViewById(R.id.fl_symptom) != null);

        assertEquals("林医生", text(main, R.id.tv_name));
        assertEquals("从事慢病管理十余年，擅长高血压、糖尿病的长期随访。", text(main, R.id.tv_desc_info));
        assertEquals("主治医师", text(main, R.id.tv_clinical_titles));
        assertEquals("上海市徐汇区健康路88号", text(main, R.id.tv_address));
        ViewGroup tags = main.findViewById(R.id.fl_symptom);
        assertEquals(3, tags.getChildCount());
        assertEquals("高血压", ((TextView) tags.getChildAt(0)).getText().toString());
        // Only the first and last tags are checked by text, while the count of 3 covers the middle
        // one.
        assertEquals("慢病管理", ((TextView) tags.getChildAt(2)).getText().toString());
        // 种子里医生没有头像，显示默认头像
        ImageView head = main.findViewById(R.id.iv_head);
        // The drawable is matched by the resource it was created from, which avoids comparing
        // bitmaps pixel by pixel.
        AppFlow.await(() -> head.getDrawable() != null
                && shadowOf(head.getDrawable()).getCreatedFromResId() == R.drawable.app_default_head);
    }

    private static String text(FragmentActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}

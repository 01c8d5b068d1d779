/*
 * Opens the patient search screen from the first menu item of the patient tab and checks the
 * matching rules by typing keywords. search() clears the box and waits for an empty result before
 * typing the next keyword. This stops the previous query's results from being mistaken for the new
 * ones. Rows are read in on-screen order after a short idle.
 */
package com.jalnerix.health_manager.presenter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.activity.CustomerSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomerSearchPresenterTest {

    @Test
    public void matchesNameOrRemarkByContainedTextOrPinyinInitial() throws Exception {
        FragmentActivity main = AppFlow.signInToTab(1);
        AppFlow.await(() -> main.findViewById(R.id.fl_menu) != null);
        ((ViewGroup) main.findViewById(R.id.fl_menu)).getChildAt(0).performClick();
        // The search screen is the activity started by the menu tap just before.
        Activity search = AppFlow.next(main, CustomerSearchActivity.class);

        // 备注含关键字（张叔）
        assertEquals(Arrays.asList("张叔"), search(search, "叔"));
        // 备注拼音首字母（阿磊，本名赵磊）
        assertEquals(Arrays.asList("阿磊"), search(search, "a"));
        // 名字拼音首字母，不分大小写：张叔（张建国）、阿磊（赵磊）
        assertEquals(Arrays.asList("张叔", "阿磊"), search(search, "Z"));
        // 名字含关键字
        assertEquals(Arrays.asList("8床老人"), search(search, "老人"));
    }

    private static List<String> search(Activity search, String keyword) {
        RecyclerView results = search.findViewById(R.id.rc_search);
        EditText input = search.findViewById(R.id.edt_search);
        // Clearing first must empty the list. Otherwise a keyword with the same results as the
        // last one could pass before the new query had run.
        input.setText("");
        AppFlow.await(() -> results.getAdapter().getItemCount() == 0);
        input.setText(keyword);
        // At least one result is awaited, so a keyword with no matches never satisfies this wait
        // instead of returning an empty list.
        AppFlow.await(() -> results.getAdapter().getItemCount() > 0);
        AppFlow.idleFor(20);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            names.add(((TextView) results.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }
}

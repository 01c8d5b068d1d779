/*
 * Covers two presenter behaviours seen through the workbench. A message from someone who is not
 * yet a friend adds a chat row and makes them a friend. A failed status save leaves the label as
 * it was. The failure comes from stopping the server returned by AppFlow.server(), and server() is
 * called again in finally whether or not the wait succeeds.
 */
package com.jalnerix.health_manager.presenter;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStubCloud;
import com.netease.nimlib.sdk.friend.FriendService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomePresenterTest {

    @Test
    public void aMessageFromAStrangerListsThemAndBefriendsThem() throws Exception {
        FragmentActivity main = AppFlow.signInToTab(0);
        ViewGroup list = home(main).findViewById(R.id.ll_conversation);
        AppFlow.await(() -> list.getChildCount() == 3);
        // Precondition: P2005 is not a friend before the message arrives.
        assertFalse(NIMClient.getService(FriendService.class).isMyFriend("P2005"));

        NimStubCloud.receive("P2005", "医生您好");
        // The stranger adds a fourth row at the top rather than replacing an existing one.
        AppFlow.await(() -> list.getChildCount() == 4);
        assertEquals("陈晨", text(list.getChildAt(0), R.id.tv_name));
        assertTrue(NIMClient.getService(FriendService.class).isMyFriend("P2005"));
    }

    @Test
    public void whenSavingTheStatusFailsTheLabelStays() throws Exception {
        FragmentActivity main = AppFlow.signInToTab(0);
        TextView status = home(main).findViewById(R.id.tv_online_status);
        String before = status.getText().toString();
        // Counts the dialogs shown so far, so that only a dialog opened by this click is examined.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppFlow.server().stop();
        try {
            status.performClick();
            // 进度框出现后又关掉，说明请求已经失败返回
            AppFlow.await(() -> {
                // Comparing with the earlier count ignores dialogs shown during sign-in, which are
                // already closed.
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                return shown.size() > dialogs && !shown.get(shown.size() - 1).isShowing();
            });
        } finally {
            AppFlow.server();
        }
        // The label must equal its text from before the click.
        assertEquals(before, status.getText().toString());
    }

    /**
     * Does not switch tabs, because signInToTab(0) has already selected the workbench.
     */
    private static View home(FragmentActivity main) {
        AppFlow.await(() -> main.findViewById(R.id.ll_root) != null);
        return main.findViewById(R.id.ll_root);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

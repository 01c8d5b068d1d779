/*
 * Covers the workbench tab: recent chats with their last message, unread badge and avatar. It
 * checks that an incoming message moves its chat to the top, and it opens and long-presses a row.
 * It also covers the empty placeholder and the tappable online status. Messages are injected
 * through NimStubCloud, whose private static fields are read by reflection to check observer
 * registration and to wipe chat history. Whether the fragment subscribed is judged from a
 * "success" log line under the HomeFragment tag, so ShadowLog is cleared before a relaunch.
 */
package com.jalnerix.health_manager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.activity.ImActivity;
import com.jalnerix.health_manager.activity.MainActivity;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.service.Http;
import com.jalnerix.health_manager.service.bean.res.UserDetail;
import com.netease.nimlib.sdk.NimStubCloud;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void workbenchListsRecentChatsMovesNewOnesUpAndOpensThem() throws Exception {
        // signIn lands on the main activity, and home() switches to the first tab before the
        // conversation list is read.
        FragmentActivity main = (FragmentActivity) AppFlow.signIn();
        ViewGroup list = home(main).findViewById(R.id.ll_conversation);
        AppFlow.await(() -> list.getChildCount() == 3);
        assertRow(list.getChildAt(0), "张叔", "明白了", "1");
        assertRow(list.getChildAt(1), "阿磊", "可以，我们一起制定计划", null);
        assertRow(list.getChildAt(2), "李秀兰", "[语音]", "1");
        // Only the first row's avatar is checked. It is awaited because images arrive after the
        // rows appear.
        awaitAvatar(list.getChildAt(0), R.drawable.head_relation_1);
        assertTrue(subscribed());

        // The received message is kept so its own timestamp can be formatted and compared with the
        // displayed time.
        IMMessage msg = NimStubCloud.receive("P2004", "戒烟第三天了");
        // The row that moved up is identified by name. The count stays 3 because an existing chat
        // was updated, not added.
        AppFlow.await(() -> "阿磊".equals(text(list.getChildAt(0), R.id.tv_name)));
        assertEquals(3, list.getChildCount());
        assertRow(list.getChildAt(0), "阿磊", "戒烟第三天了", "1");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(msg.getTime())),
                text(list.getChildAt(0), R.id.tv_time));
        assertEquals("张叔", text(list.getChildAt(1), R.id.tv_name));

        list.getChildAt(0).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("P2004", chat.getStringExtra(ImActivity.ARG_ACCOUNT));
        // 看过会话回到工作台，该行的未读数消失
        AppFlow.start(chat).pause().stop().destroy();
        AppFlow.await(() -> list.getChildAt(0).findViewById(R.id.tv_unread).getVisibility() == View.GONE);

        list.getChildAt(0).performLongClick();
        // The options dialog is created asynchronously, so both its fragment and its showing state
        // are awaited.
        AppFlow.await(() -> options(main) != null && options(main).getDialog().isShowing());
        ViewGroup items = options(main).getDialog().findViewById(R.id.ll_items);
        assertEquals("删除", ((TextView) items.getChildAt(0)).getText().toString());

        // 工作台销毁时注销事件观察者
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentByTag("home")).commitNow();
        // eventObservers is a private static list. It must be empty once the home fragment is
        // removed by commitNow, which runs the removal synchronously.
        Field observers = NimStubCloud.class.getDeclaredField("eventObservers");
        observers.setAccessible(true);
        assertTrue(((List<?>) observers.get(null)).isEmpty());
    }

    @Test
    public void withoutChatsThePlaceholderShowsAndNothingIsSubscribed() throws Exception {
        // The first sign-in sets up the session. The history is then wiped and the app is
        // relaunched, so the workbench starts with no chats.
        AppFlow.signIn();
        // 这位医生在 IM 里还没有任何会话；重新从桌面打开应用
        Field history = NimStubCloud.class.getDeclaredField("history");
        // history is a private static map, and clearing it removes every conversation NimStubCloud
        // holds.
        history.setAccessible(true);
        ((Map<?, ?>) history.get(null)).clear();
        // Log lines left from the first sign-in would otherwise make subscribed() return true.
        ShadowLog.clear();
        Activity splash = AppFlow.launch().get();
        // This gives the splash screen time to move on to MainActivity before it is looked up.
        AppFlow.idleFor(2000);
        View home = home(AppFlow.next(splash, MainActivity.class));
        AppFlow.await(() -> home.findViewById(R.id.tv_content) != null);
        assertEquals("您还没有最近联系人哦~", text(home, R.id.tv_content));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.ll_conversation)).getChildCount());
        // With no chats no subscription succeeds, so no "success" line is logged.
        assertFalse(subscribed());
    }

    @Test
    public void tappingTheStatusSavesTheOppositeStateAndFlipsTheLabel() throws Exception {
        FragmentActivity main = (FragmentActivity) AppFlow.signIn();
        TextView status = home(main).findViewById(R.id.tv_online_status);
        // The expected label follows the server value: 0 shows 离线, and any other value shows 在线.
        int before = serverState();
        assertEquals(before == 0 ? "离线" : "在线", status.getText().toString());

        status.performClick();
        // Right after the click the label is unchanged. It flips only once the save has completed.
        assertEquals(before == 0 ? "离线" : "在线", status.getText().toString());
        AppFlow.await(() -> status.getText().toString().equals(before == 0 ? "在线" : "离线"));
        // The server now holds the opposite state: 1 − 0 = 1, or 1 − 1 = 0. This checks the stored
        // value, not only the label.
        assertEquals(1 - before, serverState());
    }

    /**
     * Fetches the signed-in doctor's detail from the HTTP service with the cached token and user
     * code, blocking for the first result.
     */
    private static int serverState() {
        UserDetail detail = Http.getHttpService().getUserInfo(MemoryCache.Instance.getToken(),
                MemoryCache.Instance.getUserInfo().userCode).blockingFirst().result;
        return detail.custDoctor.scheduleState;
    }

    /**
     * Waits until the tab host has a current tag before selecting tab 0, then waits for the
     * workbench root to be inflated.
     */
    private static View home(FragmentActivity main) {
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        AppFlow.await(() -> tabs.getCurrentTabTag() != null);
        tabs.setCurrentTab(0);
        AppFlow.await(() -> main.findViewById(R.id.ll_root) != null);
        return main.findViewById(R.id.ll_root);
    }

    /**
     * Passing null for unread asserts that the badge is hidden. Its text is read only when it is
     * visible.
     */
    private static void assertRow(View row, String name, String content, String unread) {
        assertEquals(name, text(row, R.id.tv_name));
        assertEquals(content, text(row, R.id.tv_content));
        View badge = row.findViewById(R.id.tv_unread);
        assertEquals(unread, badge.getVisibility() == View.VISIBLE ? text(row, R.id.tv_unread) : null);
    }

    /**
     * Polls until the row's avatar is a bitmap whose sampled pixel equals the sampled pixel of the
     * decoded resource.
     */
    private static void awaitAvatar(View row, int res) {
        int expected = BitmapFactory.decodeResource(row.getResources(), res).getPixel(24, 24);
        ImageView head = row.findViewById(R.id.iv_head);
        AppFlow.await(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(10, 10) == expected);
    }

    private static boolean subscribed() {
        return ShadowLog.getLogsForTag("HomeFragment").stream().anyMatch(item -> "success".equals(item.msg));
    }

    /**
     * Returns null until the options dialog fragment has been added, which is why callers check
     * for null before using it.
     */
    private static DialogFragment options(FragmentActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

/*
 * Covers the main screen after sign-in: tab building from the loaded doctor detail, error dialogs,
 * forced sign-out and chats opened from notifications. assertSignedOutTo checks both halves of a
 * sign-out: LoginActivity started as a fresh task, and cleared stored tokens. Several tests build
 * a second MainActivity themselves, so each new instance repeats its own load against the current
 * server and memory cache.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.util.Preferences;
import com.netease.nimlib.sdk.NimStubCloud;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Extra key under which a notification intent carries its list of IMMessage objects.
     */
    private static final String NOTIFY = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    private void assertSignedOutTo(Activity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Sign-out must start login in a new, cleared task, so back cannot return to the main
        // screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(TextUtils.isEmpty(Preferences.getUserToken(AppFlow.app())));
        assertTrue(TextUtils.isEmpty(Preferences.getImUserAccount(AppFlow.app())));
    }

    private Dialog awaitDialog() {
        AppFlow.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theMainScreenBuildsTheThreeTabsFromTheDoctorDetail() throws Exception {
        Activity main = AppFlow.signIn();
        ShadowTabHost tabs = shadowOf((TabHost) main.findViewById(android.R.id.tabhost));
        // The tabs are added after the doctor detail loads; "mine" is the last one, so waiting for
        // it covers all three.
        AppFlow.await(() -> tabs.getSpecByTag("mine") != null);
        String[][] specs = {{"home", "工作台"}, {"customer", "患者管理"}, {"mine", "我的"}};
        for (String[] spec : specs) {
            View indicator = shadowOf(tabs.getSpecByTag(spec[0])).getIndicatorAsView();
            assertEquals(spec[1], ((TextView) indicator.findViewById(R.id.tab_text)).getText().toString());
        }
    }

    @Test
    public void loadErrorsShowADialogAndOnlyABusinessErrorSignsOut() throws Exception {
        AppFlow.signIn();
        AppFlow.server().stop();
        try {
            // With the server down the load fails with a network error. Dismissing that dialog
            // must not sign out, so no activity is started.
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Dialog dialog = awaitDialog();
            dialog.dismiss();
            AppFlow.idleFor(100);
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            AppFlow.server();
        }

        // An expired token makes the backend answer with a business error. That dialog tells the
        // user to sign out, and dismissing it signs out.
        MemoryCache.Instance.setToken("expired-token");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = awaitDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().endsWith("请退出后重试"));
        dialog.dismiss();
        AppFlow.idleFor(100);
        assertSignedOutTo(main);
    }

    @Test
    public void signingInElsewhereSignsThisDeviceOut() throws Exception {
        Activity main = AppFlow.signIn();
        // Being kicked from the IM service shows a toast and signs out the same way.
        NimStubCloud.kickout();
        AppFlow.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您的账号在其他移动端被登录，本设备被踢下线", ShadowToast.getTextOfLatestToast());
        assertSignedOutTo(main);
    }

    @Test
    public void aNotificationOpensTheChatOfItsLastMessage() throws Exception {
        AppFlow.signIn();
        IMMessage first = NimStubCloud.receive("P2001", "在吗");
        IMMessage last = NimStubCloud.receive("P2004", "复查结果出来了");
        // The chat opened is for the account of the last message in the list. An empty list opens
        // nothing, and reversing the order opens the other account.
        Intent intent = new Intent(AppFlow.app(), MainActivity.class)
                .putExtra(NOTIFY, new ArrayList<>(Arrays.asList(first, last)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("P2004", chat.getStringExtra(ImActivity.ARG_ACCOUNT));

        // newIntent reuses the running activity, so notifications are handled there too, not only
        // in onCreate.
        controller.newIntent(new Intent(intent).putExtra(NOTIFY, new ArrayList<IMMessage>()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.newIntent(new Intent(intent).putExtra(NOTIFY, new ArrayList<>(Arrays.asList(last, first))));
        assertEquals("P2001", shadowOf(controller.get()).getNextStartedActivity().getStringExtra(ImActivity.ARG_ACCOUNT));
    }

    @Test
    public void aRecreatedScreenRestoresTheMemoryCache() throws Exception {
        AppFlow.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // A fresh MemoryCache stands for a process restart; recreating from the saved bundle must
        // bring back the token and the user.
        MemoryCache.Instance = new MemoryCache();
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        assertEquals("tk-d1001-7f3a9c", MemoryCache.Instance.getToken());
        assertEquals("D1001", MemoryCache.Instance.getUserInfo().userCode);
    }
}

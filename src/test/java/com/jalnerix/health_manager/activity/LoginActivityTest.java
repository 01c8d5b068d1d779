/*
 * Exercises the sign-in screen against StubServer and NimStubCloud. openLogin clears app state,
 * launches the splash screen and waits for it to hand off to LoginActivity. Replies arrive
 * asynchronously, so each step taps and then waits for a toast or for the progress dialog fragment
 * to disappear, never asserting straight after the click.
 */
package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.dialog.ProgressDialogFragment;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.util.Preferences;
import com.netease.nimlib.sdk.NimStubCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Activity openLogin() throws Exception {
        // Without the reset, stored credentials from an earlier test could make the splash skip
        // the login screen.
        AppFlow.reset();
        Activity splash = AppFlow.launch().get();
        // 2000 ms of idle time lets the splash screen run to its hand-off.
        AppFlow.idleFor(2000);
        return AppFlow.next(splash, LoginActivity.class);
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void awaitToast(String text) {
        AppFlow.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertNoProgress(Activity a) {
        // The progress dialog is a fragment tagged with its class name; its absence means the
        // request has finished.
        AppFlow.await(() -> ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag(ProgressDialogFragment.class.getName()) == null);
    }

    @Test
    public void signInStoresTheCredentialsAndOpensTheMainScreen() throws Exception {
        AppFlow.signIn();
        Context app = AppFlow.app();
        // For this user the IM account and token both equal the user code, while the backend token
        // is separate.
        assertEquals("D1001", Preferences.getImUserAccount(app));
        assertEquals("D1001", Preferences.getImUserToken(app));
        assertEquals("tk-d1001-7f3a9c", Preferences.getUserToken(app));
        assertEquals("林医生", MemoryCache.Instance.getUserInfo().doctorName);
    }

    @Test
    public void theCodeButtonRequestsACodeOnlyWithAPhoneAndReportsTheResult() throws Exception {
        Activity login = openLogin();
        TextView codeView = login.findViewById(R.id.verificationCodeView);
        codeView.performClick();
        AppFlow.idleFor(500);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A tap that found no phone does not hold back the next one.
        type(login, R.id.et_phone, "13900009999");
        codeView.performClick();
        awaitToast("验证码已发送");
        // StubServer records the issued code, which is six characters long.
        assertEquals(6, StubServer.codeFor("13900009999").length());
        // A successful request starts the countdown shown on the button.
        assertEquals("60s", codeView.getText().toString());

        // With the server stopped, the request fails and a failure toast appears. The finally
        // block calls AppFlow.server() even if an assertion throws.
        AppFlow.server().stop();
        try {
            login = openLogin();
            type(login, R.id.et_phone, "13900009999");
            login.findViewById(R.id.verificationCodeView).performClick();
            awaitToast("验证码发送失败");
        } finally {
            AppFlow.server();
        }
    }

    @Test
    public void signInErrorsKeepTheScreenAndTellTheUser() throws Exception {
        Activity login = openLogin();
        // An empty code sends nothing.
        type(login, R.id.et_phone, AppFlow.PHONE);
        login.findViewById(R.id.btn_login).performClick();
        AppFlow.idleFor(500);
        assertNull(ShadowToast.getTextOfLatestToast());

        // An unregistered phone opens the no-account dialog, whose button closes it.
        type(login, R.id.et_phone, "13700000000");
        type(login, R.id.et_code, "123456");
        login.findViewById(R.id.btn_login).performClick();
        AppFlow.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog noAccount = ShadowDialog.getLatestDialog();
        noAccount.findViewById(R.id.btn_sure).performClick();
        assertFalse(noAccount.isShowing());
        assertNoProgress(login);

        // A wrong code shows the server's message.
        type(login, R.id.et_phone, AppFlow.PHONE);
        // Picks whichever of two codes differs from the one issued, so the code is always wrong.
        type(login, R.id.et_code, "000000".equals(StubServer.codeFor(AppFlow.PHONE)) ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("验证码错误");
        assertNoProgress(login);

        // The IM sign-in failing after the backend accepted shows the failure toast and stays.
        login.findViewById(R.id.verificationCodeView).performClick();
        awaitToast("验证码已发送");
        type(login, R.id.et_code, StubServer.codeFor(AppFlow.PHONE));
        NimStubCloud.setNetworkAvailable(false);
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("登录失败");
        assertNoProgress(login);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed IM step leaves no user token stored.
        assertTrue(TextUtils.isEmpty(Preferences.getUserToken(AppFlow.app())));

        // A reply that comes after the screen saved its state still closes the progress.
        ActivityController<Activity> away = AppFlow.start(login.getIntent());
        // The phone from the no-account case is used, so the reply arrives only after pause, saved
        // state and stop.
        type(away.get(), R.id.et_phone, "13700000000");
        type(away.get(), R.id.et_code, "123456");
        away.get().findViewById(R.id.btn_login).performClick();
        away.pause().saveInstanceState(new Bundle()).stop();
        assertNoProgress(away.get());
    }
}

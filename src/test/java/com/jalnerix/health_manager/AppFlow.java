/*
 * Test helpers that walk the app through its real screens under Robolectric. The static block
 * starts StubServer on the port of Http.BASE_URL, reset() restores shared state between tests, and
 * await() pumps the main looper against real time so HTTP and Rx work on other threads can finish.
 * launch(), start() and next() chain activities by reading the intent each one started. signIn(),
 * signInToTab() and openPatient() each call the one before to reach deeper screens.
 */
package com.jalnerix.health_manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerix.health_manager.activity.CustomerRecordActivity;

import com.jalnerix.health_manager.service.Http;
import com.netease.nimlib.sdk.NimStubCloud;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way a user does: from the launcher, against the stub server and the IM stand-in.
 */
public final class AppFlow {
    /**
     * The sign-in phone; StubServer.codeFor gives the code that must be typed for it.
     */
    public static final String PHONE = "13800000000";

    static {
        // Starting the server in the static initialiser means it is listening as soon as any test
        // touches AppFlow, before the app sends its first request.
        server();
    }

    private AppFlow() {
    }

    /** The stub server at the app's server setting, started when it is not running. */
    public static StubServer server() {
        try {
            // The port comes from Http.BASE_URL so the app's requests reach this server.
            // IOException is rethrown unchecked because the static initialiser cannot throw
            // checked exceptions.
            return StubServer.start(URI.create(Http.BASE_URL).getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh IM cloud from the seed, storage already allowed; call first in every test that uses it. */
    public static void reset() {
        NimStubCloud.reset();
        // Granted on the application's shadow so storage-permission checks in the app pass.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ButterKnife re-enables clicks from a task on the main looper, which the previous test's reset dropped.
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // The null target shows the field is static; setting it to true lets this test's first
            // debounced click go through.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and real time for network and Rx threads) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // 15 seconds of wall-clock time, not looper time, because the awaited work runs on real
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs any posted callbacks, so the condition sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            try {
                // The short sleep gives background threads real time to progress between looper
                // passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs delayed tasks such as the splash's
        // hand-off without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the launcher activity of the manifest. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        // Resolves the manifest's launcher activity, so tests start from the real entry point.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launcher);
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> start(Intent intent) throws Exception {
        // The activity class is loaded by the intent's component name, and setup() runs create,
        // start and resume and makes the activity visible.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits for `from` to start an activity of the given class and brings that one up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity consumes the intent, so the one-element array keeps the first
        // non-null result the lambda reads.
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        return (T) start(intent[0]).get();
    }

    /** Signs in with the seeded doctor's phone and the code the stub server sends; returns the main screen. */
    public static Activity signIn() throws Exception {
        reset();
        Activity splash = launch().get();
        // Two seconds of looper time lets the splash start the next screen.
        idleFor(2000);
        Activity login = next(splash, com.jalnerix.health_manager.activity.LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        login.findViewById(R.id.verificationCodeView).performClick();
        // Waiting for the code-sent toast makes sure the code request has completed before the
        // code is typed.
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_code)).setText(StubServer.codeFor(PHONE));
        login.findViewById(R.id.btn_login).performClick();
        Activity main = next(login, com.jalnerix.health_manager.activity.MainActivity.class);
        assertNotNull(main);
        return main;
    }

    /** Signs in and opens tab `index` (0 工作台, 1 患者管理, 2 我的) once the doctor detail has built the tabs. */
    public static FragmentActivity signInToTab(int index) throws Exception {
        FragmentActivity main = (FragmentActivity) signIn();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // A non-null current tab tag shows the tabs have been built, which the doc comment ties to
        // the doctor detail loading.
        await(() -> tabs.getCurrentTabTag() != null);
        // Robolectric's TabHost does not select the first tab as the device does: select it, then the wanted one.
        tabs.setCurrentTab(0);
        // Waiting for the home fragment makes sure the first tab has attached before switching to
        // the wanted one.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
        tabs.setCurrentTab(index);
        return main;
    }

    /** Signs in, opens the patient list and taps the patient shown as `name`; returns the patient record. */
    public static CustomerRecordActivity openPatient(String name) throws Exception {
        Activity main = signInToTab(1);
        // Polls until a row whose tv_name matches exists and clicks it. performClick's result is
        // the condition, so a row whose click listener is not yet set keeps the wait going.
        await(() -> {
            ViewGroup list = main.findViewById(R.id.rr_consumer);
            // The list may be null until the patient tab's fragment is shown, hence the null check
            // in the loop condition.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
                if (name.contentEquals(tv.getText())) return list.getChildAt(i).performClick();
            }
            return false;
        });
        return next(main, CustomerRecordActivity.class);
    }
}

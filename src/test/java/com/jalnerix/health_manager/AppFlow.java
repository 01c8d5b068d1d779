package com.jalnerix.health_manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalnerix.health_manager.service.Http;
import com.netease.nimlib.sdk.NimStubCloud;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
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
    public static final String PHONE = "13800000000";

    static {
        server();
    }

    private AppFlow() {
    }

    /** The stub server at the app's server setting, started when it is not running. */
    public static StubServer server() {
        try {
            return StubServer.start(URI.create(Http.BASE_URL).getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh IM cloud from the seed; call first in every test that uses it. */
    public static void reset() {
        NimStubCloud.reset();
    }

    /** Runs the main looper (and real time for network and Rx threads) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the launcher activity of the manifest. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launcher);
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits for `from` to start an activity of the given class and brings that one up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        return (T) start(intent[0]).get();
    }

    /** Signs in with the seeded doctor's phone and the code the stub server sends; returns the main screen. */
    public static Activity signIn() throws Exception {
        reset();
        Activity splash = launch().get();
        idleFor(2000);
        Activity login = next(splash, com.jalnerix.health_manager.activity.LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        login.findViewById(R.id.verificationCodeView).performClick();
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_code)).setText(StubServer.codeFor(PHONE));
        login.findViewById(R.id.btn_login).performClick();
        Activity main = next(login, com.jalnerix.health_manager.activity.MainActivity.class);
        assertNotNull(main);
        return main;
    }
}

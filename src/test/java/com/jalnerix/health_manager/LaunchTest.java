/*
 * Checks where the splash routes. Each test launches the manifest's launcher activity, advances
 * the main looper two seconds, requires the splash to have finished, and reads the activity it
 * started. With no stored user token it must go to LoginActivity; after Preferences.saveUserToken
 * it must go to MainActivity.
 */
package com.jalnerix.health_manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalnerix.health_manager.activity.LoginActivity;
import com.jalnerix.health_manager.activity.MainActivity;
import com.jalnerix.health_manager.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @SuppressWarnings("unchecked")
    private Intent launchAndWait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(cls, launcher).setup().get();
        // Looper time, not real time, drives the splash's delayed hand-off, so two seconds pass
        // instantly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The splash must close itself as part of the hand-off, not only start the next screen.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutStoredTokenTheSplashOpensSignIn() throws Exception {
        assertEquals(LoginActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    @Test
    public void withStoredTokenTheSplashOpensTheMainScreen() throws Exception {
        // Stored before launch because the splash checks for the token when it decides.
        // Robolectric gives each test a fresh application, so the other test sees no token.
        Preferences.saveUserToken(RuntimeEnvironment.getApplication(), "tk-d1001-7f3a9c");
        assertEquals(MainActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }
}

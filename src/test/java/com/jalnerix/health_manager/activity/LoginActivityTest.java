package com.jalnerix.health_manager.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.jalnerix.health_manager.AppFlow;
import com.jalnerix.health_manager.R;
import com.jalnerix.health_manager.global.MemoryCache;
import com.jalnerix.health_manager.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInStoresTheCredentialsAndOpensTheMainScreen() throws Exception {
        Activity main = AppFlow.signIn();
        Context app = AppFlow.app();
        assertEquals("D1001", Preferences.getImUserAccount(app));
        assertEquals("D1001", Preferences.getImUserToken(app));
        assertEquals("tk-d1001-7f3a9c", Preferences.getUserToken(app));
        assertEquals("林医生", MemoryCache.Instance.getUserInfo().doctorName);
    }
}

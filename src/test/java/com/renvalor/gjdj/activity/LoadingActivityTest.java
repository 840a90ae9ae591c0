/*
 * Checks the splash screen. With a stored login, it loads the user and the system params, waits
 * three seconds, then starts home with extras saying both are loaded and finishes. With a token
 * the server rejects, it clears the login and still moves on.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;

import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.base.AppPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoadingActivityTest extends AppTestBase {

    @Test
    public void storedLoginIsCheckedAndHomeOpensAfterThreeSeconds() {
        login(PHONE);
        LoadingActivity activity = start(LoadingActivity.class);
        waitFor(() -> AppPreferences.getInstance().getUser() != null
                && AppPreferences.getInstance().getSystemParams() != null);
        // Nothing is started before the three seconds pass, even once both loads are done.
        assertEquals(null, nextStarted(activity));
        passTime(3000);
        Intent home = nextStarted(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // These extras tell HomeActivity that the user and the system params are already loaded.
        assertTrue(home.getBooleanExtra("get_self", false));
        assertTrue(home.getBooleanExtra("get_system", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectedTokenIsCleared() {
        AppPreferences.getInstance().saveToken("not-a-token", "Bearer");
        LoadingActivity activity = start(LoadingActivity.class);
        waitFor(() -> !AppPreferences.getInstance().isLoggedIn(true));
        passTime(3000);
        // The next screen is still started after the login is cleared.
        assertNotNull(nextStarted(activity));
        assertFalse(AppPreferences.getInstance().isLoggedIn(true));
    }
}

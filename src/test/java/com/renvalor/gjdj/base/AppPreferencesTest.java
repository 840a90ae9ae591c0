/*
 * Checks how AppPreferences reports login from a saved token, both now and after a simulated
 * restart. restarted() clears the singleton by reflection, so the next getInstance builds a fresh
 * one from storage alone. The tests show that isLoggedIn(true) follows the stored token at once,
 * while after a restart isLoggedIn(false) turns true only once the token has been read back. A
 * cleared or half-empty token counts as no login under both checks.
 */
package com.renvalor.gjdj.base;

import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppPreferencesTest extends AppTestBase {

    /** The preferences as a new start of the app sees them: only what was stored. */
    private AppPreferences restarted() throws Exception {
        // setAccessible lets reflection write the field whatever its access modifier; the null
        // target works because the field is static.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppPreferences.getInstance();
    }

    @Test
    public void savedTokenIsLoggedInNowAndAfterRestart() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        assertFalse(prefs.isLoggedIn(true));
        assertFalse(prefs.isLoggedIn(false));
        assertNull(prefs.getAuthToken());

        prefs.saveToken("abc", "Bearer");
        assertTrue(prefs.isLoggedIn(true));
        assertTrue(prefs.isLoggedIn(false));
        assertEquals("abc", prefs.getAuthToken().getToken());

        // After a restart the stored login counts (LoadingActivity checks it), and the token is
        // read back when it is first asked for.
        prefs = restarted();
        assertTrue(prefs.isLoggedIn(true));
        // Right after a restart isLoggedIn(false) is still false; it turns true only after
        // getAuthToken has read the token back.
        assertFalse(prefs.isLoggedIn(false));
        assertEquals("Bearer", prefs.getAuthToken().getTokenType());
        assertEquals("abc", prefs.getAuthToken().getToken());
        assertTrue(prefs.isLoggedIn(false));
    }

    @Test
    public void logoutOrAHalfTokenLeavesNoLogin() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.saveToken("abc", "Bearer");
        // Saving nulls works as a logout: both checks are false, including after a restart, and no
        // token is read back.
        prefs.saveToken(null, null);
        assertFalse(prefs.isLoggedIn(true));
        assertFalse(prefs.isLoggedIn(false));
        assertFalse(restarted().isLoggedIn(true));
        assertNull(AppPreferences.getInstance().getAuthToken());
        assertFalse(AppPreferences.getInstance().isLoggedIn(false));

        prefs = AppPreferences.getInstance();
        // A token with an empty type, or an empty token with a type, counts as no login under both
        // checks.
        prefs.saveToken("abc", "");
        assertFalse(prefs.isLoggedIn(true));
        assertFalse(prefs.isLoggedIn(false));
        prefs.saveToken("", "Bearer");
        assertFalse(prefs.isLoggedIn(true));
        assertFalse(prefs.isLoggedIn(false));
    }
}

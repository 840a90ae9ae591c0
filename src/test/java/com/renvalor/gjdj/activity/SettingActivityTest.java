/*
 * Covers the settings screen when logged in and logged out, and a profile that failed to load
 * being fetched again. The first test fills every stored login field and opens settings from the
 * Self tab. It then checks where each entry leads, confirms logout and checks that each field is
 * cleared, and shows that a logged-out entry leads to login with a toast. The second test starts
 * settings with no active network so the user fetch fails, restores the network and expects the
 * user once time passes.
 */
package com.renvalor.gjdj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.fragment.SelfFragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {

    /**
     * Clicks the view and returns the class name of the activity it started; if nothing was
     * started, this throws.
     */
    private String tap(SettingActivity setting, int id) {
        setting.findViewById(id).performClick();
        return nextStarted(setting).getComponent().getClassName();
    }

    @Test
    public void versionEntriesNeedLoginAndLogoutClearsEverything() {
        login(PHONE);
        AppPreferences prefs = AppPreferences.getInstance();
        // Every stored field is filled first so that each empty value checked after logout shows
        // it was cleared.
        prefs.saveAccount(PHONE, PASSWORD);
        prefs.setLoginType(CodeEnums.LoginType.PHONE.getCode());
        prefs.setWechatUnionId("union-1");
        prefs.setQqOpenId("qq-1");
        HomeActivity home = openHome();
        home.findViewById(R.id.self_btn).performClick();
        settle();
        // Clicks the settings button in every attached SelfFragment; the test expects one.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelfFragment) {
                f.getView().findViewById(R.id.setting_btn).performClick();
            }
        }
        Intent intent = nextStarted(home);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        SettingActivity setting = start(SettingActivity.class, intent);
        assertEquals("1.0.0", text(setting, R.id.version_txt));
        assertEquals(BindInviteActivity.class.getName(), tap(setting, R.id.invite_code_btn));
        assertEquals(FeedbackActivity.class.getName(), tap(setting, R.id.feedback_btn));
        setting.findViewById(R.id.modify_pwd_btn).performClick();
        Intent modify = nextStarted(setting);
        assertEquals(FindPwdActivity.class.getName(), modify.getComponent().getClassName());
        // Password change opens FindPwdActivity with the "modify" extra set to true.
        assertTrue(modify.getBooleanExtra("modify", false));

        setting.findViewById(R.id.logout_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle() lets the confirmed logout run before the stored state is checked.
        settle();
        assertTrue(setting.isFinishing());
        // Both forms of isLoggedIn are checked, since AppPreferencesTest shows they can disagree
        // after a restart.
        assertFalse(prefs.isLoggedIn(true));
        assertFalse(prefs.isLoggedIn(false));
        assertNull(prefs.getUser());
        assertEquals(CodeEnums.LoginType.NONE.getCode(), prefs.getLoginType());
        assertEquals("", prefs.getPhone());
        assertEquals("", prefs.getPassword());
        assertEquals("", prefs.getWechatUnionId());
        assertEquals("", prefs.getQqOpenId());

        // Logged out, the entries send the user to log in first.
        assertEquals(LoginActivity.class.getName(), tap(setting, R.id.invite_code_btn));
        assertEquals("请先登录", lastToast());
    }

    @Test
    public void profileThatFailsToLoadIsAskedForAgainLater() {
        login(PHONE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back right after the activity starts.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start(SettingActivity.class);
        // The network returns at once, yet the user is still null, so the fetch is not repeated
        // right away; a second of passed time lets the later attempt load it.
        shadowOf(cm).setActiveNetworkInfo(online);
        assertNull(AppPreferences.getInstance().getUser());
        passTime(1000);
        waitFor(() -> AppPreferences.getInstance().getUser() != null);
    }
}

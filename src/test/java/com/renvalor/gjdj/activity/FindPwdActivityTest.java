/*
 * Drives the password screen from both of its entry points. From login it resets a password: each
 * missing field gives its own toast, and the code button starts a 60-second countdown. A full
 * submit then closes the screen and stores the phone with an empty password, and a direct login
 * post confirms the new password. From settings the same activity opens with the modify title and
 * stays open.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.base.AppPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FindPwdActivityTest extends AppTestBase {

    /**
     * Reads the code button's label, taken from the TextView that is the button's first child and
     * that shows the countdown.
     */
    private static String buttonText(View button) {
        return ((TextView) ((ViewGroup) button).getChildAt(0)).getText().toString();
    }

    private void type(FindPwdActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void findFromLoginResetsPasswordAndStoresAccount() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.find_pwd_btn).performClick();
        Intent intent = nextStarted(login);
        FindPwdActivity activity = start(FindPwdActivity.class, intent);
        assertEquals("找回密码", text(activity, R.id.title_txt));
        View getCode = activity.findViewById(R.id.get_code_btn);
        View commit = activity.findViewById(R.id.commit_btn);

        getCode.performClick();
        assertEquals("请输入手机号", lastToast());
        type(activity, R.id.phone_txt, PHONE);
        // Commit with a phone but no code is refused locally.
        commit.performClick();
        assertEquals("请输入验证码", lastToast());
        settle();
        // Neither refused click reached the server, so no code exists for the phone yet.
        assertNull(server().lastCheckCode(PHONE));

        // The server gives a code to a registered phone only for type 2 (reset).
        getCode.performClick();
        // The button is disabled once the code request has gone through.
        waitFor(() -> !getCode.isEnabled());
        assertEquals("60秒后重新获取", buttonText(getCode));
        // One second later the countdown has moved from 60 to 59.
        passTime(1000);
        assertEquals("59秒后重新获取", buttonText(getCode));

        // Types the code the server issued, read from the server directly.
        type(activity, R.id.code_txt, server().lastCheckCode(PHONE));
        commit.performClick();
        assertEquals("请输入密码", lastToast());
        type(activity, R.id.pwd_txt, "654321");
        commit.performClick();
        waitFor(activity::isFinishing);
        assertEquals("密码重置成功", lastToast());
        assertEquals(PHONE, AppPreferences.getInstance().getPhone());
        // After the reset the phone is kept for the login form and the stored password is empty.
        assertEquals("", AppPreferences.getInstance().getPassword());
        // A direct login with the new password succeeding shows that the server changed it.
        assertTrue(post("api/user/login", "{\"phone\":\"" + PHONE + "\",\"password\":\"654321\"}")
                .contains("\"errcode\":0"));
    }

    @Test
    public void modifyFromSettingsShowsModifyTitle() {
        login(PHONE);
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.modify_pwd_btn).performClick();
        Intent intent = nextStarted(settings);
        assertEquals(FindPwdActivity.class.getName(), intent.getComponent().getClassName());
        FindPwdActivity activity = start(FindPwdActivity.class, intent);
        // The same activity opened from settings carries the modify title instead.
        assertEquals("修改密码", text(activity, R.id.title_txt));
        assertFalse(activity.isFinishing());
    }
}

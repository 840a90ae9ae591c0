/*
 * Follows registration from the login screen to the home screen. Empty fields are refused with
 * toasts and no code is requested. A code request disables the button through a sixty-second
 * countdown shown in its label. The code the server issued, then a password, complete
 * registration, which stores a token that the server maps to the new account.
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

public class RegisterActivityTest extends AppTestBase {
    private static final String NEW_PHONE = "13900000009";

    /**
     * The button is a ViewGroup whose first child is the TextView with its label; the casts fail
     * if the layout changes.
     */
    private static String buttonText(View button) {
        return ((TextView) ((ViewGroup) button).getChildAt(0)).getText().toString();
    }

    private void type(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerFromLoginGetsCodeCountsDownAndOpensHome() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.register_btn).performClick();
        Intent intent = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity activity = start(RegisterActivity.class, intent);
        View getCode = activity.findViewById(R.id.get_code_btn);
        View register = activity.findViewById(R.id.register_btn);

        // Empty phone, code or password: a toast and no request.
        getCode.performClick();
        // The code button checks the phone field, and its toast differs from the register button's
        // toast for the same empty phone.
        assertEquals("手机号码不能为空", lastToast());
        // Register checks the phone first, then the code, then the password, so each filled field
        // moves the toast on to the next one.
        register.performClick();
        assertEquals("请输入手机号", lastToast());
        type(activity, R.id.phone_txt, NEW_PHONE);
        register.performClick();
        assertEquals("请输入验证码", lastToast());
        settle();
        // The server holds no code for the new phone, so neither refused tap sent a request.
        assertNull(server().lastCheckCode(NEW_PHONE));

        // The server gives a code to an unregistered phone only for type 1 (register).
        getCode.performClick();
        waitFor(() -> !getCode.isEnabled());
        assertEquals("验证码已发送", lastToast());
        // The countdown reads 60 at once and 59 after one second. After 61 seconds in all it reads
        // 0, and a further 100 ms restores the label and enables the button.
        assertEquals("60秒后重新获取", buttonText(getCode));
        passTime(1000);
        assertEquals("59秒后重新获取", buttonText(getCode));
        passTime(60000);
        assertEquals("0秒后重新获取", buttonText(getCode));
        passTime(100);
        assertEquals("获取验证码", buttonText(getCode));
        assertTrue(getCode.isEnabled());

        type(activity, R.id.code_txt, server().lastCheckCode(NEW_PHONE));
        register.performClick();
        assertEquals("请输入密码", lastToast());
        type(activity, R.id.pwd_txt, PASSWORD);
        // Not being logged in before this tap shows the later login comes from registering.
        assertFalse(AppPreferences.getInstance().isLoggedIn(true));
        register.performClick();
        waitFor(() -> AppPreferences.getInstance().isLoggedIn(true));
        assertEquals("注册成功", lastToast());
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The stored token is the new account's: the server accepts it.
        String token = AppPreferences.getInstance().getAuthToken().getToken();
        // The name in the reply ends in 0009, the last four digits of NEW_PHONE.
        assertTrue(post("api/user/checkToken", "{\"token\":\"Bearer " + token + "\"}").contains("用户0009"));
    }
}

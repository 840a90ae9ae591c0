/*
 * Covers login. Phone login is reached from the self page's recharge button, with a toast for each
 * missing or wrong field. Only the account is stored, and the user is logged out when the server
 * reports a login elsewhere. Other tests cover the WeChat and QQ buttons and the agreement page, a
 * WeChat login from a stored union id, and the full WeChat path, where the SDK starts the entry
 * activity with an auth code that the app exchanges for a login.
 */
package com.renvalor.gjdj.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.nordenex.hpdj.wxapi.WXEntryActivity;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.fragment.SelfFragment;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    private void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Class name of the next activity the given one started.
     */
    private String startedClass(android.app.Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void phoneLoginFromSelfRefillsAndIsLoggedOutWhenUsedElsewhere() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.self_btn).performClick();
        settle();
        View self = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SelfFragment).findFirst().get().getView();
        // Logged out, the recharge button leads to the login screen, which is started from that
        // intent.
        self.findViewById(R.id.recharge_btn).performClick();
        Intent intent = nextStarted(home);
        LoginActivity login = start(LoginActivity.class, intent);
        View loginBtn = login.findViewById(R.id.login_btn);

        loginBtn.performClick();
        assertEquals("请输入账号", lastToast());
        type(login, R.id.account_txt, PHONE);
        loginBtn.performClick();
        assertEquals("请输入密码", lastToast());
        type(login, R.id.pwd_txt, "wrong");
        loginBtn.performClick();
        // A wrong password gets the error toast from the server's reply, and the screen stays
        // open.
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        assertFalse(AppPreferences.getInstance().isLoggedIn(true));
        assertFalse(login.isFinishing());

        type(login, R.id.pwd_txt, PASSWORD);
        loginBtn.performClick();
        waitFor(login::isFinishing);
        assertTrue(AppPreferences.getInstance().isLoggedIn(true));
        assertEquals(CodeEnums.LoginType.PHONE.getCode(), AppPreferences.getInstance().getLoginType());
        // The server's checkToken accepts the stored token when sent with the Bearer prefix.
        assertTrue(post("api/user/checkToken", "{\"token\":\"Bearer "
                + AppPreferences.getInstance().getAuthToken().getToken() + "\"}").contains("\"errcode\":0"));

        LoginActivity again = start(LoginActivity.class);
        assertEquals(PHONE, text(again, R.id.account_txt));
        // Only the account is kept on the device, not the password.
        assertEquals("", text(again, R.id.pwd_txt));
        // Scans every value in app_info, so the password is stored under no key.
        assertFalse(again.getSharedPreferences("app_info", 0).getAll().containsValue(PASSWORD));

        // Another device logs in; the next request with the old token gets 99999.
        server().loginElsewhere(PHONE);
        // A new request from the recharge screen carries the old token; the reply makes the app
        // show the dialog and clear both the login and the stored phone.
        self.findViewById(R.id.recharge_btn).performClick();
        RechargeActivity recharge = start(RechargeActivity.class, nextStarted(home));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("在其他设备中登录了", ((TextView) dialog.findViewById(R.id.content_txt)).getText().toString());
        assertFalse(AppPreferences.getInstance().isLoggedIn(true));
        assertEquals("", AppPreferences.getInstance().getPhone());
        // Confirming the dialog closes the recharge screen but leaves home open.
        dialog.findViewById(R.id.sure_btn).performClick();
        assertTrue(recharge.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void wechatQqAndAgreement() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Neither of these two buttons starts a login here; each answers only with a toast.
        login.findViewById(R.id.login_wx_btn).performClick();
        assertEquals("您还没有安装微信", lastToast());
        login.findViewById(R.id.login_qq_btn).performClick();
        assertEquals("暂不支持QQ登录\n请使用手机号码或微信登录", lastToast());

        login.findViewById(R.id.protocol_btn).performClick();
        WebActivity web = start(WebActivity.class, nextStarted(login));
        // Robolectric's WebView shadow records the last URL loaded.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/web/user-agree.html", url);
        // open throws if the agreement page is not among the app's assets.
        web.getAssets().open("web/user-agree.html").close();

        // A stored union id logs in through the server without WeChat.
        AppPreferences.getInstance().setWechatUnionId("union-stored");
        // With a union id stored, the WeChat button logs in through the server, finishes and
        // starts home.
        login.findViewById(R.id.login_wx_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), startedClass(login));
        assertTrue(AppPreferences.getInstance().isLoggedIn(true));
        assertEquals(CodeEnums.LoginType.WECHAT.getCode(), AppPreferences.getInstance().getLoginType());
    }

    @Test
    public void wechatEntryCodeIsExchangedForLogin() {
        LoginActivity login = start(LoginActivity.class);
        // WeChat answers the auth request by starting the app's entry activity through its SDK.
        SendAuth.Resp resp = new SendAuth.Resp();
        // A successful auth response: error code 0, the code to exchange and the app's state
        // value.
        resp.errCode = 0;
        resp.code = "wx-auth-code";
        resp.state = "app_wechat";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // MMessageActV2.send starts an activity in the target package, and the started intent is
        // read back from the application's shadow.
        MMessageActV2.send(app, args);
        Intent fromWechat = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), fromWechat.getComponent().getClassName());

        WXEntryActivity entry = start(WXEntryActivity.class, fromWechat);
        // The entry activity finishes right after starting, while the login screen goes on to
        // finish and start home.
        assertTrue(entry.isFinishing());
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), startedClass(login));
        // The server's exchange stores a union id beginning with union-.
        assertTrue(AppPreferences.getInstance().getWechatUnionId().startsWith("union-"));
        assertTrue(AppPreferences.getInstance().isLoggedIn(true));
        assertEquals(CodeEnums.LoginType.WECHAT.getCode(), AppPreferences.getInstance().getLoginType());
    }
}

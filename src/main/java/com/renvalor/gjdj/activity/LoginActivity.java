/*
 * Runs the login screen, which offers phone and password login, WeChat login, and links to
 * registration, password recovery and the user agreement. Each server call is a BaseHttpWork
 * subclass passed to sendRequestWithLoading. Phone login posts the credentials, then stores the
 * login type, token and account in AppPreferences and closes the screen. WeChat login uses a
 * cached union id if one is stored. Otherwise it starts WXEntryActivity and waits for a TextHolder
 * event on the EventBus, whose text is exchanged for token info; the user-info call that follows
 * yields the union id, which is saved and sent to the login endpoint before HomeActivity opens. QQ
 * results come in through onActivityResult to QqLoginListener, which stores the open id and sends
 * QqLoginCallback.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseApplication;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.bean.tencent.QQTokenInfo;
import com.renvalor.gjdj.bean.tencent.WXTokenInfo;
import com.renvalor.gjdj.bean.tencent.WXUserInfo;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.model.TextHolder;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.StringUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;
import com.renvalor.gjdj.views.TranslateButton;
import com.nordenex.hpdj.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity {

    /**
     * Used as the Logger tag in the QQ and WeChat callbacks.
     */
    private final String logTag = "LoginActivity";
    private TopBar topBar;
    private TranslateButton loginButton, wechatLoginButton, qqLoginButton;
    private TextView registerButton, findPwdButton, accountText, passwordText, protocolButton;

    /**
     * A single listener instance, created with the activity and passed to
     * Tencent.onActivityResultData so that QQ results reach QqLoginListener.
     */
    private QqLoginListener qqListener = new QqLoginListener();

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        // Registering here lets onEvent receive the TextHolder that carries on the WeChat flow; it
        // is paired with the unregister in onDestroy.
        EventBusHelper.register(this);
        topBar = findView(R.id.topbar);
        loginButton = (TranslateButton) bindView(R.id.login_btn, true);
        wechatLoginButton = (TranslateButton) bindView(R.id.login_wx_btn, true);
        qqLoginButton = (TranslateButton) bindView(R.id.login_qq_btn, true);
        registerButton = bindView(R.id.register_btn, true);
        findPwdButton = bindView(R.id.find_pwd_btn, true);
        accountText = findView(R.id.account_txt);
        passwordText = findView(R.id.pwd_txt);
        protocolButton = bindView(R.id.protocol_btn,true);
        // Draws the agreement link text underlined.
        protocolButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void initListeners() {
        topBar.setAttachActiviy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the account field from the stored phone every time the screen resumes, for
        // example when coming back from another screen; if no phone is stored, whatever the user
        // typed stays in place.
        if (StringUtils.isNotEmpty(AppPreferences.getInstance().getPhone())) {
            accountText.setText(AppPreferences.getInstance().getPhone());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the EventBus and cancels any OkGo requests tagged with this activity.
        EventBusHelper.unregister(this);
        OkGo.getInstance().cancelTag(this);
    }

    @Subscribe
    public void onEvent(TextHolder msg) {
        // The event text becomes the code for WechatTokenCallback, which is the second step of
        // WeChat login.
        sendRequestWithLoading(new WechatTokenCallback(msg.getText()));
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // The account is checked before the password, so when both fields are empty only
                // the account message appears.
                if (StringUtils.isEmpty(accountText.getText().toString())) {
                    ToastUtils.showToast(R.string.account_empty);
                    return;
                }
                if (StringUtils.isEmpty(passwordText.getText().toString())) {
                    ToastUtils.showToast(R.string.pwd_empty);
                    return;
                }
                sendRequestWithLoading(new PhoneLoginCallback());
                break;
            case R.id.register_btn:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.find_pwd_btn:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
            case R.id.login_wx_btn:
                // With a cached union id the WeChat app is not involved at all; the installed
                // check only runs when no id is stored.
                if (StringUtils.isEmpty(AppPreferences.getInstance().getWechatUnionId())) {
                    if (!((BaseApplication) getApplication()).getWxApi().isWXAppInstalled()) {
                        ToastUtils.showToast(R.string.not_install_wechat);
                        return;
                    }
                    WXEntryActivity.startWeChatLogin(this);
                } else {
                    sendRequestWithLoading(new WechatLoginCallback(AppPreferences.getInstance().getWechatUnionId()));
                }
                break;
            case R.id.login_qq_btn:
                // The QQ button only shows a notice and starts no QQ flow.
                ToastUtils.showToast("暂不支持QQ登录\n请使用手机号码或微信登录");
                break;
            case R.id.protocol_btn:
                Intent intent=new Intent(this,WebActivity.class);
                // The agreement is a local asset page, handed to WebActivity through the "url"
                // extra.
                intent.putExtra("url","file:///android_asset/web/user-agree.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录与应用吧的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            // Only these two request codes are forwarded to the Tencent SDK, while super still
            // runs for every result.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 手机登录回调
     */
    private class PhoneLoginCallback extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject object) {
            // The phone is trimmed before sending, but the password is sent exactly as typed.
            object.addProperty("phone", accountText.getText().toString().trim());
            object.addProperty("password", passwordText.getText().toString());
            return buildRequest(ApiUrls.phoneLoginUrl, LoginActivity.this, object);
        }

        @Override
        public void onDataReceived(String resultData) {
            Logger.log("登录成功");
            JsonObject resultJson = JsonUtils.parseJsonObject(resultData);
            AppPreferences.getInstance().setLoginType(CodeEnums.LoginType.PHONE.getCode());
            // If the response lacks access_token or token_type, Gson's get returns null and
            // getAsString throws.
            AppPreferences.getInstance().saveToken(resultJson.get("access_token").getAsString(),
                    resultJson.get("token_type").getAsString());
            AppPreferences.getInstance().saveAccount(accountText.getText().toString(),
                    passwordText.getText().toString());
            // Phone login closes this screen and does not open HomeActivity, unlike WeChat login.
            finish();
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.showToast(message);
        }
    }

    /**
     * qq登录回调
     */
    private class QqLoginCallback extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject object) {
            // Reads the open id that QqLoginListener saved just before sending this request.
            object.addProperty("qq", AppPreferences.getInstance().getQqOpenId());
            return buildRequest(ApiUrls.qqLoginUrl, LoginActivity.this, object);
        }

        @Override
        public void onDataReceived(String resultData) {
            Logger.log(logTag, resultData);
            JsonObject resultJson = JsonUtils.parseJsonObject(resultData);
            // This path saves only the token: no login type is set and the screen stays open.
            AppPreferences.getInstance().saveToken(resultJson.get("access_token").getAsString(),
                    resultJson.get("token_type").getAsString());
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.showToast(message);
        }
    }

    /**
     * qq登录监听器
     */
    private class QqLoginListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            // A null result and an empty JSON object are both treated as a failed login.
            if (o == null) {
                ToastUtils.showToast("返回为空,登录失败");
                return;
            }
            JsonObject object = JsonUtils.toJsonObject(o);
            if (object.size() == 0) {
                ToastUtils.showToast("返回为空,登录失败");
                return;
            }
            QQTokenInfo qqTokenInfo = QQTokenInfo.parseFromJson(JsonUtils.toJson(o));
            // The open id must be stored before the request is sent, because QqLoginCallback reads
            // it from AppPreferences rather than from a field.
            AppPreferences.getInstance().setQqOpenId(qqTokenInfo.getOpenid());
            sendRequestWithLoading(new QqLoginCallback());
        }

        @Override
        public void onError(UiError error) {
            ToastUtils.showToast("登录失败");
            Logger.log(logTag, "onError: " + error.errorDetail);
        }

        @Override
        public void onCancel() {
            ToastUtils.showToast("取消登录");
        }
    }

    /**
     * 微信登录回调
     */
    private class WechatLoginCallback extends BaseHttpWork {

        /**
         * Comes either from AppPreferences (an earlier login) or from the WeChat user-info
         * response.
         */
        private String unionId;

        public WechatLoginCallback(String unionId) {
            this.unionId = unionId;
        }

        @Override
        public Request createRequest(JsonObject object) {
            object.addProperty("wechat", unionId);
            return buildRequest(ApiUrls.wechatLoginUrl, LoginActivity.this, object);
        }

        @Override
        public void onDataReceived(String resultData) {
            Logger.log(logTag, resultData);
            JsonObject resultJson = JsonUtils.parseJsonObject(resultData);
            AppPreferences.getInstance().setLoginType(CodeEnums.LoginType.WECHAT.getCode());
            AppPreferences.getInstance().saveToken(resultJson.get("access_token").getAsString(),
                    resultJson.get("token_type").getAsString());
            // After a successful WeChat login the user goes to HomeActivity and the login screen
            // closes.
            Intent intent=new Intent(LoginActivity.this,HomeActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.showToast(message);
            // A failed WeChat login also closes the login screen, whereas a failed phone login
            // leaves it open.
            finish();
        }
    }

    /**
     * 获取参数（unionid，openid等）回调
     */
    private class WechatTokenCallback extends BaseHttpWork {

        /**
         * The text of the TextHolder event, sent to the params endpoint as "code".
         */
        private String code;

        public WechatTokenCallback(String code) {
            this.code = code;
        }

        @Override
        public Request createRequest(JsonObject object) {
            object.addProperty("code", code);
            return buildRequest(ApiUrls.wechatParamsUrl, LoginActivity.this, object);
        }

        @Override
        public void onDataReceived(String resultData) {
            Logger.log(resultData);
            WXTokenInfo wxTokenInfo = WXTokenInfo.parseFromJson(resultData);
            // The access token and openid from this response fill the placeholders of the
            // user-info URL.
            requestWechatUserInfo(wxTokenInfo.getAccess_token(), wxTokenInfo.getOpenid());
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.showToast(message);
        }
    }

    /**
     * 获取微信用户信息
     */
    private void requestWechatUserInfo(String access_token, String openid) {
        // A direct OkGo GET, not a BaseHttpWork request. The access token goes into the first
        // placeholder of wechatUserInfoUrl and the openid into the second.
        OkGo.get(FormatUtils.formatPlaceholders(ApiUrls.wechatUserInfoUrl, access_token, openid)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.log(logTag, "用户信息获取结果：" + response.body());
                WXUserInfo wxUserInfo = WXUserInfo.parseFromJson(response.body());
                // The union id is cached before logging in, so later taps on the WeChat button go
                // straight to WechatLoginCallback.
                AppPreferences.getInstance().setWechatUnionId(wxUserInfo.getUnionid());
                sendRequestWithLoading(new WechatLoginCallback(wxUserInfo.getUnionid()));
            }

            @Override
            public void onError(Response<String> response) {
                // The error text is built from a string resource with the HTTP response message
                // filled in, and the screen then closes.
                ToastUtils.showToast(FormatUtils.formatPlaceholders(getString(R.string.get_wechat_userinfo_fail), response.message()));
                finish();
            }
        });
    }


}

/*
 * Runs the WeChat login flow. startWxLogin can be called from any activity; it checks that WeChat
 * is installed and sends an authorization request. WeChat then opens this activity, whose
 * initParams and onNewIntent hand the incoming intent to the API, which calls back onReq or
 * onResp. On success the authorization code is posted on the event bus inside a TextHolder, and in
 * every case the activity then finishes.
 */
package com.renvalor.gjdj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nordenex.hpdj.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseApplication;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.model.TextHolder;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.ToastUtils;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private final String TAG = "WXEntryActivity";
    /**
     * Static so that startWxLogin, which has no instance, and the activity share one API object.
     * Whichever runs first fetches it from the application.
     */
    private static IWXAPI wxApi;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_wx_entry);
        if (wxApi == null) {
            BaseApplication application = (BaseApplication) getApplication();
            wxApi = application.getWxApi();
        }
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent when the activity is reused rather
        // than recreated.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    public static void startWxLogin(Activity activity) {
        if (wxApi == null) {
            BaseApplication application = (BaseApplication) activity.getApplication();
            wxApi = application.getWxApi();
        }

        // Without WeChat installed, a toast is shown and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.show(R.string.not_install_wechat);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        wxApi.sendReq(req);


    }

    @Override
    // 微信发送请求到第三方应用时，会回调到该方法
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Logger.log(TAG, "COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Logger.log(TAG, "COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
    }

    @Override
    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    public void onResp(BaseResp resp) {
        Logger.log(TAG, resp.errCode + " " + resp.errStr);

        // Any code other than ERR_OK, such as a user cancel, logs the code and message, shows the
        // failure toast and closes without posting anything.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Logger.print(FormatUtils.formatPlaceholders(getString(R.string.wechat_login_fail), resp.errCode + "," + resp.errStr));
            ToastUtils.show(R.string.wechat_login_fail);
            finish();
        } else {
            // The response is cast to SendAuth.Resp to read the code, and subscribers receive only
            // that string.
            SendAuth.Resp response = (SendAuth.Resp) resp;
            String code = response.code;
            EventBusHelper.post(new TextHolder(code));
            finish();
        }
    }
}

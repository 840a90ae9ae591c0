/*
 * Handles WeChat sign-in: startWeChatLogin sends an authorization request through the
 * application's IWXAPI, and WeChat later opens this screen with the result. Both initParams and
 * onNewIntent pass the incoming intent to that API, which calls back onReq or onResp on this
 * instance. A successful response posts the authorization code as a TextHolder through
 * EventBusHelper, and any outcome closes the screen. The static wxApi field is shared by the
 * static launcher and the instance callbacks.
 */
package com.nordenex.hpdj.wxapi;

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
    /**
     * Static so the static launcher can set it without an instance; each launch and each creation
     * reassigns it from the application.
     */
    private static IWXAPI wxApi;
    private final String TAG = "WXEntryActivity";

    @Override
    protected void initViews() {
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_wx_entry);
        wxApi = ((BaseApplication) getApplication()).getWxApi();
        // Dispatches the launching intent to onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onViewClick(View view) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the first one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    public static void startWeChatLogin(Activity activity) {
        // the activity may not have been created yet, so take the api from the application
        wxApi = ((BaseApplication) activity.getApplication()).getWxApi();
        // When WeChat is absent, only a toast is shown and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.show(R.string.not_install_wechat);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for user-info scope; the state value is a fixed string.
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        wxApi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only the get-message and show-message commands are logged. No request type gets a reply.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Logger.log(TAG, "COMMAND_GETMESSAGE_FROM_WX");
                return;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Logger.log(TAG, "COMMAND_SHOWMESSAGE_FROM_WX");
                return;
            default:
                return;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK counts as success. Any other code shows a toast and closes the screen
        // without posting an event.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            // The placeholder gets "errCode,errStr" joined by a comma, so code -2 with a null
            // errStr yields "-2,null".
            Logger.logMessage(FormatUtils.formatPlaceholders(getString(R.string.wechat_login_fail), baseResp.errCode + "," + baseResp.errStr));
            ToastUtils.show(FormatUtils.formatPlaceholders(getString(R.string.wechat_login_fail), baseResp.errCode + "," + baseResp.errStr));
            finish();
            return;
        }
        // The cast is reached only on success; subscribers receive the one-time authorization code
        // wrapped in a TextHolder.
        EventBusHelper.post(new TextHolder(((SendAuth.Resp) baseResp).code));
        finish();
    }
}

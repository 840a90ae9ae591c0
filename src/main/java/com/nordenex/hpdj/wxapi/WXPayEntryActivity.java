/*
 * Receives WeChat payment results: onCreate and onNewIntent hand the intent to the application's
 * IWXAPI, which calls onResp with the outcome. onResp logs the code and message, posts a
 * ToggleState through EventBusHelper, and closes the screen.
 */
package com.nordenex.hpdj.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.nordenex.hpdj.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseApplication;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.model.ToggleState;
import com.renvalor.gjdj.util.Logger;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    /**
     * Set in onCreate; onNewIntent relies on that having run first.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wx_entry);
        this.wxApi = ((BaseApplication) getApplication()).getWxApi();
        this.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery before it is handled.
        setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // For example, code 0 and a null message log "errCode = 0 , errMsg = null".
        Logger.log(TAG, "onPayFinish, errCode = " + baseResp.errCode + " , errMsg = " + baseResp.errStr);
        // Only ERR_OK posts true. Every other code posts false.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBusHelper.post(new ToggleState(true));
        } else {
            EventBusHelper.post(new ToggleState(false));
        }
        // Runs after either event, so the screen closes whatever the result.
        finish();
    }
}

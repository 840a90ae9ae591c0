/*
 * Receives the result of a WeChat payment. Each creation fetches the API object from the
 * application, and each intent, first or new, is handed to it so that onResp runs. Every response
 * posts a ToggleState on the event bus, true only for ERR_OK, and then closes the activity.
 * Incoming requests are ignored.
 */
package com.renvalor.gjdj.wxapi;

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
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);

        BaseApplication application = (BaseApplication) getApplication();
        wxApi = application.getWxApi();
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent when the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.log(TAG, "onPayFinish, errCode = " + resp.errCode + " , errMsg = " + resp.errStr);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBusHelper.post(new ToggleState(true));
        } else {
            EventBusHelper.post(new ToggleState(false));
        }
        finish();
    }
}

/*
 * At process start, stores the application Context in ActivityStackManager and records the screen
 * width and status bar height in AppConfig. It then builds every API URL from the saved server
 * address and registers the app with the WeChat SDK, keeping the IWXAPI for getWxApi. ApiUrls.init
 * runs here, before any request can read the URLs.
 */
package com.renvalor.gjdj.base;

import android.app.Application;

import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.views.TopBar;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseApplication extends Application {
    private IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityStackManager.getInstance().setContext(getApplicationContext());
        AppConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
        AppConfig.statusBarHeight = TopBar.getStatusBarHeight(this);
        //服务器地址取自设置，修改后重启应用生效
        ApiUrls.init(AppPreferences.getInstance().getServerUrl());

        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, true);
        wxApi.registerApp(AppConfig.WX_APP_ID);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}

/*
 * Shows a splash screen for a fixed three seconds. Meanwhile it fetches system params and, when a
 * token is stored, checks the token and then loads user info. The callbacks only set flags. When
 * the delayed runnable fires it reads those flags, toasts or clears the token, passes the flags to
 * HomeActivity as "get_self" and "get_system", and finishes. A request still running after three
 * seconds counts as not loaded.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.bean.SystemParams;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.ToastUtils;

import tcking.github.com.giraffeplayer2.LazyLoadManager;

public class LoadingActivity extends BaseActivity {

    private final String TAG = "LoadingActivity";

    /**
     * Written by the callbacks and read once by the delayed runnable; each stays false unless its
     * request has succeeded by then.
     */
    private boolean userInfoLoaded;
    private boolean systemParamsLoaded;
    private boolean loggedIn;

    @Override
    protected boolean shouldSkipInit() {
        // AppConfig.isKilledInBackground lives for the whole process: the first LoadingActivity
        // flips it to true and runs normally. A later one finishes itself and skips init only when
        // its intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT; otherwise it runs again.
        if (!AppConfig.isKilledInBackground) {
            AppConfig.isKilledInBackground = true;
            return false;
        } else {
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                Logger.log(TAG, "if install app and start by click start button when install complete" +
                        " , app will start by launcher when back from desktop");
                finish();
                return true;
            }
            return false;
        }
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_loading);
    }

    @Override
    protected void initViews() {
        // The hand-off waits 3000 ms however far the requests have got. Without a confirmed token
        // login the stored token is cleared, and that includes a token check that has not answered
        // in time. userInfoLoaded is true only if the token check and then the user info request
        // both finished within the delay.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loggedIn)
                    ToastUtils.showMessageRes(R.string.login_suc);
                else AppPreferences.getInstance().saveToken(null, null);

                Intent intent = new Intent(LoadingActivity.this, HomeActivity.class);
                intent.putExtra("get_self", userInfoLoaded);
                intent.putExtra("get_system", systemParamsLoaded);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void initListeners() {
        // System params are always requested. The token check runs only when isLoggedIn(true)
        // holds, and user info is requested only after the token check succeeds.
        sendRequestWithLoading(new SystemParamsCallback());

        if (AppPreferences.getInstance().isLoggedIn(true))
            sendRequestWithLoading(new TokenLoginCallback());
    }

    @Override
    protected void onViewClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity, such as one outstanding when the
        // three-second hand-off finishes the screen.
        OkGo.getInstance().cancelTag(this);
    }

    private class SystemParamsCallback extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject paramsJson) {
            return buildRequest(ApiUrls.systemParamsUrl, LoadingActivity.this, paramsJson);
        }

        @Override
        public void onDataReceived(String response) {
            SystemParams systemParams = SystemParams.parseFromJson(response);
            AppPreferences.getInstance().setSystemParams(systemParams);
            LazyLoadManager.setSoSource(systemParams.getAndroidPlayerDownloadUrl());
            // Only this flag reaches HomeActivity; the params themselves are passed on through
            // AppPreferences.
            systemParamsLoaded = true;
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // Not retried here. systemParamsLoaded stays false, so HomeActivity fetches the params
            // itself.
            ToastUtils.showMessage(msg);
        }
    }

    private class UserInfoCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject paramsJson) {
            return buildRequest(ApiUrls.selfInfoUrl, LoadingActivity.this, paramsJson);
        }

        @Override
        public void onDataReceived(String response) {
            AppPreferences.getInstance().setUser(response);
            userInfoLoaded = true;
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ToastUtils.showMessage(msg);
        }
    }

    private void loadUserInfo() {
        sendRequestWithLoading(new UserInfoCallback());
    }

    private class TokenLoginCallback extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject paramsJson) {
            // The token field is the stored type and token joined by one space, so type T and
            // token K give "T K".
            paramsJson.addProperty("token",
                    AppPreferences.getInstance().getAuthToken().getTokenType() + " " +
                            AppPreferences.getInstance().getAuthToken().getToken());
            return buildRequest(ApiUrls.checkTokenUrl, LoadingActivity.this, paramsJson);
        }

        @Override
        public void onDataReceived(String response) {
            // loggedIn is set before user info is requested, so the splash reports login success
            // even if user info then fails or arrives late.
            loggedIn = true;
            loadUserInfo();
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // A rejected token is cleared at once, before the delayed runnable would clear it
            // anyway.
            AppPreferences.getInstance().saveToken(null, null);
            ToastUtils.showMessage(msg);
        }
    }

}

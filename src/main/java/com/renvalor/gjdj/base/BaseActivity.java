/*
 * Base class for screens. onCreate registers the activity with ActivityStackManager and then,
 * unless shouldSkipInit returns true, calls initParams, finds the shared loading bar, then calls
 * initViews and initListeners in that order. onDestroy unregisters it. sendRequest shows the bar
 * and runs a BaseHttpWork against this activity's Handler. The Handler hides the bar for what 0
 * and 1. For what 2 it clears the stored login and shows a dialog with one button.
 */
package com.renvalor.gjdj.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.activity.LoginActivity;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.dialog.BetErrorDialog;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.LoadingProgress;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 0 and 1 both only hide the loading bar; any other value besides 2 is
                // ignored.
                case 0:
                    toggleLoading(false);
                    break;
                case 1:
                    toggleLoading(false);
                    break;
                case 2:
                    //账号在其他设备登录
                    {
                        toggleLoading(false);
                        // Every stored login field is reset before the dialog appears, so a later
                        // checkLogin sees the user as logged out.
                        AppPreferences.getInstance().setUser(null);
                        AppPreferences.getInstance().saveToken(null, null);
                        AppPreferences.getInstance().setLoginType(CodeEnums.LoginType.NONE.getCode());
                        AppPreferences.getInstance().saveAccount("", "");
                        AppPreferences.getInstance().setWechatUnionId("");
                        AppPreferences.getInstance().setQqOpenId("");
                        // The dialog is built once per activity and reused; a repeated message
                        // only shows it again.
                        if (logoutDialog == null) {
                            logoutDialog = new BetErrorDialog(BaseActivity.this);
                            logoutDialog.setCancelHidden(true);
                            logoutDialog.setTitle(getString(R.string.reminder));
                            logoutDialog.setContent("在其他设备中登录了");
                            logoutDialog.setListener(new BetErrorDialog.BetErrorListener() {
                                // Confirming finishes every registered activity except
                                // HomeActivity, this one included unless it is HomeActivity. It
                                // then refreshes HomeActivity if one is still registered.
                                @Override
                                public void onSure() {
                                    //退出除首页外的所有Activity
                                    ActivityStackManager.getInstance().finishAllExceptClass(HomeActivity.class);
                                    //刷新竞猜页
                                    if (ActivityStackManager.getInstance().findActivity(HomeActivity.class) != null) {
                                        ((HomeActivity) ActivityStackManager.getInstance().findActivity(HomeActivity.class)).refreshGuessOnLogin();
                                    }
                                    logoutDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                        logoutDialog.show();
                    }
                    break;
            }
        }
    };
    private BetErrorDialog logoutDialog;
    private LoadingProgress loadingBar;

    public Handler getHandler() {
        return messageHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
        // Registration comes before the skip check, so skipped activities are still tracked and
        // are removed in onDestroy.
        if (shouldSkipInit()) {
            return;
        }
        initParams();
        // Looked up after initParams sets the layout. A layout without base_loading_bar leaves
        // this null, and toggleLoading then does nothing.
        loadingBar = findView(R.id.base_loading_bar);
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 返回true时不再初始化（initParams、initViews、initListeners都不调用）
     */
    protected boolean shouldSkipInit() {
        return false;
    }

    /**
     * 设置布局
     */
    protected void initParams() {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected void onViewClick(View v) {
    }

    protected <E extends View> E findView(int id) {
        // The generic return type is an unchecked cast; asking for the wrong view type throws
        // ClassCastException at the caller.
        return findViewById(id);
    }

    protected <E extends View> E bindView(int id, boolean bindClick) {
        E view = findView(id);
        if (bindClick) {
            // Clicks reach onViewClick through onClick. A missing id returns null and throws here.
            view.setOnClickListener(this);
        }
        return view;
    }

    public boolean isLoggedIn() {
        return checkLogin(false);
    }

    public boolean checkLogin() {
        return checkLogin(true);
    }

    /**
     * When not logged in, this returns false either way; only when toLogin is true does it also
     * show a toast and open LoginActivity.
     */
    public boolean checkLogin(boolean toLogin) {
        if (!AppPreferences.getInstance().isLoggedIn(false)) {
            if (toLogin) {
                ToastUtils.showToast(R.string.please_login);
                startActivity(new Intent(this, LoginActivity.class));
            }
            return false;
        }
        return true;
    }

    public void sendRequest(BaseHttpWork work, boolean showLoading) {
        // One flag drives both the bar and the work's message sending. The bar is hidden again
        // only through the handler's messages.
        work.setSendMessageEnabled(showLoading);
        toggleLoading(showLoading);
        work.execute(getHandler());
    }

    public void sendRequestWithLoading(BaseHttpWork work) {
        sendRequest(work, true);
    }

    public void toggleLoading(boolean toShow) {
        if (loadingBar != null) {
            if (toShow) {
                loadingBar.showLoading();
            } else {
                loadingBar.hideProgress();
            }
        }
    }
}

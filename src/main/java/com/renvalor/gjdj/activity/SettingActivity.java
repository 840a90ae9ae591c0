/*
 * Shows the settings screen: the app version, entries that open login-gated screens, and a logout
 * confirmation. On resume, if the user is logged in but no user is cached, SelfInfoCallback
 * fetches the profile, stores it and posts SelfInfoEvent, retrying through the activity's handler
 * while it fails. Logout wipes the stored session and login data in AppPreferences, then closes
 * the screen. onDestroy drops pending retries and cancels requests tagged with this activity, so
 * no callback outlives the screen.
 */
package com.renvalor.gjdj.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.base.ActivityStackManager;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.dialog.DialogUtils;
import com.renvalor.gjdj.model.SelfInfoEvent;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.TopBar;
import com.renvalor.gjdj.views.TranslateButton;

public class SettingActivity extends BaseActivity {
    private TopBar topBar;
    private RelativeLayout inviteCodeBtn, checkVersionBtn, modifyPwdBtn, feedbackBtn, clearCacheBtn;
    private TextView versionTxt, cacheTxt;
    private TranslateButton logoutBtn;

    private Dialog logoutDialog;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findView(R.id.topbar);
        inviteCodeBtn = (RelativeLayout) bindView(R.id.invite_code_btn, true);
        checkVersionBtn = (RelativeLayout) bindView(R.id.check_version_btn, true);
        modifyPwdBtn = (RelativeLayout) bindView(R.id.modify_pwd_btn, true);
        feedbackBtn = (RelativeLayout) bindView(R.id.feedback_btn, true);
        clearCacheBtn = (RelativeLayout) bindView(R.id.clear_cache_btn, true);
        versionTxt = (TextView) findView(R.id.version_txt);
        cacheTxt = (TextView) findView(R.id.cache_txt);
        logoutBtn = (TranslateButton) bindView(R.id.logout_btn, true);
    }

    @Override
    protected void initListeners() {
        topBar.setAttachActiviy(this);
        // Fills the version label once, from the version info held by ActivityStackManager.
        versionTxt.setText(ActivityStackManager.getInstance().getVersion().getVersionName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs only when the user is logged in and no user is cached. Once a user is
        // stored, later resumes skip it.
        if (isLoggedIn() && AppPreferences.getInstance().getUser() == null) {
            sendRequest(new SelfInfoCallback(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, including the delayed retry posted by
        // SelfInfoCallback.onFailure.
        getHandler().removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.invite_code_btn:
                // Each of these entries opens its screen only when checkLogin(true) passes.
                if (checkLogin(true)) {
                    Intent intent = new Intent(SettingActivity.this, BindInviteActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.modify_pwd_btn:
                if (checkLogin(true)) {
                    Intent intent = new Intent(SettingActivity.this, FindPwdActivity.class);
                    // The "modify" extra makes FindPwdActivity serve as the change-password
                    // screen.
                    intent.putExtra("modify", true);
                    startActivity(intent);
                }
                break;
            case R.id.feedback_btn:
                if (checkLogin(true)) {
                    Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.logout_btn:
                // The dialog is built on the first logout click and reused after that. Its confirm
                // listener is fixed at that time.
                if (logoutDialog == null) {
                    logoutDialog = DialogUtils.createDialog(this, getString(R.string.logout), getString(R.string.logout_prompt), null,
                            null, null, getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the cached user, the token pair and the login type.
                                    AppPreferences.getInstance().setUser(null);
                                    AppPreferences.getInstance().saveToken(null, null);
                                    AppPreferences.getInstance().setLoginType(CodeEnums.LoginType.NONE.getCode());

                                    // Also blanks the saved account and both third-party ids.
                                    // Together with the lines above, this leaves no stored session
                                    // behind.
                                    AppPreferences.getInstance().saveAccount("", "");
                                    AppPreferences.getInstance().setWechatUnionId("");
                                    AppPreferences.getInstance().setQqOpenId("");

                                    // Only this screen is closed; other activities on the stack
                                    // stay open.
                                    finish();
                                }
                            }, null, false);
                }

                logoutDialog.show();
                break;
        }
    }

    private class SelfInfoCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject outParams) {
            return buildRequest(ApiUrls.selfInfoUrl, SettingActivity.this, outParams);
        }

        @Override
        public void onDataReceived(String data) {
            AppPreferences.getInstance().setUser(data);
            // Other screens listening for SelfInfoEvent refresh from the newly stored user.
            EventBusHelper.post(new SelfInfoEvent());
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.show(msg);
            // Retries a second later for as long as the request fails, as Home does; the retry is
            // dropped when this screen closes.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passes this same callback instance again, so the retry repeats the identical
                    // profile request.
                    sendRequest(SelfInfoCallback.this, false);
                }
            }, 1000);
        }
    }
}

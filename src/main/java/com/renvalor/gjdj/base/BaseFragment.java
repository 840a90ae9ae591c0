package com.renvalor.gjdj.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ag;
import android.support.v4.app.n;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.activity.LoginActivity;
import com.renvalor.gjdj.config.CodeEnums;
import com.renvalor.gjdj.dialog.BetErrorDialog;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.LoadingProgress;

public abstract class BaseFragment extends n implements View.OnClickListener {
    private String TAG = "BaseFragment";
    private int contentLayoutId;
    private View rootView;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
                        AppPreferences.getInstance().setUser(null);
                        AppPreferences.getInstance().saveToken(null, null);
                        AppPreferences.getInstance().setLoginType(CodeEnums.LoginType.NONE.getCode());
                        AppPreferences.getInstance().saveAccount("", "");
                        AppPreferences.getInstance().setWechatUnionId("");
                        AppPreferences.getInstance().setQqOpenId("");
                        if (logoutDialog == null) {
                            logoutDialog = new BetErrorDialog(getBaseActivity());
                            logoutDialog.setCancelHidden(true);
                            logoutDialog.setTitle(b(R.string.reminder));
                            logoutDialog.setContent("在其他设备中登录了");
                            logoutDialog.setListener(new BetErrorDialog.BetErrorListener() {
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

    protected Handler getHandler() {
        return messageHandler;
    }

    @Override
    public void a(@ag Bundle savedInstanceState) {
        initData();
        super.a(savedInstanceState);
    }

    @Override
    @ag
    public View a(LayoutInflater inflater, @ag ViewGroup container, @ag Bundle savedInstanceState) {
        rootView = inflater.inflate(contentLayoutId, container, false);
        return rootView;
    }

    @Override
    public void a(View view, @ag Bundle savedInstanceState) {
        loadingBar = findViewById2(R.id.base_loading_bar);
        initViews();
        initListeners();
        super.a(view, savedInstanceState);
    }

    @Override
    public void d(boolean isVisibleToUser) {
        super.d(isVisibleToUser);
        onVisibilityChanged(isVisibleToUser);
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    protected void setContentLayoutId(int viewId) {
        this.contentLayoutId = viewId;
    }

    public boolean isLoggedIn() {
        return checkLogin(false);
    }

    public boolean checkLogin(boolean toLogin) {
        if (!AppPreferences.getInstance().isLoggedIn(false)) {
            if (toLogin) {
                ToastUtils.showToast(R.string.please_login);
                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                a(intent);
            }
            return false;
        }
        return true;
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) t();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected void onViewClick(View v) {
    }

    protected <E extends View> E findViewAndBindClick(int id, boolean bindClick) {
        try {
            if (bindClick) {
                S().findViewById(id).setOnClickListener(this);
            }
            return findViewById2(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    protected <E extends View> E findViewById2(int id) {
        try {
            return (E) S().findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    protected <E extends View> E findViewAndBindClick(View parentView, int id, boolean bindClick) {
        try {
            if (bindClick) {
                parentView.findViewById(id).setOnClickListener(this);
            }
            return findViewById3(parentView, id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    protected <E extends View> E findViewById3(View parentView, int id) {
        try {
            return (E) parentView.findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    protected <E extends View> E inflateView(int layoutId) {
        return (E) LayoutInflater.from(getBaseActivity()).inflate(layoutId, null);
    }

    protected <E extends View> E inflateAndFindView(int layoutId, int id) {
        try {
            View view = inflateView(layoutId);
            return (E) view.findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    private LoadingProgress loadingBar;

    public void requestData(BaseHttpWork work, boolean needLoading) {
        work.setSendMessageEnabled(needLoading);
        toggleLoading(needLoading);
        work.execute(getHandler());
    }

    public void requestData(BaseHttpWork work) {
        requestData(work, true);
    }

    private void toggleLoading(boolean toShow) {
        if (loadingBar != null) {
            if (toShow) {
                loadingBar.showLoading();
            } else {
                loadingBar.hideProgress();
            }
        } else {
            if (t() instanceof BaseActivity) {
                ((BaseActivity) t()).toggleLoading(toShow);
            }
        }
    }
}

/*
 * Base for the app's fragments: it inflates the layout chosen in initLayout, runs subclass hooks
 * for views, listeners and data in that order, and routes clicks to onViewClick. Network work
 * started with requestData reports back through a shared Handler. Its status messages hide the
 * loading indicator, and its message 2 performs a forced logout that clears every stored login
 * detail and shows a dialog that is built once. The loading indicator is the layout's
 * base_loading_bar when present, otherwise the host BaseActivity's.
 */
package com.renvalor.gjdj.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.activity.LoginActivity;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.dialog.BetErrorDialog;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.LoadingProgress;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private String TAG = "BaseFragment";
    private int contentLayoutId;
    private View rootView;

    /**
     * Runs on the Looper of the thread that creates the fragment. Messages 0 and 1 come from
     * BaseHttpWork's failure and success statuses and only hide the loading indicator.
     */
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
                        // Login state is wiped in memory and in preferences before the dialog
                        // shows, so the account is logged out even if the dialog is never
                        // confirmed.
                        toggleLoading(false);
                        AppPreferences.getInstance().setUser(null);
                        AppPreferences.getInstance().saveToken(null, null);
                        AppPreferences.getInstance().setLoginType(CodeEnums.LoginType.NONE.getCode());
                        AppPreferences.getInstance().saveAccount("", "");
                        AppPreferences.getInstance().setWechatUnionId("");
                        AppPreferences.getInstance().setQqOpenId("");
                        // The dialog is built once per fragment and reused for later messages 2.
                        if (logoutDialog == null) {
                            logoutDialog = new BetErrorDialog(getBaseActivity());
                            logoutDialog.setCancelHidden(true);
                            logoutDialog.setTitle(getString(R.string.reminder));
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

    /**
     * initLayout runs before super.onCreate so a subclass can call setContentLayoutId there.
     * onCreateView inflates that id, so setContentLayoutId must be called in initLayout.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        initLayout();
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(contentLayoutId, container, false);
        return rootView;
    }

    /**
     * base_loading_bar is looked up before the subclass hooks, so requestData calls from initData
     * can already show it. If the layout lacks it, the field stays null and the activity's
     * indicator is used.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        loadingBar = findView(R.id.base_loading_bar);
        initViews();
        initListeners();
        initData();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * hidden is true when the fragment has just been hidden, and subclasses get the same meaning
     * in onVisibilityChanged.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(hidden);
    }

    protected void initLayout() {
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void onVisibilityChanged(boolean hidden) {
    }

    protected void setContentLayoutId(int viewId) {
        this.contentLayoutId = viewId;
    }

    public boolean isLoggedIn() {
        return checkLogin(false);
    }

    /**
     * Uses the in-memory login check, so a token stored only in preferences counts as logged out
     * until AppPreferences loads it. With toLogin true the user is told to log in and
     * LoginActivity is opened.
     */
    public boolean checkLogin(boolean toLogin) {
        if (!AppPreferences.getInstance().isLoggedIn(false)) {
            if (toLogin) {
                ToastUtils.showToast(R.string.please_login);
                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                startActivity(intent);
            }
            return false;
        }
        return true;
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected void onViewClick(View v) {
    }

    /**
     * With bindClick true the view must exist, because the listener is set before the lookup.
     * Clicks then go through onClick to onViewClick.
     */
    protected <E extends View> E findViewAndBindClick(int id, boolean bindClick) {
        try {
            if (bindClick) {
                getView().findViewById(id).setOnClickListener(this);
            }
            return findView(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    protected <E extends View> E findView(int id) {
        try {
            return (E) getView().findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    protected <E extends View> E findViewAndBindClick(View parentView, int id, boolean bindClick) {
        try {
            if (bindClick) {
                parentView.findViewById(id).setOnClickListener(this);
            }
            return findView(parentView, id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    protected <E extends View> E findView(View parentView, int id) {
        try {
            return (E) parentView.findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    /**
     * Inflated with no parent, so the root's layout parameters are not applied until the caller
     * adds the view to one.
     */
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

    /**
     * needLoading controls both the indicator and the status messages. With false the indicator is
     * hidden at once and the work sends no 0 or 1 messages, though message 2 still reaches the
     * handler.
     */
    public void requestData(BaseHttpWork work, boolean needLoading) {
        work.setSendMessageEnabled(needLoading);
        toggleLoading(needLoading);
        work.execute(getHandler());
    }

    public void requestData(BaseHttpWork work) {
        requestData(work, true);
    }

    /**
     * Falls back to the host activity only when it is a BaseActivity; otherwise nothing is shown.
     */
    private void toggleLoading(boolean toShow) {
        if (loadingBar != null) {
            if (toShow) {
                loadingBar.showLoading();
            } else {
                loadingBar.hideProgress();
            }
        } else {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).toggleLoading(toShow);
            }
        }
    }
}

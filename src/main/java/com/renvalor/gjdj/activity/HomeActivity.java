/*
 * Hosts the main screen: five bottom tabs, each tied by its button's view id to an icon pair in
 * tabMap and a fragment in pageMap, plus a left drawer usable only on the guess tab. A tab change
 * always goes through updateTabIcons and then switchTab, which adds each fragment to content_frame
 * once and shows only the chosen one. System params come from the intent flag or from a request
 * that retries until it succeeds. Through updateTabsVisibility they decide which of the guess and
 * bet tabs appear and which tab is current. Nested callbacks fetch system params and user info,
 * and public methods let other views forward betting and menu actions to GuessFragment,
 * GuessDialog and DrawLeft.
 */
package com.renvalor.gjdj.activity;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.bean.DrawLeftMenu;
import com.renvalor.gjdj.bean.SystemParams;
import com.renvalor.gjdj.bean.game.PlayTypeDetailModel;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.config.ExitHelper;
import com.renvalor.gjdj.dialog.GuessDialog;
import com.renvalor.gjdj.fragment.BettingFragment;
import com.renvalor.gjdj.fragment.GuessFragment;
import com.renvalor.gjdj.fragment.HotFragment;
import com.renvalor.gjdj.fragment.SelfFragment;
import com.renvalor.gjdj.fragment.VideoFragment;
import com.renvalor.gjdj.model.SelfInfoEvent;
import com.renvalor.gjdj.model.UnregisterBusEvent;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.DrawLeft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcking.github.com.giraffeplayer2.LazyLoadManager;

public class HomeActivity extends BaseActivity {

    private final String TAG = "HomeActivity";

    private BettingFragment betFragment;
    private GuessFragment guessFragment;
    private HotFragment hotFragment;
    private SelfFragment selfFragment;
    /**
     * Each callback is one instance reused for every request and retry, so the retries in
     * onFailure resend the same object.
     */
    private SystemParamsCallback systemParamsCallback = new SystemParamsCallback();
    private UserInfoCallback userInfoCallback = new UserInfoCallback();
    private VideoFragment videoFragment;
    /**
     * Set by refreshGuessOnLogin and consumed once by the next onResume, which then redoes the tab
     * layout.
     */
    private boolean refreshOnResume = false;
    /**
     * Starts as true and is only changed through setSwitchEnabled and read through
     * isSwitchEnabled.
     */
    private boolean switchEnabled = true;

    private GuessDialog guessDialog;
    /**
     * Replaced by a fresh transaction on every switchTab call; a committed transaction is never
     * reused.
     */
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;

    /**
     * View id of the selected tab. It stays 0 until the first switchTab call, because Android
     * resource ids are never 0, and updateTabsVisibility reads 0 as no tab chosen yet.
     */
    private int currentTab;
    /**
     * Both maps are keyed by the same five button ids, so a clicked id finds both its fragment and
     * its icons.
     */
    private Map<Integer, Fragment> pageMap;
    private Map<Integer, BottomTabHolder> tabMap;
    /**
     * drawer layout
     **/
    private DrawerLayout drawerLayout;
    private DrawLeft drawLeft;
    private RelativeLayout hotBtn;
    private ImageView hotImg;
    private RelativeLayout videoBtn;
    private ImageView videoImg;
    private RelativeLayout guessBtn;
    private ImageView guessImg;
    private RelativeLayout betBtn;
    private ImageView betImg;
    private RelativeLayout selfBtn;
    private ImageView selfImg;

    /**
     * True once system params are in AppPreferences, either from the intent extra or from
     * SystemParamsCallback. updateTabsVisibility(true) reads them back from there, so it must not
     * run before this is true.
     */
    private boolean systemParamsLoaded = false;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void initViews() {
        /** 侧栏 */
        drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        /** 底部栏 */
        hotBtn = (RelativeLayout) bindView(R.id.hot_btn, true);
        videoBtn = (RelativeLayout) bindView(R.id.video_btn, true);
        guessBtn = (RelativeLayout) bindView(R.id.guess_btn, true);
        betBtn = (RelativeLayout) bindView(R.id.bet_btn, true);
        selfBtn = (RelativeLayout) bindView(R.id.self_btn, true);
        hotImg = (ImageView) findView(R.id.hot_img);
        videoImg = (ImageView) findView(R.id.video_img);
        guessImg = (ImageView) findView(R.id.guess_img);
        betImg = (ImageView) findView(R.id.bet_img);
        selfImg = (ImageView) findView(R.id.self_img);
        drawLeft = (DrawLeft) findView(R.id.main_left_drawer_layout);

        // Built once here and reused by placeBet and setBetFinished.
        guessDialog = new GuessDialog(this);

        // Each holder pairs a tab's icon view with its unselected and selected drawables, keyed by
        // the button id that onViewClick receives.
        tabMap = new HashMap<>();
        tabMap.put(R.id.hot_btn, new BottomTabHolder(hotImg, R.mipmap.ic_bottombar_hot_normal,
                R.mipmap.ic_bottombar_hot_press));
        tabMap.put(R.id.video_btn, new BottomTabHolder(videoImg, R.mipmap.ic_bottombar_video_normal,
                R.mipmap.ic_bottombar_video_press));
        tabMap.put(R.id.guess_btn, new BottomTabHolder(guessImg, R.mipmap.ic_bottombar_guess_normal,
                R.mipmap.ic_bottombar_guess_press));
        tabMap.put(R.id.bet_btn, new BottomTabHolder(betImg, R.mipmap.ic_bottombar_bet_slip_normal,
                R.mipmap.ic_bottombar_bet_slip_press));
        tabMap.put(R.id.self_btn, new BottomTabHolder(selfImg, R.mipmap.ic_bottombar_self_normal,
                R.mipmap.ic_bottombar_self_press));
    }

    @Override
    protected void initListeners() {
        drawLeft.setActivity(this);
        // The fragments are only created here; the first switchTab attaches every one that is not
        // yet added.
        betFragment = new BettingFragment();
        guessFragment = new GuessFragment();
        hotFragment = new HotFragment();
        selfFragment = new SelfFragment();
        videoFragment = new VideoFragment();
        pageMap = new HashMap<>();
        pageMap.put(R.id.hot_btn, hotFragment);
        pageMap.put(R.id.video_btn, videoFragment);
        pageMap.put(R.id.guess_btn, guessFragment);
        pageMap.put(R.id.bet_btn, betFragment);
        pageMap.put(R.id.self_btn, selfFragment);

        // fragmentManager and pageMap must be set before updateTabsVisibility below, because it
        // can call switchTab.
        fragmentManager = getSupportFragmentManager();

        // "get_system" is set by LoadingActivity when the system params loaded. When it is false,
        // system params are fetched here first, and the tabs are laid out again once they arrive.
        systemParamsLoaded = getIntent().getBooleanExtra("get_system", false);
        if (!systemParamsLoaded) {
            sendRequest(systemParamsCallback, false);
        }
        // With params not loaded this selects the guess tab. SystemParamsCallback later calls it
        // again with true, which hides the tabs that are switched off.
        updateTabsVisibility(systemParamsLoaded);

        // Logger.init runs only in the granted callback; a denial does nothing.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Logger.init();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .start();
    }

    @Override
    protected void onViewClick(View v) {
        // Every tab button updates the icons before switching. Only the bet tab is gated on
        // checkLogin, and when that returns false the icons and the current tab stay as they were.
        switch (v.getId()) {
            /** 底部栏 */
            case R.id.hot_btn:
                updateTabIcons(v.getId());
                switchTab(v.getId());
                break;
            case R.id.video_btn:
                updateTabIcons(v.getId());
                switchTab(v.getId());
                break;
            case R.id.guess_btn:
                updateTabIcons(v.getId());
                switchTab(v.getId());
                break;
            case R.id.bet_btn:
                if (!checkLogin())
                    break;

                updateTabIcons(v.getId());
                switchTab(v.getId());
                break;
            case R.id.self_btn:
                updateTabIcons(v.getId());
                switchTab(v.getId());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // User info is fetched again on each resume while isLoggedIn holds but AppPreferences has
        // no user cached.
        if (isLoggedIn() && AppPreferences.getInstance().getUser() == null)
            sendRequest(userInfoCallback, false);

        // With system params loaded, updateTabsVisibility keeps the current tab unless its page is
        // switched off. Without them, the fallback picks guess if the bet button is visible,
        // otherwise hot.
        if (refreshOnResume) {
            refreshOnResume = false;
            if (systemParamsLoaded)
                updateTabsVisibility(true);
            else {
                if (betBtn.getVisibility() == View.VISIBLE) {
                    updateTabIcons(R.id.guess_btn);
                    switchTab(R.id.guess_btn);
                } else {
                    updateTabIcons(R.id.hot_btn);
                    switchTab(R.id.hot_btn);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; ExitHelper gets the press only when the
        // drawer is closed.
        if (drawerLayout.isDrawerOpen(drawLeft)) {
            drawerLayout.closeDrawer(drawLeft);
        } else {
            ExitHelper.handleBackPress(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The event is posted before requests are cancelled and before super.onDestroy. Requests
        // tagged with this activity and pending retries are dropped so their callbacks don't touch
        // a destroyed screen.
        EventBusHelper.post(new UnregisterBusEvent());
        OkGo.getInstance().cancelTag(this);
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The gold text refreshes immediately, and the tab layout is redone on the next onResume.
     */
    public void refreshGuessOnLogin() {
        refreshOnResume = true;
        guessFragment.refreshGoldText();
    }

    /**
     * Example: with tabId bet_btn, the bet icon gets its pressed drawable and the other four get
     * their normal ones. An id that is not in tabMap leaves all five normal.
     */
    private void updateTabIcons(int tabId) {
        for (int i : tabMap.keySet()) {
            BottomTabHolder tab = tabMap.get(i);
            if (i == tabId) {
                tab.imageView.setImageResource(tab.pressedIconRes);
            } else {
                tab.imageView.setImageResource(tab.normalIconRes);
            }
        }
    }

    /**
     * Each fragment is added to content_frame once, on first use, and afterwards only shown or
     * hidden, so tab changes do not recreate it. The swipe drawer is unlocked on the guess tab and
     * locked closed on every other tab.
     */
    private void switchTab(int tabId) {
        currentTab = tabId;
        fragmentTransaction = fragmentManager.beginTransaction();
        for (int i : pageMap.keySet()) {
            if (!pageMap.get(i).isAdded()) {
                fragmentTransaction.add(R.id.content_frame, pageMap.get(i));
            }
            if (i == tabId) {
                fragmentTransaction.show(pageMap.get(i));
            } else {
                fragmentTransaction.hide(pageMap.get(i));
            }
        }
        fragmentTransaction.commit();
        if (tabId == R.id.guess_btn) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * The parameter shadows the field. A zero betPage hides guess and a zero betOrderPage hides
     * bet; hot is selected if the current tab was hidden or no tab is chosen yet. Example: betPage
     * 0, betOrderPage 1, currentTab 0: guess hides, the betPage check switches to hot, and the
     * final check finds currentTab set and does nothing. With both switches nonzero and currentTab
     * 0, no branch switches, so the final check picks guess.
     */
    private void updateTabsVisibility(boolean systemParamsLoaded) {
        if (systemParamsLoaded) {
            guessBtn.setVisibility(AppPreferences.getInstance().getSystemParams().getSwitchModel()
                    .getBetPage() == 0 ? View.GONE : View.VISIBLE);
            betBtn.setVisibility(AppPreferences.getInstance().getSystemParams().getSwitchModel()
                    .getBetOrderPage() == 0 ? View.GONE : View.VISIBLE);
            if (AppPreferences.getInstance().getSystemParams().getSwitchModel()
                    .getBetPage() == 0 &&
                    AppPreferences.getInstance().getSystemParams().getSwitchModel()
                            .getBetOrderPage() == 0) {
                if (currentTab == R.id.guess_btn ||
                        currentTab == R.id.bet_btn) {
                    updateTabIcons(R.id.hot_btn);
                    switchTab(R.id.hot_btn);
                }
                if (currentTab == 0) {
                    updateTabIcons(R.id.hot_btn);
                    switchTab(R.id.hot_btn);
                }
            } else {
                if (AppPreferences.getInstance().getSystemParams().getSwitchModel()
                        .getBetPage() == 0) {
                    if (currentTab == R.id.guess_btn) {
                        updateTabIcons(R.id.hot_btn);
                        switchTab(R.id.hot_btn);
                    }
                    if (currentTab == 0) {
                        updateTabIcons(R.id.hot_btn);
                        switchTab(R.id.hot_btn);
                    }
                }
                if (AppPreferences.getInstance().getSystemParams().getSwitchModel()
                        .getBetOrderPage() == 0) {
                    if (currentTab == R.id.bet_btn) {
                        updateTabIcons(R.id.hot_btn);
                        switchTab(R.id.hot_btn);
                    }
                    if (currentTab == 0) {
                        updateTabIcons(R.id.hot_btn);
                        switchTab(R.id.hot_btn);
                    }
                }
            }
        } else {
            // Without params the guess tab is chosen whatever the current tab is.
            updateTabIcons(R.id.guess_btn);
            switchTab(R.id.guess_btn);
        }
        // currentTab can still be 0 here only when params are loaded and both pages are on,
        // because every other path with currentTab 0 has already switched.
        if (currentTab == 0) {
            updateTabIcons(R.id.guess_btn);
            switchTab(R.id.guess_btn);
        }
    }

    /**
     * The bet dialog opens only after checkLogin passes. GuessFragment supplies the current menu
     * id and type, and they are shown together with the chosen option.
     */
    public void placeBet(String guessName, String leftName, int oddsDecimalDigit, PlayTypeDetailModel
            detail) {
        /*通知投注相关的**/
        if (!checkLogin())
            return;
        guessDialog.showGuess(
                this, guessFragment.getMenuId(), guessFragment.getMenuType(),
                guessName, leftName, oddsDecimalDigit, detail);
    }

    /**
     * Forwards straight to GuessFragment without switching tabs.
     */
    public void sendGuess(int index, int menuId, int menuType) {
        guessFragment.selectMenu(index, menuId, menuType);
    }

    public void sendOdds(long odds_id, double money, double odds) {
        guessFragment.placeBet(odds_id, money, odds);
    }

    /**
     * Plain holder whose fields updateTabIcons reads directly.
     */
    private class BottomTabHolder {
        ImageView imageView;
        int normalIconRes;
        int pressedIconRes;

        BottomTabHolder(ImageView imageView, int normalIconRes, int pressedIconRes) {
            this.imageView = imageView;
            this.normalIconRes = normalIconRes;
            this.pressedIconRes = pressedIconRes;
        }
    }

    private class SystemParamsCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject paramsJson) {
            return buildRequest(ApiUrls.systemParamsUrl, HomeActivity.this, paramsJson);
        }

        @Override
        public void onDataReceived(String response) {
            // Params are stored before updateTabsVisibility(true) runs, because that method reads
            // them back from AppPreferences.
            SystemParams systemParams = SystemParams.parseFromJson(response);
            AppPreferences.getInstance().setSystemParams(systemParams);

            // LazyLoadManager gets its so source from the player download URL in the params.
            LazyLoadManager.setSoSource(systemParams.getAndroidPlayerDownloadUrl());

            systemParamsLoaded = true;
            updateTabsVisibility(true);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ToastUtils.showMessage(msg);

            // Each failure shows a toast and schedules one new request a second later, with no cap
            // on the number of attempts.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequest(systemParamsCallback, false);
                }
            }, 1000);
        }
    }

    /**
     * Kept as a single instance so that removeCallbacks in onFailure can find and cancel an
     * earlier pending copy.
     */
    private Runnable userInfoRetry = new Runnable() {
        @Override
        public void run() {
            sendRequest(userInfoCallback, false);
        }
    };

    private class UserInfoCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject paramsJson) {
            return buildRequest(ApiUrls.selfInfoUrl, HomeActivity.this, paramsJson);
        }

        @Override
        public void onDataReceived(String response) {
            // The raw response string goes to setUser, then SelfInfoEvent is posted to the event
            // bus.
            AppPreferences.getInstance().setUser(response);
            EventBusHelper.post(new SelfInfoEvent());
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ToastUtils.showMessage(msg);

            // Retries every second until the user info loads, with a toast each time; one retry is
            // pending at most, however often the screen resumes.
            getHandler().removeCallbacks(userInfoRetry);
            getHandler().postDelayed(userInfoRetry, 1000);
        }
    }

    /**
     * Passes the bet result on to the dialog.
     */
    public void setBetFinished(boolean success) {
        guessDialog.setBetFinished(success);
    }

    /**
     * Opens the left drawer from the start edge.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }


    /**
     * This method and setLeftMenu pass their argument straight to DrawLeft.
     */
    public void setDrawerSelector(int index) {
        drawLeft.setDrawerLeftSelector(index);
    }

    public void setLeftMenu(DrawLeftMenu leftMenu) {
        drawLeft.setMenu(leftMenu);
    }

    public void setSwitchEnabled(boolean isEnabled) {
        this.switchEnabled = isEnabled;
    }

    public boolean isSwitchEnabled() {
        return switchEnabled;
    }

}

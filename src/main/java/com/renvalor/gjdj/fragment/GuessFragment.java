/*
 * Shows a betting screen with a horizontal menu strip and an expandable list of games, and places
 * bets from it. One main-thread Handler runs four tickers that repost themselves: odds every 5 s,
 * the menu every 5 min, and gold and game states every 60 s. Each tick sends one of the inner
 * BaseHttpWork requests, whose callbacks share the fields drawLeftMenu, gameModel, menuId,
 * menuType and page. Menu replies put a built-in "all" entry with id -1 in front and select it
 * once. Odds and state replies then patch the loaded games in place and redraw the list.
 */
package com.renvalor.gjdj.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.base.AppPreferences;
import com.renvalor.gjdj.base.BaseFragment;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.betting.DrawerMenuAdapter;
import com.renvalor.gjdj.betting.GameExpandAdapter;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.activity.RechargeActivity;
import com.renvalor.gjdj.bean.DrawLeftMenu;
import com.renvalor.gjdj.bean.game.GameItemModel;
import com.renvalor.gjdj.bean.game.GameModel;
import com.renvalor.gjdj.bean.game.GameOddsModel;
import com.renvalor.gjdj.bean.game.GamePlayTypeModel;
import com.renvalor.gjdj.bean.game.GameStateDetailModel;
import com.renvalor.gjdj.bean.game.GameStateItemModel;
import com.renvalor.gjdj.bean.game.GameStateModel;
import com.renvalor.gjdj.bean.game.PlayTypeDetailModel;
import com.renvalor.gjdj.dialog.BetErrorDialog;
import com.renvalor.gjdj.dialog.ProgressDialog;
import com.renvalor.gjdj.model.SelfInfoEvent;
import com.renvalor.gjdj.util.DensityUtil;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.LoadMoreView;
import com.renvalor.gjdj.views.TopBar;
import com.renvalor.gjdj.views.expandlistview.ExpandListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 投注页面
 */
public class GuessFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BetErrorDialog.BetErrorListener, TopBar.TopbarButtonListener {
    /**
     * Tag passed to Logger by the odds request when it logs the time it sends and receives.
     */
    private final String logTag = "GuessFragment";

    /**
     * Last menu reply that had a non-null menu list, with the "all" entry at index 0; null until
     * then, which the empty-state checks test for.
     */
    private DrawLeftMenu drawLeftMenu;
    /**
     * Games of the selected menu; the odds and state replies edit its entries in place, and both
     * do nothing while it is null.
     */
    private GameModel gameModel;
    private GameOddsModel oddsModel;
    /**
     * Id of the menu on screen; -1 is the "all" entry, the only menu that is paged.
     */
    private int menuId;
    private int menuType;
    private TopBar topBar;
    private LinearLayout goldView;
    private TextView goldText;
    private BaseRecycleView menuList;
    private ExpandListView detailList;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout loadFailLayout;
    private LinearLayout noContentLayout;
    /**
     * Message codes; each ticker sends one to pollHandler, which maps it to its request.
     */
    private final int oddsRefreshCode = 0;
    private final int menuRefreshCode = 1;
    private final int goldRefreshCode = 2;
    private final int stateRefreshCode = 3;
    /**
     * Next page to ask for in the "all" menu, counting from 1; reset to 1 on swipe or on entering
     * the "all" menu, and advanced after each "all" reply.
     */
    private int page = 1;
    /**
     * A first page with fewer games than this marks the list as complete.
     */
    private int pageSize = 10;
    /**
     * Lets only the first menu reply with entries auto-select entry 0, so the 5-minute menu
     * refresh keeps the user's choice.
     */
    private boolean menuLoaded = false;
    private LoadMoreView loadMoreFooter;

    private DrawerMenuAdapter menuAdapter;
    private GameExpandAdapter gameListAdapter;
    private ProgressDialog loadingDialog;
    private BetErrorDialog confirmDialog;

    /**
     * The four polled requests are reused objects; game list and bet requests are built per call
     * because they carry their own arguments.
     */
    private OddsRequest oddsRequest = new OddsRequest();
    private MenuRequest menuRequest = new MenuRequest();
    private GoldRefreshRequest goldRequest = new GoldRefreshRequest();
    private GameStateRequest stateRequest = new GameStateRequest();

    private List<Long> pendingIds = new ArrayList<>();

    /**
     * Sends the odds code, then reposts itself, so odds are polled every 5000 ms until its
     * callbacks are removed.
     */
    private Runnable oddsTicker = new Runnable() {
        @Override
        public void run() {
            pollHandler.sendEmptyMessage(oddsRefreshCode);
            pollHandler.postDelayed(this, 5000L);
        }
    };

    /**
     * Same pattern every 300000 ms (5 minutes); its first run is posted at once in initListeners,
     * and that is what first loads the menu.
     */
    private Runnable menuTicker = new Runnable() {
        @Override
        public void run() {
            pollHandler.sendEmptyMessage(menuRefreshCode);
            pollHandler.postDelayed(this, 300000L);
        }
    };

    /**
     * Gold poll, every 60000 ms.
     */
    private Runnable goldTicker = new Runnable() {
        @Override
        public void run() {
            pollHandler.sendEmptyMessage(goldRefreshCode);
            pollHandler.postDelayed(this, 60000L);
        }
    };

    /**
     * Game state poll, on the same 60 s period as gold and started at the same moment.
     */
    private Runnable stateTicker = new Runnable() {
        @Override
        public void run() {
            pollHandler.sendEmptyMessage(stateRefreshCode);
            pollHandler.postDelayed(this, 60000L);
        }
    };

    @Override
    protected void initLayout() {
        setContentLayoutId(R.layout.fragment_guess);
    }

    @Override
    protected void initViews() {
        // Pairs with the unregister in onDestroy; while registered, receiveSelfInfo keeps the gold
        // label current.
        EventBusHelper.register(this);

        topBar = findView(R.id.topbar);
        menuList = findView(R.id.menu_list);
        detailList = findView(R.id.detail_list);
        refreshLayout = findView(R.id.refresh_layout);
        loadFailLayout = findViewAndBindClick(R.id.load_fail_layout, true);
        noContentLayout = findView(R.id.no_content_layout);
        // The gold counter is its own inflated layout, placed on the right of the top bar, 30 dp
        // tall and centred vertically.
        goldView = (LinearLayout) inflateView(R.layout.view_topbar_right_gold);
        goldText = findView(goldView, R.id.gold_txt);
        loadMoreFooter = new LoadMoreView(getContext());
        loadingDialog = new ProgressDialog(getBaseActivity());
        confirmDialog = new BetErrorDialog(getBaseActivity());

        RelativeLayout.LayoutParams goldViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dp2px(getBaseActivity(), 30.0F));
        goldViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
        goldView.setLayoutParams(goldViewLP);

        topBar.addRightView(goldView);

        // Fills the label now instead of waiting up to a minute for the first gold poll.
        refreshGoldText();

        // Only the odds request, the one sent every 5 s, gets this flag turned off.
        oddsRequest.setShowToastOnNoNetwork(false);
    }

    @Override
    protected void initListeners() {
        topBar.setTopbarButtonOnClickListener(this);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW);
        refreshLayout.setOnRefreshListener(this);

        menuAdapter = new DrawerMenuAdapter(getBaseActivity());
        menuAdapter.setOnItemClickListener(new MenuItemClickListener());

        // Menus scroll sideways; item positions match drawLeftMenu.getMenus(), which the adapter
        // is given.
        menuList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        menuList.setAdapter(menuAdapter);

        gameListAdapter = new GameExpandAdapter(getContext());

        detailList.setExpandDuration(300);
        detailList.setAllItemCanOpen(false);
        detailList.setCanClickClose(true);
        detailList.setOpenAllItem(false);
        detailList.setDividerHeight(0);
        detailList.setExpandInterpolator(new DecelerateInterpolator());
        detailList.setAdapter(gameListAdapter);
        // The footer holds the hasMore flag that both the scroll listener and the game list reply
        // read and set.
        detailList.addFooterView(loadMoreFooter);
        detailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops with the last row visible; getCount
                // includes the footer, so with 10 games the count is 11 and position 10 triggers
                // it. Only the "all" menu pages, and only while the footer has more.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (menuId == -1 && loadMoreFooter.getHasMore()) {
                        requestData(new GameListRequest(menuId, menuType), false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Starts polling: odds after 5 s, gold and state after 60 s, menu at once; all run until
        // onDestroy clears the handler.
        pollHandler.postDelayed(oddsTicker, 5000L);
        pollHandler.postDelayed(goldTicker, 60000L);
        pollHandler.postDelayed(stateTicker, 60000L);
        pollHandler.post(menuTicker);
    }

    @Override
    protected void onVisibilityChanged(boolean hidden) {
        // Removing first keeps at most one odds tick pending; hiding stops only the odds poll, and
        // showing restarts it after 5 s and redraws the gold label.
        pollHandler.removeCallbacks(oddsTicker);
        if (!hidden) {
            pollHandler.postDelayed(oddsTicker, 5000L);
            refreshGoldText();
        }
    }

    @Override
    protected void onViewClick(View view) {
        // The retry layout was bound to clicks in initViews; tapping it asks for the menus again.
        if (view.getId() == R.id.load_fail_layout) {
            reloadMenus();
            return;
        }
    }

    /**
     * Casts the host to HomeActivity, as do several callbacks below, so this fragment needs that
     * activity as its host.
     */
    @Override
    public void onLeftClick() {
        ((HomeActivity) getBaseActivity()).openDrawer();
    }

    @Override
    public void onRightClick() {
        // The recharge screen opens only when checkLogin(true) passes.
        if (checkLogin(true))
            startActivity(new Intent(getBaseActivity(), RechargeActivity.class));
    }

    /**
     * swipe刷新
     */
    @Override
    public void onRefresh() {
        // Starting again from page 1 makes the "all" reply replace the list instead of appending;
        // other menus send no page.
        page = 1;
        requestData(new GameListRequest(menuId, menuType), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // The tickers repost themselves, so they only stop here.
        pollHandler.removeCallbacksAndMessages(null);
        // Every request class hands GuessFragment.this to buildRequest, the same object passed to
        // cancelTag here.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 选择了一个菜单
     */
    public void selectMenu(int index, int menuId, int menuType) {
        // Choosing the menu already shown does nothing; otherwise it highlights and scrolls to the
        // entry, closes any open game and loads that menu's games, restarting at page 1 for the
        // "all" menu.
        if (this.menuId == menuId)
            return;
        this.menuId = menuId;
        this.menuType = menuType;
        menuAdapter.setSelectedPosition(index);
        menuList.notifyDataChanged();
        detailList.collapseAll();
        menuList.scrollToPosition(index);
        if (menuId == -1)
            page = 1;
        requestData(new GameListRequest(menuId, menuType));
    }

    /**
     * 请求投注
     * detailId: 玩法详情id
     * betAmount: 投注金额
     * displayOdds: 显示的赔率
     */
    public void placeBet(long detailId, double betAmount, double displayOdds) {
        // The progress dialog stays up until BetRequest dismisses it in either callback.
        loadingDialog.showFor(getBaseActivity());

        requestData(new BetRequest(detailId, betAmount, displayOdds));
    }

    @Subscribe
    public void receiveSelfInfo(SelfInfoEvent event) {
        // A SelfInfoEvent on the event bus redraws the label from the stored user.
        refreshGoldText();
    }

    /**
     * Runs the same steps as selectMenu, reading id and type from drawLeftMenu at the tapped
     * position, and also moves the drawer's selection in HomeActivity to that position.
     */
    private class MenuItemClickListener implements BaseRecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            if (menuId == drawLeftMenu.getMenus().get(position).getMenuId())
                return;

            menuAdapter.setSelectedPosition(position);
            menuList.notifyDataChanged();
            menuId = drawLeftMenu.getMenus().get(position).getMenuId();
            menuType = drawLeftMenu.getMenus().get(position).getMenuType();
            detailList.collapseAll();

            ((HomeActivity) getBaseActivity()).setDrawerSelector(position);

            if (menuId == -1)
                page = 1;

            requestData(new GameListRequest(menuId, menuType));
        }

        @Override
        public void onItemLongClick(int position) {

        }
    }

    /**
     * 重新加载菜单
     */
    public void reloadMenus() {
        requestData(menuRequest);
    }

    /**
     * 获取当前显示菜单id
     */
    public int getMenuId() {
        return menuId;
    }

    /**
     * 获取当前显示菜单type
     */
    public int getMenuType() {
        return menuType;
    }

    /**
     * 刷新金币
     */
    public void refreshGoldText() {
        // Three cases: logged in with a stored user shows the gold number, logged in without one
        // shows the "getting" text, logged out shows the login prompt.
        if (isLoggedIn()) {
            if (AppPreferences.getInstance().getUser() != null) {
                goldText.setText(AppPreferences.getInstance().getUser().getGold() + "");
            } else {
                goldText.setText(R.string.getting);
            }
        } else {
            goldText.setText(R.string.login_or_register);
        }
    }

    @Override
    public void onCancel() {
        // This fragment is set as the dialog listener only in the insufficient-gold case, so
        // cancel closes that dialog and sure opens recharge.
        confirmDialog.dismiss();
    }

    @Override
    public void onSure() {
        startActivity(new Intent(getBaseActivity(), RechargeActivity.class));
    }

    @SuppressLint("HandlerLeak")
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case oddsRefreshCode: //赔率刷新
                    // A skipped tick is not lost: the ticker has already reposted itself, so the
                    // check runs again 5 s later.
                    if (menuId < -1 || !isLoggedIn()) return;
                    requestData(oddsRequest, false);
                    break;
                case menuRefreshCode: //菜单刷新
                    // The menu is polled even when logged out, unlike the other three.
                    requestData(menuRequest, false);
                    break;
                case goldRefreshCode:  //金币刷新
                    if (!isLoggedIn()) return;
                    requestData(goldRequest, false);
                    break;
                case stateRefreshCode: //游戏状态刷新
                    if (!isLoggedIn()) return;
                    requestData(stateRequest, false);
                    break;
            }
        }
    };

    /**
     * 获取菜单
     */
    private class MenuRequest extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject params) {
            return buildRequest(ApiUrls.menusUrl, GuessFragment.this, params);
        }

        @Override
        public void onDataReceived(final String dataJson) {
            // A reply without menus keeps the menus already loaded, if any.
            DrawLeftMenu replyMenu = DrawLeftMenu.parseFromJson(dataJson);
            if (replyMenu.getMenus() == null)
                return;
            drawLeftMenu = replyMenu;

            // Adds the built-in "all" entry: id -1, total match count, localized name, no
            // sub-menus, inserted at index 0 so adapter position 0 is "all".
            DrawLeftMenu.MenuItemModel allItem = new DrawLeftMenu.MenuItemModel();
            allItem.setMenuId(-1);
            allItem.setMatchNum(drawLeftMenu.getTotalMatchNum());
            allItem.setMenuName(getString(R.string.all));
            allItem.setSubMenu(new ArrayList<DrawLeftMenu.MenuItemModel>());
            drawLeftMenu.getMenus().add(0, allItem);

            ((HomeActivity) getBaseActivity()).setLeftMenu(drawLeftMenu);
            menuAdapter.setMenu(drawLeftMenu);
            menuList.notifyDataChanged();
            // The first reply with entries selects index 0, the "all" entry, with type 1.
            if (!menuLoaded && drawLeftMenu.getMenus().size() > 0) {
                menuLoaded = true;
                selectMenu(0, drawLeftMenu.getMenus().get(0).getMenuId(), 1);
            }

            // The retry layout shows only while the adapter has no entries.
            loadFailLayout.setVisibility(menuAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ToastUtils.show(msg);
            // A failure after menus exist leaves the screen as is; drawLeftMenu is stored only
            // with a non-null list, so getMenus() is safe here.
            if (drawLeftMenu == null || drawLeftMenu.getMenus().size() == 0) {
                loadFailLayout.setVisibility(menuAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 获取游戏
     */
    private class GameListRequest extends BaseHttpWork {
        /**
         * The menu this request was made for, compared on reply against the fragment's current
         * menuId.
         */
        private int menuId;
        private int menuType;

        GameListRequest(int menuId, int menuType) {
            this.menuId = menuId;
            this.menuType = menuType;
        }

        @Override
        public Request createRequest(JsonObject params) {
            params.addProperty("menuId", menuId);
            params.addProperty("menuType", menuType);
            // Only the "all" menu sends page and size; other menus get their whole list in one
            // reply.
            if (menuId == -1) {
                params.addProperty("page", page);
                params.addProperty("size", pageSize);
            }
            return buildRequest(ApiUrls.menuGamesUrl, GuessFragment.this, params);
        }

        @Override
        public void onDataReceived(final String dataJson) {
            // A late reply for a menu no longer shown must not replace or extend its list.
            if (menuId != GuessFragment.this.menuId) return;
            if (menuId == -1) {
                // The first page replaces the list; a full page keeps paging on: with size 10, 10
                // games sets hasMore, 7 clears it.
                if (page == 1) { //第一页
                    gameModel = GameModel.parseFromJson(dataJson);
                    loadMoreFooter.setHasMore(gameModel.getGameList().size() >= pageSize);
                } else { //之后页
                    // Later pages append; any non-empty page keeps hasMore on, so after a short
                    // page of 3 one more request is sent, returns empty and ends paging.
                    GameModel pageGame = GameModel.parseFromJson(dataJson);
                    if (pageGame.getGameList().size() > 0) {
                        for (GameItemModel game : pageGame.getGameList()) {
                            gameModel.getGameList().add(game);
                        }
                        loadMoreFooter.setHasMore(true);
                    } else {
                        loadMoreFooter.setHasMore(false);
                    }
                }
                // Advances after every "all" reply, so a reply for page 1 makes the next scroll
                // ask for page 2.
                page++;
            } else {
                // Other menus replace the list and turn paging off.
                gameModel = GameModel.parseFromJson(dataJson);
                loadMoreFooter.setHasMore(false);
            }
            gameListAdapter.setGameModel(gameModel);
            gameListAdapter.notifyDataSetChanged();

            // The empty state is judged only once menus exist; before that the retry layout is the
            // only indicator.
            if (drawLeftMenu != null && drawLeftMenu.getMenus().size() > 0)
                noContentLayout.setVisibility(
                        gameListAdapter.getParentCount() > 0 ? View.GONE : View.VISIBLE);

            // Stops the swipe spinner whether the load came from a swipe, a menu choice or a
            // scroll.
            refreshLayout.setRefreshing(false);

        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // On failure the spinner stops and the list already shown stays.
            refreshLayout.setRefreshing(false);
            ToastUtils.show(msg);
            if (drawLeftMenu != null && drawLeftMenu.getMenus().size() > 0)
                noContentLayout.setVisibility(
                        gameListAdapter.getParentCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 刷新赔率
     */
    private class OddsRequest extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject params) {
            params.addProperty("menuId", menuId);
            params.addProperty("menuType", menuType);

            long lastTime;
            // Sends the server time kept in gameModel, or the local clock before any games are
            // loaded; each non-empty odds reply replaces that time, so the next poll sends the
            // previous reply's time.
            if (gameModel == null) {
                lastTime = System.currentTimeMillis();
            } else {
                lastTime = gameModel.getSystemTime();
            }

            Logger.log(logTag, gameModel == null ? "上传本地时间:" + lastTime : "上传系统时间:" + lastTime);

            params.addProperty("lastTime", lastTime);
            return buildRequest(ApiUrls.refreshOddsUrl, GuessFragment.this, params);
        }

        @Override
        public void onDataReceived(final String dataJson) {
            // Odds only patch games already loaded, so they are dropped until a game list arrives.
            if (gameModel == null) return;

            oddsModel = GameOddsModel.parseFromJson(dataJson);
            // An empty odds list changes nothing, not even the kept time, so the next poll sends
            // the same time again.
            if (oddsModel.getList().size() > 0) {
                Logger.log(logTag, "设置系统时间：" + oddsModel.getSystemTime());
                gameModel.setSystemTime(oddsModel.getSystemTime());

                // Matches each new odds entry to a game by gameId, then to details by detailId,
                // updating the first match in the main play type and the first match across the
                // second-level play types.
                for (GamePlayTypeModel odds : oddsModel.getList()) { //多个赔率
                    for (GameItemModel game : gameModel.getGameList()) { //多个比赛
                        if (odds.getGameId() == game.getGameId()) { //与赔率比赛一致
                            for (PlayTypeDetailModel detail : odds.getPlayTypeDetailList()) { //多个新赔率
                                // A game without a main play type has only the second-level list.
                                if (game.getMainPlayType() != null) {
                                    for (PlayTypeDetailModel mainDetail : game.getMainPlayType().getPlayTypeDetailList()) { //多个赔率玩法详情
                                        if (detail.getDetailId() == mainDetail.getDetailId()) {
                                            Logger.log(logTag, "更新一级列表赔率");
                                            mainDetail.setDetailOdds(detail.getDetailOdds());
                                            break;
                                        }
                                    }
                                }
                                // Reset for each new detail; once that detail is found in one play
                                // type, the later play types are not searched.
                                boolean hasChanged = false;
                                for (GamePlayTypeModel playType : game.getPlayTypeList()) { //所有玩法列表
                                    for (PlayTypeDetailModel mainDetail : playType.getPlayTypeDetailList()) { //多个赔率玩法详情
                                        if (detail.getDetailId() == mainDetail.getDetailId()) {
                                            Logger.log(logTag, "更新二级列表赔率");
                                            hasChanged = true;
                                            mainDetail.setDetailOdds(detail.getDetailOdds());
                                            break;
                                        }
                                    }
                                    if (hasChanged) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Redraws once after all patches.
                gameListAdapter.setGameModel(gameModel);
                gameListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ToastUtils.show(msg);
        }
    }

    /**
     * 获取游戏状态
     */
    private class GameStateRequest extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject params) {
            params.addProperty("menuId", menuId);
            params.addProperty("menuType", menuType);
            return buildRequest(ApiUrls.closeGamesUrl, GuessFragment.this, params);
        }

        @Override
        public void onDataReceived(final String dataJson) {
            // With no loaded games there is nothing to update.
            if (gameModel == null || gameModel.getGameList().size() <= 0) return;

            GameStateModel stateModel = GameStateModel.parseFromJson(dataJson);
            // The iterator allows removal while looping: any game with no entry in the state list
            // is dropped. With games A, B, C and states for A and C, B is removed and A and C take
            // their new state.
            for (Iterator<GameItemModel> iterator = gameModel.getGameList().iterator(); iterator.hasNext(); ) {
                GameItemModel game = iterator.next();
                boolean hasGame = false;
                for (GameStateItemModel state : stateModel.getStateList()) {
                    if (game.getGameId() != state.getGameState().getId()) continue;
                    hasGame = true;
                    game.setState(state.getGameState().getState());
                    // Play type states are matched by id; a play type with no matching entry keeps
                    // its old state.
                    for (GamePlayTypeModel playTypeModel : game.getPlayTypeList()) {
                        for (GameStateDetailModel stateDetail : state.getPlayTypeStateList()) {
                            if (playTypeModel.getPlayTypeId() == stateDetail.getId()) {
                                playTypeModel.setState(stateDetail.getState());
                                break;
                            }
                        }
                    }
                    break;
                }
                if (!hasGame) {
                    iterator.remove();
                }
            }

            gameListAdapter.setGameModel(gameModel);
            gameListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ToastUtils.show(msg);
        }
    }

    /**
     * 刷新金豆
     */
    private class GoldRefreshRequest extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject params) {
            return buildRequest(ApiUrls.selfEconomyInfoUrl, GuessFragment.this, params);
        }

        @Override
        public void onDataReceived(final String dataJson) {
            // Reads gold and winGold from the reply as longs.
            JsonObject object = JsonUtils.parseJsonObject(dataJson);
            // Logged in, the user may still be loading; the gold then shows once it is stored.
            if (AppPreferences.getInstance().getUser() == null) return;
            // Writes both into the stored user, then redraws the label from it.
            AppPreferences.getInstance().getUser().setGold(object.get("gold").getAsLong());
            AppPreferences.getInstance().getUser().setWinGold(object.get("winGold").getAsLong());
            refreshGoldText();
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ToastUtils.show(msg);
        }
    }

    /**
     * 投注
     */
    private class BetRequest extends BaseHttpWork {
        /**
         * Bet arguments are kept on the request and sent as its parameters.
         */
        private long detailId;
        private double betAmount;
        private double displayOdds;

        public BetRequest(long detailId, double betAmount, double displayOdds) {
            this.detailId = detailId;
            this.betAmount = betAmount;
            this.displayOdds = displayOdds;
        }

        @Override
        public Request createRequest(JsonObject params) {
            params.addProperty("detailId", detailId);
            params.addProperty("betAmount", betAmount);
            params.addProperty("displayOdds", displayOdds);
            return buildRequest(ApiUrls.doBetUrl, GuessFragment.this, params);
        }

        @Override
        public void onDataReceived(final String dataJson) {
            // After a successful bet gold is polled at once, so the label does not wait for the
            // next 60 s tick.
            requestData(goldRequest, false);

            ((HomeActivity) getBaseActivity()).setBetFinished(true);

            if (loadingDialog != null)
                loadingDialog.dismissProgress();

            // The one confirmDialog is shared by success and every failure, so each use sets its
            // cancel button, title, text, sure label and listener again.
            confirmDialog.setCancelHidden(true);
            confirmDialog.setTitle(getString(R.string.reminder));
            confirmDialog.setContent(getString(R.string.guess_suc));
            confirmDialog.setSureText(getString(R.string.sure));
            confirmDialog.setListener(null);
            confirmDialog.show();

            ((HomeActivity) getBaseActivity()).setSwitchEnabled(true);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ((HomeActivity) getBaseActivity()).setBetFinished(false);

            if (loadingDialog != null)
                loadingDialog.dismissProgress();

            // Each listed code has its own dialog; only the insufficient-gold case shows a cancel
            // button and sets this fragment as listener, the other three show the server's message
            // with one button, and any other code gets only a toast.
            switch (errorCode) {
                case 30019: //金豆不足
                    confirmDialog.setCancelHidden(false);
                    confirmDialog.setTitle(getString(R.string.reminder));
                    confirmDialog.setContent(getString(R.string.gold_no_enough));
                    confirmDialog.show();
                    confirmDialog.setCancelText(getString(R.string.look_again));
                    confirmDialog.setSureText(getString(R.string.to_recharge));
                    confirmDialog.setListener(GuessFragment.this);

                    break;
                case 30033: //上限异常
                    confirmDialog.setCancelHidden(true);
                    confirmDialog.setTitle(getString(R.string.queries_exceed_the_ceiling));
                    confirmDialog.setContent(msg);
                    confirmDialog.show();
                    confirmDialog.setSureText(getString(R.string.sure));
                    confirmDialog.setListener(null);
                    break;
                case 30036:     //单注金额低于下限
                    confirmDialog.setCancelHidden(true);
                    confirmDialog.setTitle(getString(R.string.queries_below_single_quota));
                    confirmDialog.setContent(msg);
                    confirmDialog.show();
                    confirmDialog.setSureText(getString(R.string.sure));
                    confirmDialog.setListener(null);
                    break;
                case 30037:     //单注金额超过上限
                    confirmDialog.setCancelHidden(true);
                    confirmDialog.setTitle(getString(R.string.queries_exceed_single_quota));
                    confirmDialog.setContent(msg);
                    confirmDialog.show();
                    confirmDialog.setSureText(getString(R.string.sure));
                    confirmDialog.setListener(null);
                    break;
                default:
                    ToastUtils.show(msg);
                    break;
            }
        }

    }
}

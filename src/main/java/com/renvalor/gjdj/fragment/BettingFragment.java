/*
 * Shows a paged list of bet orders with pull-to-refresh and load-more, fetched through
 * BettingRequest. Pages accumulate in orders. onRefresh and onHiddenChanged replace that list with
 * an empty one, reset to page 1 and cancel requests tagged with this fragment. onLoadMore advances
 * currentPage while it is below totalPages. Each reply appends its items, hands the whole list to
 * the adapter and updates totalPages from the server. The empty layout shows when the adapter has
 * no items. Tagged requests are also cancelled when the view is destroyed.
 */
package com.renvalor.gjdj.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.base.BaseFragment;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.bean.BetOrder;
import com.renvalor.gjdj.betting.BetOrderAdapter;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的投注列表
 */
public class BettingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
        , BaseRecycleView.OnLoadMoreListener {

    private final String tag = "BettingFragment";
    private SwipeRefreshLayout refreshLayout;
    private BaseRecycleView betList;
    private LoadMoreView pagingBar;
    private BetOrderAdapter orderAdapter;
    private LinearLayout emptyLayout;

    /**
     * Starts at 1, so onLoadMore does nothing until the first reply sets the real page count.
     */
    private int totalPages = 1;
    /**
     * One-based page number, sent as "page" in each request.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Replaced with a new list on refresh rather than cleared; after each reply the adapter is
     * given this whole list.
     */
    private List<BetOrder> orders = new ArrayList<>();

    @Override
    protected void initLayout() {
        setContentLayoutId(R.layout.fragment_betting);
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        betList = (BaseRecycleView) findView(R.id.bet_list);
        emptyLayout = (LinearLayout) findView(R.id.no_content_layout);
        pagingBar = new LoadMoreView(getActivity());
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        orderAdapter = new BetOrderAdapter(getActivity());
        betList.setLayoutManager(new LinearLayoutManager(getActivity()));
        betList.addFooterView(pagingBar);
        betList.setAdapter(orderAdapter);
        betList.setLoadMoreListener(this);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        if(!isHidden){
            // Reloads only when HomeActivity's switch flag is set, then clears it so later shows
            // don't reload; the host activity must be a HomeActivity or the cast fails.
            boolean needUpdate = ((HomeActivity)getActivity()).isSwitchEnabled();
            if(needUpdate){
                orders = new ArrayList<>();
                currentPage = 1;
                // A reply still on its way belongs to the old list.
                OkGo.getInstance().cancelTag(this);
                ((HomeActivity)getActivity()).setSwitchEnabled(false);
                refreshLayout.setRefreshing(true);
                requestData(new BettingRequest(),false);
            }
        }
    }

    @Override
    public void onRefresh() {
        orders = new ArrayList<>();
        currentPage = 1;
        // A reply still on its way belongs to the old list.
        OkGo.getInstance().cancelTag(this);
        requestData(new BettingRequest(),false);
    }

    @Override
    public void onLoadMore() {
        // Example: with totalPages 3, load-more on page 3 returns at once, while on page 2 it
        // requests page 3.
        if(currentPage >= totalPages){
            return;
        }
        // The page is advanced before the request and rolled back if it fails, so the next
        // load-more asks for the same page again.
        currentPage ++;
        requestData(new BettingRequest(),false);
    }

    @Override
    protected void onVisibilityChanged(boolean hidden) {
        // Uses the fragment's own isVisible() instead of the passed flag; INVISIBLE keeps the
        // list's layout space.
        betList.setVisibility(isVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OkGo.getInstance().cancelTag(this);
    }

    private class BettingRequest extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject formBody) {
            // currentPage is read when the request is built, so callers must update it before
            // requestData.
            formBody.addProperty("page",currentPage);
            formBody.addProperty("size",pageSize);
            // Passes BettingFragment.this, the same object that cancelTag(this) is called with
            // elsewhere.
            return buildRequest(ApiUrls.betListUrl,BettingFragment.this,formBody);
        }

        @Override
        public void onDataReceived(String json) {
            refreshLayout.setRefreshing(false);
            betList.setLoadingMore(false);
            JsonObject responseJson = JsonUtils.parseJsonObject(json);
            // Expects an object with a "list" array and a "totalPage" integer; items are appended,
            // so page 2's orders follow page 1's.
            JsonArray nodes = responseJson.get("list").getAsJsonArray();
            if(nodes.size() > 0){
                for(JsonElement node : nodes){
                    BetOrder order = BetOrder.parseFromJson(node.getAsJsonObject().toString());
                    orders.add(order);
                }
            }
            orderAdapter.setData(orders);
            betList.notifyDataChanged();
            // The server's page count bounds later load-more calls, and the paging bar shows
            // currentPage out of totalPages.
            totalPages = responseJson.get("totalPage").getAsInt();
            pagingBar.setProgress(currentPage,totalPages);
            emptyLayout.setVisibility(orderAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onFailure(int errorCode, String message) {
            refreshLayout.setRefreshing(false);
            betList.setLoadingMore(false);
            // Undoes the advance made by onLoadMore: a failed load of page 3 leaves currentPage at
            // 2, while page 1 stays 1.
            if(currentPage > 1){
                currentPage --;
            }
            ToastUtils.showToast(message);
            // Orders already loaded stay in place on failure, so the empty layout shows only if
            // nothing was loaded before.
            emptyLayout.setVisibility(orderAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}

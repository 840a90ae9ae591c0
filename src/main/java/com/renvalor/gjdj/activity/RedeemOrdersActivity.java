/*
 * Lists the user's redeem orders page by page, with pull-to-refresh and load-more on scroll.
 * orders, currentPage and totalPages are shared by the listeners and OrderListCallback. onRefresh
 * resets the list to page 1, and onLoadMore advances the page. Each response appends its entries
 * and updates totalPages and the footer's has-more state. Tapping an unused order opens its
 * details.
 */
package com.renvalor.gjdj.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.bean.RedeemDetail;
import com.renvalor.gjdj.bean.RedeemOrder;
import com.renvalor.gjdj.betting.RedeemOrderAdapter;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.constant.CodeEnums;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.LoadMoreView;
import com.renvalor.gjdj.views.TopBar;

import java.util.ArrayList;
import java.util.List;

public class RedeemOrdersActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseRecycleView.OnItemClickListener, BaseRecycleView.OnLoadMoreListener {

    private TopBar topBar;
    private SwipeRefreshLayout refreshLayout;
    private BaseRecycleView orderList;

    private RedeemOrderAdapter orderAdapter;

    private String logTag = "RedeemOrdersActivity";
    /**
     * Starting at 1 makes onLoadMore return at once until the first response reports the real page
     * count.
     */
    private int totalPages = 1;
    private LoadMoreView loadMoreFooter;

    private List<RedeemOrder> orders = new ArrayList<>();
    private int currentPage = 1;
    /**
     * Sent as the size parameter of every page request.
     */
    private int pageSize = 10;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_redeem_orders);
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findView(R.id.topbar);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        orderList = (BaseRecycleView) findView(R.id.order_list);

        loadMoreFooter = new LoadMoreView(RedeemOrdersActivity.this);
    }

    @Override
    protected void initListeners() {
        topBar.setAttachActiviy(this);

        refreshLayout.setOnRefreshListener(this);

        orderAdapter = new RedeemOrderAdapter(RedeemOrdersActivity.this);
        orderAdapter.setListener(this);

        orderList.setLayoutManager(new LinearLayoutManager(RedeemOrdersActivity.this));
        // The footer is added once; each response then sets whether it shows more pages.
        orderList.addFooterView(loadMoreFooter);
        orderList.setAdapter(orderAdapter);
        orderList.setLoadMoreListener(this);

        // Loads page 1 as soon as the listeners and adapter are in place.
        sendRequest(new OrderListCallback(), false);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
    }

    @Override
    public void onRefresh() {
        // Reset before the request so page 1 replaces the old results instead of adding to them;
        // the adapter gets the new list at once, so a tap never indexes past it.
        orders = new ArrayList<>();
        orderAdapter.setOrders(orders);
        orderList.notifyDataChanged();
        currentPage = 1;

        sendRequest(new OrderListCallback(), false);
    }

    @Override
    public void onLoadMore() {
        // Example: with totalPage 3, successive loads request pages 2 and 3; at page 3 the guard
        // returns without a request.
        if (currentPage >= totalPages) {
            return;
        }
        // Incremented before the request, because createRequest reads currentPage when the request
        // is built. A failed load rolls it back.
        currentPage++;
        sendRequest(new OrderListCallback(), false);
    }

    //list点击事件
    @Override
    public void onItemClick(int position) {
        // Only orders in the NOT_USED state open details; taps on other orders do nothing. The
        // fields are copied into a RedeemDetail and passed as its JSON string in the "redeem"
        // extra.
        if (orders.get(position).getState() == CodeEnums.OrderStatus.NOT_USED.getCode()) {
            RedeemDetail detail = new RedeemDetail();
            detail.setChangeCode(orders.get(position).getChangeCode());
            detail.setOrderNum(orders.get(position).getOrderNum());
            detail.setTime(orders.get(position).getTime());
            detail.setItemPrice(orders.get(position).getItemPrice());
            detail.setNum(orders.get(position).getNum());
            detail.setStatus(orders.get(position).getState());
            detail.setItemImg(orders.get(position).getItemImg());
            Intent intent = new Intent(this, CommodityDetailsActivity.class);
            intent.putExtra("redeem", detail.toJsonString());
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(int position) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消请求
        OkGo.getInstance().cancelTag(RedeemOrdersActivity.this);
    }

    private class OrderListCallback extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject params) {
            params.addProperty("page", currentPage);
            params.addProperty("size", pageSize);
            return buildRequest(ApiUrls.changeOrderListUrl, RedeemOrdersActivity.this, params);
        }

        @Override
        public void onDataReceived(String data) {
            // 关闭刷新动画
            refreshLayout.setRefreshing(false);
            // Both the refresh and the load-more indicators are stopped, whichever action started
            // the request.
            orderList.setLoadingMore(false);
            JsonObject obj = JsonUtils.parseJsonObject(data);
            JsonArray array = obj.get("list").getAsJsonArray();
            // An empty page adds nothing, but still updates totalPages and the footer below.
            if (array.size() > 0) {
                for (JsonElement jo : array) {
                    orders.add(RedeemOrder.parseFromJson(jo.getAsJsonObject().toString()));
                }
            }
            orderAdapter.setOrders(orders);
            orderList.notifyDataChanged();

            // The response must contain list and totalPage fields; a missing field throws in this
            // method.
            totalPages = obj.get("totalPage").getAsInt();
            // Example: page 2 of 3 gives true and page 3 of 3 gives false, hiding the footer's
            // more state.
            loadMoreFooter.setHasMore(currentPage < totalPages);
        }

        @Override
        public void onFailure(int code, String message) {
            refreshLayout.setRefreshing(false);
            orderList.setLoadingMore(false);
            // A failed load-more rolls the page back, so the next scroll retries the same page.
            // Page 1 is never decremented, so it never drops below 1.
            if (currentPage > 1) {
                currentPage--;
            }

            ToastUtils.show(message);
        }
    }

}

/*
 * Shows the user's gold records as a paged list with pull-to-refresh and load-more. The first page
 * is requested from initListeners. onRefresh restarts at page 1 with an empty list, and onLoadMore
 * steps one page forward while pages remain. RecordsCallback reads the shared currentPage and
 * pageSize when it builds each request, appends the returned rows to records and stores the
 * server's page count in totalPage.
 */
package com.renvalor.gjdj.activity;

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
import com.renvalor.gjdj.betting.GoldRecordAdapter;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.bean.GoldRecord;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.Logger;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.LoadMoreView;
import com.renvalor.gjdj.views.TopBar;

import java.util.ArrayList;
import java.util.List;

public class AccountDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseRecycleView.OnLoadMoreListener {

    private final String TAG = "AccountDetailActivity";

    private TopBar topBar;
    private SwipeRefreshLayout refreshLayout;
    private BaseRecycleView recordList;
    private GoldRecordAdapter adapter;
    private LoadMoreView footerView;

    /**
     * Holds the rows of every page loaded so far; a refresh replaces it with a new list, and each
     * response appends to it.
     */
    private List<GoldRecord> records = new ArrayList<>();
    /**
     * Starts at 1 so load-more does nothing until the first response reports the real page count.
     */
    private int totalPage = 1;
    /**
     * One-based page number sent with the next request.
     */
    private int currentPage = 1;
    private int pageSize = 10;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_account_details);
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findView(R.id.topbar);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        recordList = (BaseRecycleView) findView(R.id.record_list);

        footerView = new LoadMoreView(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        topBar.setAttachActiviy(this);
        refreshLayout.setOnRefreshListener(this);

        adapter = new GoldRecordAdapter(this);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordList.addFooterView(footerView);
        recordList.setAdapter(adapter);
        recordList.setLoadMoreListener(this);

        sendRequestWithLoading(new RecordsCallback());
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
    }

    @Override
    public void onRefresh() {
        // The rows of page 1 arrive in onDataReceived and are added to this new list.
        records = new ArrayList<>();
        currentPage = 1;
        sendRequest(new RecordsCallback(), false);
    }

    @Override
    public void onLoadMore() {
        // Example: with totalPage 3 and currentPage 3 the call returns and no request is sent.
        if (currentPage >= totalPage) {
            return;
        }
        currentPage++;
        sendRequest(new RecordsCallback(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // OkGo drops requests tagged with this activity, so no callback reaches the views of a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

    private class RecordsCallback extends BaseHttpWork {
        @Override
        public Request createRequest(JsonObject paramsJson) {
            // Read when the request is built, which is why onRefresh and onLoadMore change
            // currentPage before sending.
            paramsJson.addProperty("page", currentPage);
            paramsJson.addProperty("size", pageSize);
            return buildRequest(ApiUrls.goldRecordListUrl, AccountDetailActivity.this, paramsJson);
        }

        @Override
        public void onDataReceived(String json) {
            Logger.log(TAG, json);
            // Both indicators are stopped whichever gesture started the request.
            refreshLayout.setRefreshing(false);
            recordList.setLoadingMore(false);
            JsonObject jsonObject = JsonUtils.parseJsonObject(json);
            // The response must hold a list array and a totalPage number.
            JsonArray array = jsonObject.get("list").getAsJsonArray();
            // The whole list is handed over even when the page is empty, so a refresh that
            // returns no rows clears the old ones.
            if (array.size() > 0){
                for (JsonElement element : array) {
                    records.add(GoldRecord.parseFromJson(element.getAsJsonObject().toString()));
                }
            }
            adapter.setData(records);
            recordList.notifyDataChanged();
            totalPage = jsonObject.get("totalPage").getAsInt();
            // Example: after page 3 of 3 arrives, 3 < 3 is false and the footer shows no more
            // rows.
            footerView.setHasMore(currentPage < totalPage);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            refreshLayout.setRefreshing(false);
            recordList.setLoadingMore(false);
            // A failed load-more is asked for again next time.
            if (currentPage > 1) {
                currentPage--;
            }
            ToastUtils.show(errorMessage);
        }
    }

}

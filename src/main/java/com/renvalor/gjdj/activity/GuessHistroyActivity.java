/*
 * Paged list of the user's bet orders, requested ten at a time by page number. The first page
 * loads in initListeners; pull-to-refresh discards the orders and starts again at page 1, and
 * reaching the list end asks for the next page while pages remain. Each response appends its
 * parsed orders to the shared list, passes the whole list to the adapter, stores totalPage and
 * updates the footer's has-more flag. The empty-state layout is shown whenever the adapter holds
 * no items, after both success and failure.
 */
package com.renvalor.gjdj.activity;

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
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.betting.GuessHistoryAdapter;
import com.renvalor.gjdj.bean.BetOrder;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.LoadMoreView;
import com.renvalor.gjdj.views.TopBar;

import java.util.ArrayList;
import java.util.List;

public class GuessHistroyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseRecycleView.OnLoadMoreListener {

	private TopBar topBar;
	private SwipeRefreshLayout refreshLayout;
	private BaseRecycleView historyList;
	private GuessHistoryAdapter historyAdapter;
	private LoadMoreView footer;
	private LinearLayout emptyLayout;
	/**
	 * Starting at 1 makes onLoadMore a no-op until a response reports more pages.
	 */
	private int totalPage = 1;
	private List<BetOrder> orders = new ArrayList<BetOrder>();
	private int currentPage = 1;
	private int pageSize = 10;
	@Override
	protected void initParams() {
		setContentView(R.layout.activity_guess_histroy);
	}

	@Override
	protected void initViews() {
		topBar = (TopBar) findView(R.id.topbar);
		refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
		historyList = (BaseRecycleView) findView(R.id.histroy_list);
		emptyLayout = (LinearLayout) findView(R.id.no_content_layout);
		
		footer = new LoadMoreView(this);
	}

	@Override
	protected void initListeners() {
		topBar.setAttachActiviy(this);
		refreshLayout.setOnRefreshListener(this);
		
		historyAdapter = new GuessHistoryAdapter(this);
		historyList.setLayoutManager(new LinearLayoutManager(this));
		historyList.addFooterView(footer);
		historyList.setAdapter(historyAdapter);
		historyList.setLoadMoreListener(this);
		
		sendRequest(new HistoryCallback(), false);
	}

	@Override
	protected void onViewClick(View v) {
		
	}

	@Override
	public void onRefresh() {
		// The adapter receives this new list only when the next response calls setData.
		orders = new ArrayList<BetOrder>();
		currentPage = 1;
		sendRequest(new HistoryCallback(), false);
	}

	@Override
	public void onLoadMore() {
		// For example, with currentPage 3 and totalPage 3 no request is sent.
		if (currentPage >= totalPage) {
			return;
		}
		currentPage ++;
		sendRequest(new HistoryCallback(), false);
	}
	
	private class HistoryCallback extends BaseHttpWork {

		@Override
		public Request createRequest(JsonObject params) {
			params.addProperty("page", currentPage);
			params.addProperty("size", pageSize);
			return buildRequest(ApiUrls.historyBetListUrl, GuessHistroyActivity.this, params);
		}

		@Override
		public void onDataReceived(String json) {
			// Both indicators are cleared, since either a refresh or a load-more may have started
			// this request.
			refreshLayout.setRefreshing(false);
			historyList.setLoadingMore(false);
			JsonObject jsonObject = JsonUtils.parseJsonObject(json);
			JsonArray array = jsonObject.get("list").getAsJsonArray();
			if (array.size() > 0) {
				for (JsonElement element : array) {
					orders.add(BetOrder.parseFromJson(element.getAsJsonObject().toString()));
				}
			}
			// An empty page still reaches setData, so the list and the empty layout are refreshed.
			historyAdapter.setData(orders);
			historyList.notifyDataChanged();
			
			totalPage = jsonObject.get("totalPage").getAsInt();
			// The footer shows more while pages remain; for example, page 2 of 5 gives true and
			// page 5 of 5 gives false.
			footer.setHasMore(currentPage < totalPage);
			emptyLayout.setVisibility(historyAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onFailure(int errorCode, String errorMsg) {
			refreshLayout.setRefreshing(false);
			historyList.setLoadingMore(false);
			ToastUtils.show(errorMsg);
			// On failure the page counter is rolled back, so a failed load-more asks for that
			// page again on the next attempt.
			if (currentPage > 1) {
				currentPage--;
			}
			emptyLayout.setVisibility(historyAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests tagged with this activity so callbacks don't touch destroyed views.
		OkGo.getInstance().cancelTag(this);
	}
}

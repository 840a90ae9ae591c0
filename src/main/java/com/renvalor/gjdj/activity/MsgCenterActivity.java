/*
 * Shows a paged message list with pull-to-refresh and load-more. The first page is requested once
 * the listeners are set up. Reaching the footer asks for the next page while the footer reports
 * more remain, and pulling down resets the list and the page counter. Each request is built from
 * the shared page and pageSize fields. A successful response appends the parsed messages, advances
 * page and updates the footer, while a failure only stops the spinners and shows the error text.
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
import com.renvalor.gjdj.adapter.MessageAdapter;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.bean.Message;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.event.MessageLoadedEvent;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.LoadMoreView;
import com.renvalor.gjdj.views.TopBar;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,BaseRecycleView.OnLoadMoreListener {
    private TopBar topBar;
    private BaseRecycleView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private MessageAdapter adapter;
    private LoadMoreView loadMoreFooter;
    /**
     * One callback instance serves the first load, refresh and load-more, so each request reads
     * page at the moment it is built.
     */
    private MessageListCallback messageCallback = new MessageListCallback();
    /**
     * Next page to request, starting at 1; it advances only after a non-empty response.
     */
    private int page=1;
    private int pageSize=10;
    private List<Message> messages = new ArrayList<>();
    @Override
    protected void initParams() {
        setContentView(R.layout.activity_msg_center);
    }

    @Override
    protected void initViews() {
        topBar = findView(R.id.topbar);
        recyclerView = findView(R.id.msg_list);
        refreshLayout = findView(R.id.refresh_layout);
        emptyLayout = findView(R.id.no_content_layout);
        loadMoreFooter = new LoadMoreView(this);
        adapter = new MessageAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(this);
    }

    @Override
    protected void initListeners() {
        topBar.setAttachActiviy(this);
        refreshLayout.setOnRefreshListener(this);
        // The first page is requested only after the refresh listener is attached.
        sendRequest(messageCallback,false);
    }

    @Override
    protected void onViewClick(View v) {

    }
    @Override
    protected void onDestroy() {
        // cancel pending requests tagged with this activity
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // Once an empty page has marked the footer as having no more, further scrolling sends no
        // request.
        if (loadMoreFooter.getHasMore()){
            sendRequest(messageCallback, false);
        }
    }

    @Override
    public void onRefresh() {
        // restart paging from the first page
        messages = new ArrayList<>() ;
        page  = 1 ;
        sendRequest(messageCallback,false);
    }
    private class MessageListCallback extends BaseHttpWork {

        @Override
        public Request createRequest(JsonObject data) {
            // page and size are read here rather than when sendRequest is called, so a refresh
            // that reset page to 1 asks for the first page.
            data.addProperty("page", page);
            data.addProperty("size", pageSize);
            return buildRequest(ApiUrls.messageListUrl, MsgCenterActivity.this, data);
        }

        @Override
        public void onDataReceived(String results) {
            refreshLayout.setRefreshing(false);
            recyclerView.setLoadingMore(false);
            EventBusHelper.post(new MessageLoadedEvent());
            // An empty list means this is the first page after opening or refreshing, so the view
            // jumps back to the top.
            if(messages.size()<=0){
                recyclerView.scrollToPosition(0);
            }

            JsonObject object = JsonUtils.parseJsonObject(results);
            JsonArray list = object.get("list").getAsJsonArray();
            // The list is handed over even when empty, so a refresh that returns nothing clears it.
            adapter.setData(messages);
            recyclerView.notifyDataChanged();
            if(list.size()>0){
                for (JsonElement element:list){
                    messages.add(Message.parseFromJson(element.getAsJsonObject().toString()));
                }
                // For example, page 1 returning 10 items moves page to 2 and passes 10 and the
                // server's total to the footer.
                page ++ ;
                loadMoreFooter.setProgress(messages.size(),object.get("total").getAsInt());
            }else{
                // This is what makes onLoadMore stop sending requests.
                loadMoreFooter.setHasMore(false);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            refreshLayout.setRefreshing(false);
            recyclerView.setLoadingMore(false);
            ToastUtils.show(message);
        }
    }
}

package com.renvalor.gjdj.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.b.a.b_2;
import com.b.a.k.a.e;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.adapter.MessageAdapter;
import com.renvalor.gjdj.base.BaseActivity;
import com.renvalor.gjdj.base.BaseHttpCallback;
import com.renvalor.gjdj.base.EventPublisher;
import com.renvalor.gjdj.bean.Massage;
import com.renvalor.gjdj.constant.Api;
import com.renvalor.gjdj.event.MessageLoadedEvent;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.LoadMoreFooter;
import com.renvalor.gjdj.views.TopBar;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,BaseRecycleView.OnLoadMoreListener {
    private TopBar topBar;
    private BaseRecycleView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private MessageAdapter adapter;
    private LoadMoreFooter loadMoreFooter;
    private MessageListCallback messageCallback = new MessageListCallback();
    private int page=1;
    private int pageSize=10;
    private List<Massage> massages = new ArrayList<>();
    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_msg_center);
    }

    @Override
    protected void initViews() {
        topBar = findView(R.id.topbar);
        recyclerView = findView(R.id.msg_list);
        refreshLayout = findView(R.id.refresh_layout);
        emptyLayout = findView(R.id.no_content_layout);
        loadMoreFooter = new LoadMoreFooter(this);
        adapter = new MessageAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.q(loadMoreFooter);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        topBar.setAttachActiviy(this);
        refreshLayout.setOnRefreshListener(this);
        sendRequest(messageCallback,false);
    }

    @Override
    protected void onViewClick(View v) {

    }
    @Override
    protected void onDestroy() {
        // cancel pending requests tagged with this activity
        b_2.a().a(this);
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // The footer decides whether another page may be requested, which keeps a finished list
        // from loading again.
        if (loadMoreFooter.canLoadMore()){
            sendRequest(messageCallback, false);
        }
    }

    @Override
    public void onRefresh() {
        // restart paging from the first page
        massages = new ArrayList<>() ;
        page  = 1 ;
        sendRequest(messageCallback,false);
    }
    private class MessageListCallback extends BaseHttpCallback {

        @Override
        public e createRequest(JsonObject data) {
            // Reads page and pageSize at request time, so the call always asks for whatever page
            // is current when it is sent.
            data.addProperty("page", page);
            data.addProperty("size", pageSize);
            return buildRequest(Api.MESSAGE_LIST, MsgCenterActivity.this, data);
        }

        @Override
        public void onSuccess(String results) {
            refreshLayout.setRefreshing(false);
            EventPublisher.post(new MessageLoadedEvent());
            // Only an empty list (first page, or right after a refresh) scrolls back to position
            // 0; later pages keep the user's place.
            if(massages.size()<=0){
                recyclerView.e(0);
            }

            JsonObject object = JsonUtils.parse(results);
            JsonArray list = object.get("list").getAsJsonArray();
            if(list.size()>0){
                for (JsonElement element:list){
                    massages.add(Massage.parseFromJson(element.getAsJsonObject().toString()));
                }
                adapter.setData(massages);
                recyclerView.F();
                // The page number only moves forward when the server returned items, so an empty
                // reply asks for the same page again on the next load.
                page ++ ;
                // The footer compares how many items are held against the server's "total" to
                // decide whether more pages remain.
                loadMoreFooter.update(massages.size(),object.get("total").getAsInt());
            }else{
                // An empty page stops further load-more requests until a refresh starts paging
                // over.
                loadMoreFooter.setHasMore(false);
            }
        }

        @Override
        public void onError(int status, String status2) {
            // The spinner is stopped on failure too, and the page number is left as it was so the
            // same page can be retried.
            refreshLayout.setRefreshing(false);
            ToastUtils.show(status2);
        }
    }
}

/*
 * Shows the live-room list for one game in a two-column grid, with a top menu built from the video
 * entries of json/top_menu.json to switch games. VideoCallback reads the shared gameId and page
 * fields when a request is built; replies append to videos and advance page. Pull-to-refresh and
 * menu selection reset page, swap in a new list and cancel OkGo requests tagged with this fragment
 * before reloading. A tap opens LiveActivity only for rooms whose stream list is non-empty,
 * passing the room as a JSON string.
 */
package com.renvalor.gjdj.fragment;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.LiveActivity;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.base.BaseFragment;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.betting.VideoAdapter;
import com.renvalor.gjdj.bean.Video;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.HotTopbar;
import com.renvalor.gjdj.views.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseRecycleView.OnItemClickListener, BaseRecycleView.OnLoadMoreListener, HotTopbar.OnMenuItemSelectedListener {

    private HotTopbar topbar;
    private SwipeRefreshLayout refreshLayout;
    private BaseRecycleView videoList;

    private LoadMoreView loadMoreFooter;
    private Dialog loadingDialog;
    private VideoAdapter videoAdapter;
    private RoundedCornersTransformation roundedCorners;

    private JsonArray menuArray;

    /**
     * The same list object is given to the adapter, so onItemClick indexes the rooms shown; resets
     * replace it instead of clearing it.
     */
    private List<Video> videos = new ArrayList<>();
    private VideoCallback videoCallback = new VideoCallback();

    private int gameId = 1;
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void initLayout() {
        setContentLayoutId(R.layout.fragment_video);
    }

    @Override
    protected void initViews() {
        topbar = findView(R.id.topbar);
        refreshLayout = findView(R.id.refresh_layout);
        videoList = findView(R.id.video_list);
        loadMoreFooter = new LoadMoreView(getContext());
        menuArray = JsonUtils.readJsonObjectFromAsset(getBaseActivity(),"json/top_menu.json","data").get("video").getAsJsonArray();
        topbar.setMenuData(menuArray);
        // The first menu entry's id replaces the initial gameId of 1; an empty video array would
        // make get(0) throw.
        gameId = menuArray.get(0).getAsJsonObject().get("id").getAsInt();

        videoAdapter = new VideoAdapter(getContext());
        videoAdapter.setListener(this);
        // A two-column grid, with the load-more footer as its last item.
        videoList.setLayoutManager(new GridLayoutManager(getContext(),2));
        videoList.addFooterView(loadMoreFooter);
        videoList.setAdapter(videoAdapter);
        videoList.setLoadMoreListener(this);
        topbar.setTopbarMenuListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        requestData(videoCallback,false);
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    public void onItemClick(int i) {
        // Rooms whose getSteam() list is empty ignore taps.
        if(videos.get(i).getSteam().size() > 0){
            Intent intent = new Intent(getContext(), LiveActivity.class);
            // The whole room is passed to LiveActivity as a JSON string produced by toJsonString.
            intent.putExtra("video",videos.get(i).toJsonString());
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(int i) {

    }

    @Override
    public void onLoadMore() {
        requestData(videoCallback,false);
    }

    @Override
    public void onMenuItemSelected(int menuId) {
        refreshLayout.setRefreshing(true);
        page = 1;
        gameId = menuId;
        // A fresh list is assigned together with page 1, so the next response starts a new list
        // instead of appending to the old game's items; the adapter gets it at once, so the rooms
        // shown are always those a tap looks up. Replies still on their way are for the old list.
        videos = new ArrayList<>();
        videoAdapter.setVideos(videos);
        videoList.notifyDataChanged();
        OkGo.getInstance().cancelTag(this);
        requestData(videoCallback,false);
    }

    @Override
    public void onRefresh() {
        // The same reset as a menu pick, but gameId is kept, so the current game reloads from page
        // 1.
        page = 1;
        videos = new ArrayList<>();
        videoAdapter.setVideos(videos);
        videoList.notifyDataChanged();
        OkGo.getInstance().cancelTag(this);
        requestData(videoCallback,false);
    }

    private class VideoCallback extends BaseHttpWork{

        @Override
        public Request createRequest(JsonObject arg) {
            arg.addProperty("gameId",gameId);
            arg.addProperty("page",page);
            arg.addProperty("size",pageSize);
            return buildRequest(ApiUrls.liveListUrl,VideoFragment.this,arg);
        }

        @Override
        public void onDataReceived(String s) {
            refreshLayout.setRefreshing(false);
            videoList.setLoadingMore(false);
            // The grid is scrolled to the top only when this reply is filling an emptied list,
            // which happens right after a reset.
            if(videos.size() <= 0){
                videoList.scrollToPosition(0);
            }
            // Rooms are expected under body, then list, as an array; this is a different shape
            // from the news replies.
            JsonArray jsonArray = JsonUtils.parseJsonObject(s).get("body").getAsJsonObject().get("list").getAsJsonArray();
            if(jsonArray.size() > 0){
                for(JsonElement json : jsonArray){
                    videos.add(Video.parseFromJson(json.getAsJsonObject().toString()));
                }
                videoAdapter.setVideos(videos);
                videoList.notifyDataChanged();
                // page advances only after a non-empty reply; for example, page 1 with 10 rooms
                // makes the next request ask for page 2.
                page ++;
                loadMoreFooter.setHasMore(true);
            }else{
                // An empty page ends loading; page stays, so a later load-more asks for the same
                // page again.
                loadMoreFooter.setHasMore(false);
            }

        }

        @Override
        public void onFailure(int code, String err) {
            // Both spinners stop and page is left unchanged, so a retry asks for the same page.
            refreshLayout.setRefreshing(false);
            videoList.setLoadingMore(false);
            ToastUtils.show(err);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests tagged with this fragment are cancelled when the view is destroyed, so
        // their callbacks do not touch views that are gone.
        OkGo.getInstance().cancelTag(this);
    }
}

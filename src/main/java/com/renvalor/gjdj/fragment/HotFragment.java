/*
 * Shows a paged news list for one game, headed by an image banner, with a top menu that switches
 * games. initViews reads the menu from the json/top_menu.json asset and wires the header, footer
 * and listeners; initData then sends one banner request and one news request. Both callbacks read
 * the shared gameId and page fields when a request is built, so a menu pick or pull-to-refresh
 * resets those fields, swaps in a new list and cancels OkGo requests tagged with this fragment
 * before asking again. News replies append to newsItems and advance page, banner replies rebuild
 * the three banner lists, and taps open NewsDetailActivity with an item's id and title.
 */
package com.renvalor.gjdj.fragment;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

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
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.renvalor.gjdj.constant.ApiUrls;
import com.renvalor.gjdj.base.BaseFragment;
import com.renvalor.gjdj.base.BaseHttpWork;
import com.renvalor.gjdj.betting.NewsListAdapter;
import com.renvalor.gjdj.activity.NewsDetailActivity;
import com.renvalor.gjdj.bean.Banners;
import com.renvalor.gjdj.bean.News;
import com.renvalor.gjdj.util.BannerImageLoader;
import com.renvalor.gjdj.util.JsonUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.HotTopbar;
import com.renvalor.gjdj.views.LoadMoreView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseRecycleView.OnItemClickListener, BaseRecycleView.OnLoadMoreListener, HotTopbar.OnMenuItemSelectedListener {

    private HotTopbar topbar;
    private SwipeRefreshLayout refreshLayout;
    private BaseRecycleView recyclerView;

    private View bannerHeader;
    private Banner banner;

    private LoadMoreView loadMoreFooter;
    private NewsListAdapter newsAdapter;
    private JsonArray menuArray;
    /**
     * The same list object is handed to the adapter, so onItemClick indexes exactly the rows
     * shown; resets assign a new list rather than clearing this one.
     */
    private List<News> newsItems = new ArrayList<>();
    /**
     * These three lists stay index-aligned: entry i of each comes from the same Banners, so a
     * banner click index maps straight back to bannerItems.
     */
    private List<Banners> bannerItems = new ArrayList<>();
    private List<String> bannerThumbs = new ArrayList<>();
    private List<String> bannerTitles = new ArrayList<>();

    /**
     * Each callback is created once and reused for every request, so each request reads the
     * fragment's fields as they are at send time.
     */
    private NewsCallback newsCallback = new NewsCallback();
    private BannerCallback bannerCallback = new BannerCallback();
    private RoundedCornersTransformation roundedCorners;

    /**
     * Replaced in initViews by the first menu entry's id from json/top_menu.json, so 1 only holds
     * before that.
     */
    private int gameId = 1;
    /**
     * Next page to ask for, starting at 1. It grows only after a non-empty reply, so after two
     * full pages it is 3, while an empty or failed reply leaves it unchanged.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void initLayout() {
        setContentLayoutId(R.layout.fragment_hot);
    }

    @Override
    protected void initViews() {
        topbar = findView(R.id.topbar);
        refreshLayout = findView(R.id.refresh_layout);
        recyclerView = findView(R.id.news_list);
        loadMoreFooter = new LoadMoreView(getContext());
        // menuArray.get(0) below needs at least one entry in the asset's news array; with an empty
        // array it would throw.
        menuArray = JsonUtils.readJsonObjectFromAsset(getBaseActivity(),"json/top_menu.json","data").get("news").getAsJsonArray();
        topbar.setMenuData(menuArray);
        gameId = menuArray.get(0).getAsJsonObject().get("id").getAsInt();

        // The banner is inflated as its own view and added as the list header, so it scrolls away
        // with the news rows.
        bannerHeader = inflateView(R.layout.view_banner);
        banner = findView(bannerHeader,R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        banner.setBannerStyle(5);
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new BannerClickListener());

        newsAdapter = new NewsListAdapter(getContext());
        newsAdapter.setOnItemClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addHeaderView(bannerHeader);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setAdapter(newsAdapter);
        recyclerView.setLoadMoreListener(this);
        topbar.setTopbarMenuListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // The two requests are independent and either may reply first; the banner does not wait
        // for the news.
        requestData(bannerCallback,false);
        requestData(newsCallback,false);
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
    }

    @Override
    public void onMenuItemSelected(int menuId) {
        // The spinner is started here because a menu pick is not a swipe gesture; NewsCallback
        // stops it on reply or failure.
        refreshLayout.setRefreshing(true);
        page = 1;
        gameId = menuId;
        // A new list object is assigned rather than cleared, and handed to the adapter at once, so
        // the rows shown are always those a tap looks up. Replies still on their way are for the
        // old list.
        newsItems = new ArrayList<>();
        newsAdapter.setNewsList(newsItems);
        recyclerView.notifyDataChanged();
        // The cancel comes before the new requests go out, so it does not hit them.
        OkGo.getInstance().cancelTag(this);
        requestData(bannerCallback,false);
        requestData(newsCallback,false);
    }

    @Override
    public void onRefresh() {
        // The same reset as a menu pick, but gameId is kept, so the current game reloads from page
        // 1.
        page = 1;
        newsItems = new ArrayList<>();
        newsAdapter.setNewsList(newsItems);
        recyclerView.notifyDataChanged();
        OkGo.getInstance().cancelTag(this);
        requestData(bannerCallback,false);
        requestData(newsCallback,false);
    }

    @Override
    public void onLoadMore() {
        // No reset here: the request uses the current page, which the last non-empty reply already
        // advanced.
        requestData(newsCallback,false);
    }

    @Override
    public void onItemClick(int i) {
        Intent intent = new Intent(getContext(),NewsDetailActivity.class);
        // The index i is used directly on newsItems, which is the list the adapter is showing.
        intent.putExtra("id",newsItems.get(i).getId());
        intent.putExtra("title",newsItems.get(i).getTitle());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int i) {

    }

    private class NewsCallback extends BaseHttpWork{
        @Override
        public Request createRequest(JsonObject arg) {
            // gameId, page and pageSize are read when the request is built, so the values set by a
            // reset just before it are the ones sent.
            arg.addProperty("gameId",gameId);
            arg.addProperty("page",page);
            arg.addProperty("size",pageSize);
            return buildRequest(ApiUrls.newsUrl,HotFragment.this,arg);
        }

        @Override
        public void onDataReceived(String s) {
            refreshLayout.setRefreshing(false);
            recyclerView.setLoadingMore(false);
            // The list is scrolled to the top only when this reply is filling an emptied list,
            // which is the case right after a reset.
            if(newsItems.size() <= 0){
                recyclerView.scrollToPosition(0);
            }
            // The items are expected under data, then data again, as an array.
            JsonArray jsonArray = JsonUtils.parseJsonObject(s).get("data").getAsJsonObject().get("data").getAsJsonArray();
            if(jsonArray.size() > 0){
                for(JsonElement json : jsonArray){
                    newsItems.add(News.parseFromJson(json.getAsJsonObject().toString()));
                }
                newsAdapter.setNewsList(newsItems);
                recyclerView.notifyDataChanged();
                // page advances only when items arrived; for example, a page-1 reply with 10 items
                // makes the next request ask for page 2.
                page ++;
                loadMoreFooter.setHasMore(true);
            }else{
                // An empty page marks the end of the list; page is not advanced, so a later
                // load-more asks for the same page again.
                loadMoreFooter.setHasMore(false);
            }
        }

        @Override
        public void onFailure(int code, String err) {
            // Both spinners are stopped so the user can retry, and page is left as it was, so the
            // retry asks for the same page.
            refreshLayout.setRefreshing(false);
            recyclerView.setLoadingMore(false);
            ToastUtils.show(err);
        }
    }

    private class BannerCallback extends BaseHttpWork{
        @Override
        public Request createRequest(JsonObject arg) {
            arg.addProperty("gameId",gameId);
            return buildRequest(ApiUrls.brandsUrl,HotFragment.this,arg);
        }

        @Override
        public void onDataReceived(String s) {
            // New lists are built on each reply, so a refresh or menu change replaces the banners
            // instead of adding to them.
            bannerItems = new ArrayList<>();
            bannerThumbs = new ArrayList<>();
            bannerTitles = new ArrayList<>();
            JsonObject bannerObjs = JsonUtils.parseJsonObject(s).get("data").getAsJsonObject().get("data").getAsJsonObject();
            // each entry holds either a single banner or an array of banners
            for (Map.Entry<String, JsonElement> objs : bannerObjs.entrySet()){
                if(objs.getValue().isJsonObject()){
                    Banners banners = Banners.parseFromJson(objs.getValue().getAsJsonObject().toString());
                    bannerItems.add(banners);
                    bannerThumbs.add(banners.getThumb());
                    bannerTitles.add(banners.getTitle());
                }else if(objs.getValue().isJsonArray()){
                    JsonArray jsonArray = objs.getValue().getAsJsonArray();
                    for (JsonElement json : jsonArray){
                        Banners banners = Banners.parseFromJson(json.getAsJsonObject().toString());
                        bannerItems.add(banners);
                        bannerThumbs.add(banners.getThumb());
                        bannerTitles.add(banners.getTitle());
                    }
                }
            }
            // Titles and images are set before start(), which shows the new set.
            banner.setBannerTitles(bannerTitles);
            banner.setImages(bannerThumbs);
            banner.start();
        }

        @Override
        public void onFailure(int code, String err) {
            ToastUtils.show(err);
        }
    }

    private class BannerClickListener implements OnBannerListener{

        @Override
        public void OnBannerClick(int i) {
            Intent intent = new Intent(HotFragment.this.getContext(),NewsDetailActivity.class);
            // i indexes bannerItems, which holds the entries in the same order as the thumbnails
            // given to the banner.
            intent.putExtra("id",bannerItems.get(i).getId());
            intent.putExtra("title",bannerItems.get(i).getTitle());
            startActivity(intent);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests still in flight are cancelled when the view goes away, so their callbacks do
        // not run against views that no longer exist.
        OkGo.getInstance().cancelTag(this);
    }
}

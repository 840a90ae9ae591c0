/*
 * Top bar that inflates a layout with a status bar spacer and a horizontally scrolling tab list,
 * and reports the numeric id of whichever tab is tapped. setMenuData passes a Gson JsonArray to
 * the TopTabAdapter and also keeps it, so a click position can be mapped back to that item's "id"
 * field. Taps come back through onItemClick, which marks the selection, refreshes the list and
 * then calls the registered listener. On KitKat and later the spacer takes the status bar height,
 * and a fixed height of this view grows to match.
 */
package com.renvalor.gjdj.views;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordenex.hpdj.R;
import com.renvalor.gjdj.betting.TopTabAdapter;
import com.renvalor.gjdj.config.AppConfig;

/**
 * 顶部栏 带横向菜单列表
 */
public class HotTopbar extends RelativeLayout implements BaseRecycleView.OnItemClickListener {

    private TopTabAdapter menuAdapter;
    private BaseRecycleView menuList;

    private View rootView;

    private View toolbarView;
    private OnMenuItemSelectedListener menuListener;

    /**
     * onItemClick reads this by position, so it must be set through setMenuData before any tap is
     * delivered while a listener is registered.
     */
    private JsonArray menuData;

    public HotTopbar(Context context) {
        super(context);
        initView();
    }

    public HotTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HotTopbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_topbar_hot, this, true);
        toolbarView = rootView.findViewById(R.id.toolbar);
        menuList = (BaseRecycleView) rootView.findViewById(R.id.news_menu_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbarView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) AppConfig.statusBarHeight));
            // Posted so it runs once this view is attached and its parent has supplied layout
            // params; null params, or params of any other type, match neither branch and are left
            // alone.
            this.post(new Runnable() {
                @Override
                public void run() {
                    if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                        // Adds to a fixed height, so the top bar ends up as that height plus the
                        // status bar height; wrap_content and match_parent (negative constants)
                        // already hold the spacer and are left as they are.
                        if (params.height >= 0) {
                            params.height += AppConfig.statusBarHeight;
                        }
                        setLayoutParams(params);
                    } else if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                        if (params.height >= 0) {
                            params.height += AppConfig.statusBarHeight;
                        }
                        setLayoutParams(params);
                    }
                }
            });
        }

        menuAdapter = new TopTabAdapter(getContext());
        menuAdapter.setOnItemClickListener(this);
        menuList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        menuList.setAdapter(menuAdapter);
    }

    public void setMenuData(JsonArray menuData) {
        this.menuData = menuData;
        menuAdapter.setTabs(menuData);
        menuList.notifyDataChanged();
    }

    public void setTopbarMenuListener(OnMenuItemSelectedListener listener) {
        menuListener = listener;
    }

    @Override
    public void onItemClick(int position) {
        // The selection is stored before the refresh so the redrawn row shows the new highlight.
        // The listener gets the item's "id", not its position: for items with ids 7, 3 and 9,
        // tapping the second tab reports 3.
        menuAdapter.setSelectedPosition(position);
        menuList.notifyDataChanged();
        if (menuListener != null) {
            JsonObject data = menuData.get(position).getAsJsonObject();
            menuListener.onMenuItemSelected(data.get("id").getAsInt());
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(int id);
    }
}

/*
 * Builds a side drawer with an expandable menu list and a top bar as its header. A tap on a menu
 * entry or sub-entry becomes a Handler message, delivered 350 ms later, that carries the parent
 * position, the tapped item's menu id and a flag: 1 for a top-level entry, 2 for a sub-entry. On
 * delivery the message goes to HomeActivity.sendGuess. Callers supply the menu with setMenu and
 * the activity with setActivity.
 */
package com.renvalor.gjdj.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.betting.DrawerLeftAdapter;
import com.renvalor.gjdj.bean.DrawLeftMenu;
import com.renvalor.gjdj.model.IntTriple;
import com.renvalor.gjdj.views.expandlistview.ExpandListView;
import com.renvalor.gjdj.views.expandlistview.OnChildClickListener;
import com.renvalor.gjdj.views.expandlistview.OnParentClickListener;

public class DrawLeft extends RelativeLayout {

    private final String TAG = "DrawLeft";
    private View contentView;
    private DrawerLeftAdapter adapter;
    private ExpandListView listView;
    private DrawLeftMenu menu;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private HomeActivity activity;

    public DrawLeft(Context context) {
        super(context);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // If setActivity has not been called, a delivered message is dropped.
                if (activity != null) {
                    IntTriple intTriple = (IntTriple) msg.obj;
                    activity.sendGuess(intTriple.getFirst(), intTriple.getSecond(), intTriple.getThird());
                }
            }
        };
        initView();
    }

    public DrawLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (activity != null) {
                    IntTriple intTriple = (IntTriple) msg.obj;
                    activity.sendGuess(intTriple.getFirst(), intTriple.getSecond(), intTriple.getThird());
                }
            }
        };
        initView();
    }

    public DrawLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (activity != null) {
                    IntTriple intTriple = (IntTriple) msg.obj;
                    activity.sendGuess(intTriple.getFirst(), intTriple.getSecond(), intTriple.getThird());
                }
            }
        };
        initView();
    }

    /**
     * Runs last in every constructor, after the handler exists, because the click listeners post
     * to it.
     */
    private void initView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_drawer_left, this, true);
        listView = (ExpandListView) contentView.findViewById(R.id.list_view);
        adapter = new DrawerLeftAdapter(getContext());
        adapter.setSingleExpand(true);
        TopBar topBar = new TopBar(getContext(), null);
        listView.addHeaderView(topBar);
        listView.setAdapter(adapter);
        listView.setExpandDuration(300);
        listView.setAllItemCanOpen(false);
        listView.setCanClickClose(true);
        listView.setOpenAllItem(false);
        listView.setDividerHeight(0);
        listView.setDefaultOpenItemPosition(0);
        listView.setExpandInterpolator(new DecelerateInterpolator());
        listView.setOnParentItemClickListener(new OnParentClickListener() {
            @Override
            public void onParentClick(View view, int parentPosition) {
                // parentPosition indexes straight into the stored menu, so setMenu must have been
                // called before any item is clicked.
                DrawLeftMenu.MenuItemModel menuItemModel = menu.getMenus().get(parentPosition);
                // For example, tapping top-level position 1 whose menu id is 7 posts IntTriple(1,
                // 7, 1).
                handler.sendMessageDelayed(handler.obtainMessage(0, new IntTriple(parentPosition, menuItemModel.getMenuId(), 1)), 350);
            }
        });
        listView.setOnChildItemClickListener(new OnChildClickListener() {
            @Override
            public void onChildClick(View view, int parentPosition, int childPosition) {
                DrawLeftMenu.MenuItemModel menuItemModel = menu.getMenus().get(parentPosition).getSubMenu().get(childPosition);
                // The id here comes from the parent's sub-menu, and the flag 2 marks a sub-entry,
                // e.g. IntTriple(2, childId, 2).
                handler.sendMessageDelayed(handler.obtainMessage(0, new IntTriple(parentPosition, menuItemModel.getMenuId(), 2)), 350);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null token removes every queued message, so a tap made within the 350 ms delay never
        // reaches the activity once the drawer is detached.
        handler.removeCallbacksAndMessages(null);
    }

    public void setActivity(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * The same menu object feeds both the click listeners and the adapter, so positions in the
     * list match what the listeners read.
     */
    public void setMenu(DrawLeftMenu menu) {
        this.menu = menu;
        adapter.setMenu(menu);
        adapter.notifyDataSetChanged();
    }

    public void setDrawerLeftSelector(int position) {
        listView.setDefaultOpenItemPosition(position);
    }
}

package com.renvalor.gjdj.views.expandlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordenex.hpdj.R;

/**
 * ListView for an ExpandableAdapter: a tap on a parent row slides its children open or shut with
 * ExpandAnimation, and parent and child taps are passed on to the listeners. The expanded state
 * stays in the adapter; this view only holds the settings.
 */
public class ExpandListView extends ListView {

    /**
     * This stays null when the adapter is not an ExpandableAdapter; then parent taps do nothing.
     */
    private ExpandableAdapter adapter;
    private OnParentClickListener parentClickListener;
    private OnChildClickListener childClickListener;

    private long expandDuration = 300;
    private Interpolator expandInterpolator;
    /**
     * When false, opening a parent closes the one that was open.
     */
    private boolean allItemCanOpen = false;
    /**
     * When false, a tap on an open parent leaves it open.
     */
    private boolean canClickClose = true;
    /**
     * openAllItem and defaultOpenItemPosition are applied in setAdapter if set earlier. -1 means
     * no default, and openAllItem wins over the default position.
     */
    private boolean openAllItem = false;
    private int defaultOpenItemPosition = -1;

    public ExpandListView(Context context) {
        super(context);
        init();
    }

    public ExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header views; header and footer taps are not parent taps.
                int parentPosition = position - getHeaderViewsCount();
                if (adapter == null || parentPosition < 0 || parentPosition >= adapter.getParentCount()) {
                    return;
                }
                // A parent without children is not toggled, but it still becomes the chosen parent
                // and still reaches the listener.
                if (adapter.hasChildren(parentPosition)) {
                    if (!adapter.isExpanded(parentPosition)) {
                        if (!allItemCanOpen) {
                            closeOthers(parentPosition);
                        }
                        toggleItem(parentPosition);
                    } else if (canClickClose) {
                        toggleItem(parentPosition);
                    }
                }
                // This runs on every parent tap, whether or not anything was toggled.
                adapter.setExpandedParent(ExpandListView.this, parentPosition);
                if (parentClickListener != null) {
                    parentClickListener.onParentClick(view, parentPosition);
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof ExpandableAdapter) {
            this.adapter = (ExpandableAdapter) adapter;
            // Children carry their parent and child positions as tags, set by the adapter.
            this.adapter.setChildClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each clickable child needs both tags; a missing tag is null and fails on
                    // unboxing to int.
                    int parentPosition = (Integer) v.getTag(R.id.expandlistview_parent_position_tag);
                    int childPosition = (Integer) v.getTag(R.id.expandlistview_child_position_tag);
                    ExpandListView.this.adapter.setExpandedChild(ExpandListView.this, parentPosition, childPosition);
                    if (childClickListener != null) {
                        childClickListener.onChildClick(v, parentPosition, childPosition);
                    }
                }
            });
            if (openAllItem) {
                this.adapter.expandAll();
            } else if (defaultOpenItemPosition >= 0) {
                openItem(defaultOpenItemPosition);
            }
        }
    }

    /**
     * Opens or closes one parent. A row on screen slides; the state of a closing row changes
     * once it has slid shut, so the adapter does not hide it first.
     */
    private void toggleItem(final int parentPosition) {
        // This turns a parent index into a ListView child index by adding the headers and taking
        // away the first visible position. With 1 header, first visible 3 and parent 4, the child
        // index is 2. The row is null when it is off screen, and then the state flips with no
        // animation.
        View row = getChildAt(parentPosition + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row == null) {
            adapter.toggleExpand(parentPosition);
            return;
        }
        // The row layout must hold the children container under this id; if it is missing,
        // startAnimation below fails on null.
        View children = row.findViewById(R.id.expandlistview_children_layout);
        ExpandAnimation animation = new ExpandAnimation(children, expandDuration);
        if (expandInterpolator != null) {
            animation.setInterpolator(expandInterpolator);
        }
        // Opening flips the state first so the children exist while sliding open. Closing flips it
        // only at the end so they stay drawn while sliding shut.
        if (adapter.isExpanded(parentPosition)) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The state is checked again because it may have changed during the slide, for
                    // example by collapseAll, and a second flip would reopen the row.
                    if (adapter.isExpanded(parentPosition)) {
                        adapter.toggleExpand(parentPosition);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            adapter.toggleExpand(parentPosition);
        }
        children.startAnimation(animation);
    }

    /**
     * Closing goes through toggleItem, so rows on screen slide shut and rows off screen close at
     * once.
     */
    private void closeOthers(int parentPosition) {
        for (int i = 0; i < adapter.getParentCount(); i++) {
            if (i != parentPosition && adapter.isExpanded(i)) {
                toggleItem(i);
            }
        }
    }

    private void openItem(int parentPosition) {
        if (!allItemCanOpen) {
            closeOthers(parentPosition);
        }
        // Unlike a tap, this never closes the parent and never animates.
        if (adapter.hasChildren(parentPosition) && !adapter.isExpanded(parentPosition)) {
            adapter.toggleExpand(parentPosition);
        }
        adapter.setExpandedParent(this, parentPosition);
    }

    public void setOnParentItemClickListener(OnParentClickListener listener) {
        parentClickListener = listener;
    }

    public void setOnChildItemClickListener(OnChildClickListener listener) {
        childClickListener = listener;
    }

    public void setExpandDuration(long expandDuration) {
        this.expandDuration = expandDuration;
    }

    public void setExpandInterpolator(Interpolator expandInterpolator) {
        this.expandInterpolator = expandInterpolator;
    }

    public void setAllItemCanOpen(boolean allItemCanOpen) {
        this.allItemCanOpen = allItemCanOpen;
    }

    public void setCanClickClose(boolean canClickClose) {
        this.canClickClose = canClickClose;
    }

    public void setOpenAllItem(boolean openAllItem) {
        this.openAllItem = openAllItem;
        // Setting false does not collapse parents that are already open.
        if (openAllItem && adapter != null) {
            adapter.expandAll();
        }
    }

    /**
     * Opens the given parent and marks it as the chosen one; before an adapter is set it is kept
     * until then.
     */
    public void setDefaultOpenItemPosition(int position) {
        // The position is kept even when it is applied now, so a later setAdapter opens it again.
        defaultOpenItemPosition = position;
        if (adapter != null) {
            openItem(position);
        }
    }

    public void collapseAll() {
        if (adapter != null) {
            // This closes everything at once, with no animation and regardless of canClickClose.
            adapter.collapseAll();
        }
    }
}

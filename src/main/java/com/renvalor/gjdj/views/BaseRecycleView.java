package com.renvalor.gjdj.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that puts header and footer views around the adapter it is given, and asks for
 * more items when the list is scrolled to its end. The adapter keeps its own positions: header
 * rows are not counted in them.
 */
public class BaseRecycleView extends RecyclerView {
    // View types of the header and footer rows; the adapter's own types are left as they are.
    private static final int TYPE_HEADER = -2000;
    /**
     * Header i gets type -2000 + i and footer j gets -1000 + j. So there must be fewer than 1000
     * headers, and the adapter's own view types must stay outside these ranges.
     */
    private static final int TYPE_FOOTER = -1000;

    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    private WrapAdapter wrapAdapter;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore = false;

    public BaseRecycleView(Context context) {
        super(context);
    }

    public BaseRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Added before setAdapter, the view still shows, because the wrapper reads this list whenever
     * it counts rows.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyDataChanged();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The wrapper reads the header and footer lists live, so views added after this call still
        // appear. Null removes the adapter.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /**
     * Redraws every row, after the adapter's data changed.
     */
    public void notifyDataChanged() {
        // The wrapper registers no observer on the inner adapter, so notify calls made on that
        // adapter redraw nothing. This call is the way to refresh.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Set to false once a page has arrived or failed; while true the end of the list asks for no
     * further page.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * Scrolling towards the end until the last row (the footer, if any) shows asks once for more.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only a scroll with a positive dx or dy counts. While loadingMore is true no further page
        // is asked for.
        if (loadMoreListener == null || loadingMore || (dx <= 0 && dy <= 0)) {
            return;
        }
        // This cast needs a LinearLayoutManager or a subclass such as GridLayoutManager. Any other
        // layout manager throws on the first forward scroll once a listener is set.
        int lastPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // getAdapter() is the wrapper, so headers and footers are counted. With 2 headers, 10
        // items and 1 footer the count is 13, and the request fires when position 12, the footer,
        // shows.
        if (lastPosition >= getAdapter().getItemCount() - 1) {
            // The flag is set before the call, so a listener that calls setLoadingMore(false) at
            // once is asked again on the next scroll.
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Holds the user adapter and adds the header rows before and the footer rows after its items.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        private boolean isHeaderOrFooter(int position) {
            return position < headerViews.size() || position >= headerViews.size() + adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + adapter.getItemCount() + footerViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                // Each header is its own view type, so the type maps straight back to its index in
                // headerViews.
                return TYPE_HEADER + position;
            }
            position -= headerViews.size();
            if (position < adapter.getItemCount()) {
                return adapter.getItemViewType(position);
            }
            return TYPE_FOOTER + position - adapter.getItemCount();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            // Header types fill -2000 up to -1000, so this range test holds only while there are
            // fewer than 1000 headers.
            if (viewType >= TYPE_HEADER && viewType < TYPE_FOOTER) {
                view = headerViews.get(viewType - TYPE_HEADER);
            } else if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
                view = footerViews.get(viewType - TYPE_FOOTER);
            } else {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            // A view built in code has no layout params; it takes the full width of the list.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // ViewHolder is abstract, so an empty anonymous subclass wraps the header or footer
            // view.
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header and footer rows have nothing to bind. The adapter gets its own index: with 2
            // headers, wrapper position 5 is adapter position 3.
            if (!isHeaderOrFooter(position)) {
                adapter.onBindViewHolder(holder, position - headerViews.size());
            }
        }

        /**
         * In a grid the header and footer rows span every column.
         */
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // The layout manager is read when the adapter attaches, so it must be set before
            // setAdapter. This replaces any span lookup already on the manager, and every adapter
            // row gets one column.
            if (getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager manager = (GridLayoutManager) getLayoutManager();
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isHeaderOrFooter(position) ? manager.getSpanCount() : 1;
                    }
                });
            }
        }
    }

    /**
     * Holder whose row reports taps with the position the adapter stores in it on each bind.
     */
    public static class BaseViewHolder extends ViewHolder {
        /**
         * The adapter must write this in each bind; if it is never written, every tap reports 0.
         */
        public int position;

        public BaseViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(position);
                    }
                    // A long press is consumed only when there is a listener, so without one
                    // normal handling goes on.
                    return listener != null;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

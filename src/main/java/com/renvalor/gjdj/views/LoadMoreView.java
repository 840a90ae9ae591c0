/*
 * Shows either a loading row or an "all loaded" text, switching between them with a has-more flag.
 * setProgress derives that flag from a current/total pair and also hides the whole view when total
 * is zero. setTextColor applies one color to both texts.
 */
package com.renvalor.gjdj.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenex.hpdj.R;

public class LoadMoreView extends LinearLayout{
	private View rootView;
	private LinearLayout loadMoreLayout;
	private TextView loadTxt;
	private TextView alreadyAllTxt;
	
	/**
	 * Starts true before any setHasMore call. It is only a record for getHasMore; the rows'
	 * visibility changes only through setHasMore.
	 */
	private boolean hasMore = true;
	
	public LoadMoreView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context mContext) {
		// With a root and attachToRoot set to true, inflate adds the layout's views to this view
		// and returns this view, so rootView is this LinearLayout.
		rootView = LayoutInflater.from(mContext).inflate(R.layout.view_load_more, this, true);
		loadMoreLayout = (LinearLayout)rootView.findViewById(R.id.load_more_layout);
		loadTxt = (TextView)rootView.findViewById(R.id.load_txt);
		alreadyAllTxt = (TextView)rootView.findViewById(R.id.already_all_txt);
	}
	
	public void setLoadTxt(String txt) {
		loadTxt.setText(txt);
	}
	
	public void setLoadTxt(int resId) {
		loadTxt.setText(resId);
	}
	
	public void setTextColor(int color) {
		loadTxt.setTextColor(color);
		alreadyAllTxt.setTextColor(color);
	}
	
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		if (hasMore) {
			loadMoreLayout.setVisibility(View.VISIBLE);
			alreadyAllTxt.setVisibility(View.GONE);
		} else {
			loadMoreLayout.setVisibility(View.GONE);
			alreadyAllTxt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Example: current 10 and total 20 shows the loading row; 20 and 20 shows the all-loaded text.
	 * Total 0 sets has-more to false and makes the view INVISIBLE, so it still takes up its layout
	 * space.
	 */
	public void setProgress(int current, int total) {
		setHasMore(current < total);
		if (total == 0) {
			setVisibility(INVISIBLE);
		} else {
			setVisibility(VISIBLE);
		}
	}
	
	public boolean getHasMore() {
		return hasMore;
	}
	
	
	
}

/*
 * A ListView adapter whose rows each hold a parent view above a vertical container of child views,
 * both built by subclass callbacks. getView builds or reuses that row structure and tags each
 * child with its parent and child positions for the shared child click listener. It then shows or
 * collapses the child container from the set of expanded parent positions. toggleExpand, expandAll
 * and collapseAll edit that set and call notifyDataSetChanged so rows are rebound. A separate
 * single-expand mode pushes selected or unselected state to any parent or child view whose tag
 * implements ExpandStateListener.
 */
package com.renvalor.gjdj.views.expandlistview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordenex.hpdj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ExpandableAdapter extends BaseAdapter {
	
	/**
	 * Implemented by the object stored as a parent or child view's plain tag. The adapter calls
	 * setExpanded only in single-expand mode, to mark which parent or child is selected.
	 */
	public interface ExpandStateListener {
		public void setExpanded(boolean expanded);
	}

	/**
	 * Stored as the row root's tag. position is the parent index the row was last bound to, -1
	 * before the first bind; setExpandedParent and setExpandedChild match visible rows by it.
	 */
	public static class ParentViewHolder {
		LinearLayout rootLayout;
		LinearLayout headerLayout;
		View parentView;
		LinearLayout childrenLayout;
		int position = -1;
	}
	
	/**
	 * Kept as a keyed tag on the children container. childViews is in index order and can be
	 * longer than the current child count; the extra views are hidden, not removed.
	 */
	private static class ChildViewHolder {
		List<View> childViews;
	}
	
	private Context context;
	/**
	 * Parent positions whose children are shown. Only getView reads it, so changes appear after
	 * notifyDataSetChanged.
	 */
	private Set<Integer> expandedParents;
	/**
	 * The latest row view put for each position. Entries are never removed, so a recycled row can
	 * sit under several positions.
	 */
	private Map<Integer, View> viewCache;
	private View.OnClickListener childClickListener = null; 
	private int arrowId = 0;
	/**
	 * Overwritten by every getView call, so it only describes the row bound most recently.
	 */
	private ParentViewHolder holder;
	
	private boolean singleExpand = false;
	/**
	 * Selected parent for single-expand mode; -1 means none, and getView then skips the selection
	 * pass.
	 */
	private int expandedParent = -1;
	private int[] expandedPosition = new int[2]; // parent and child; -1 for no selection
	
	public ExpandableAdapter(Context ctxt) {
		context = ctxt;
		expandedParents = new HashSet<Integer>();
		viewCache = new HashMap<Integer, View>();
	}
	
	public abstract int getParentCount();
	public abstract boolean hasChildren(int parentPosition);
	public abstract int getChildCount(int parentPosition);
	public abstract View getParentView(int parentPosition, View convertView, ViewGroup parentViewGroup);
	public abstract View getChildView(int parentPosition, int childPosition, View convertView, ViewGroup parentViewGroup);
	
	/**
	 * Subclasses return a drawable resource id for each row's root; 0 leaves the background
	 * untouched.
	 */
	protected int getBackgroundRes() {
		return 0;
	}
	
	@Override
	public int getCount(){
		return getParentCount();
	}

	@Override
	public Object getItem(int position) {
		// viewCache is set in the constructor, so this returns the cached row view, or null for a
		// position never bound.
		return viewCache != null ? viewCache.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent){
		
		// Stays null only when a reused row's parent has no children, which makes the selection
		// pass below skip children.
		ChildViewHolder childHolder = null;
		if (convertView == null) {
			holder = new ParentViewHolder();	
			
			holder.rootLayout = new LinearLayout(getContext());
			AbsListView.LayoutParams rootLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			holder.rootLayout.setOrientation(LinearLayout.VERTICAL);
			holder.rootLayout.setLayoutParams(rootLayoutParams);
			
			holder.headerLayout = new LinearLayout(getContext());
			AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			holder.headerLayout.setOrientation(LinearLayout.VERTICAL);
			holder.headerLayout.setLayoutParams(headerLayoutParams);
			holder.headerLayout.setId(R.id.expandlistview_parent_layout);
			// A null convertView makes the subclass build a fresh parent view.
			holder.parentView = getParentView(position, null, holder.rootLayout);
			holder.headerLayout.addView(holder.parentView);
			
			holder.childrenLayout = new LinearLayout(getContext());
			holder.childrenLayout.setId(R.id.expandlistview_children_layout);
			AbsListView.LayoutParams childrenLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			holder.childrenLayout.setOrientation(LinearLayout.VERTICAL);
			holder.childrenLayout.setLayoutParams(childrenLayoutParams);
			if (hasChildren(position)) {
				int count = getChildCount(position);
				childHolder = new ChildViewHolder();
				childHolder.childViews = new ArrayList<View>();
				for (int i = 0; i < count; i++) {
					View childView = getChildView(position, i, null, holder.childrenLayout);
					childHolder.childViews.add(childView);
					// The position tags let a click listener find which parent and child was
					// tapped from the view alone.
					childView.setTag(R.id.expandlistview_parent_position_tag, position);
					childView.setTag(R.id.expandlistview_child_position_tag, i);
					childView.setOnClickListener(childClickListener);
					holder.childrenLayout.addView(childView);
				}
				holder.childrenLayout.setTag(R.id.expandlistview_children_layout_holder_tag, childHolder);
				holder.childrenLayout.setOnClickListener(null);
			} else {
				childHolder = new ChildViewHolder();
				childHolder.childViews = new ArrayList<View>();
				holder.childrenLayout.setTag(R.id.expandlistview_children_layout_holder_tag, childHolder);
				// The empty holder still goes on the container, so a later reuse for a parent with
				// children can append views to it.
				holder.childrenLayout.setVisibility(View.GONE);
				holder.childrenLayout.setOnClickListener(null);
			}
			
            holder.rootLayout.addView(holder.headerLayout);
            holder.rootLayout.addView(holder.childrenLayout);
            
            convertView = holder.rootLayout;
            convertView.setTag(holder);
		} else {
			holder = (ParentViewHolder) convertView.getTag();
			// The parent view is reused; the implementation must rebind it and may return a
			// different view, which replaces the stored one in the header.
			View parentView = getParentView(position, holder.parentView, holder.headerLayout);
			if (parentView != holder.parentView) {
				holder.headerLayout.removeView(holder.parentView);
				holder.headerLayout.addView(parentView);
				holder.parentView = parentView;
			}
            if (hasChildren(position)) {
            	int count = getChildCount(position);
            	childHolder = (ChildViewHolder) holder.childrenLayout.getTag(R.id.expandlistview_children_layout_holder_tag);
            	int size = childHolder.childViews.size();
            	// Child views are reused by index. Example: 5 stored and 3 needed rebinds 0–2 and
            	// hides 3–4 with their click listeners cleared. 2 stored and 4 needed rebinds 0–1
            	// and creates, adds and stores 2–3.
            	if (size > count) {
            		for(int i=0;i<size;i++) {
            			if (i >= count) {
            				childHolder.childViews.get(i).setOnClickListener(null);
            				childHolder.childViews.get(i).setVisibility(View.GONE);
            			} else {
            				childHolder.childViews.get(i).setVisibility(View.VISIBLE);
						    View childView = childHolder.childViews.get(i);
						    childView.setVisibility(View.VISIBLE);
						    childView = getChildView(position, i, childView, holder.childrenLayout);
            				childView.setTag(R.id.expandlistview_parent_position_tag, position);
							childView.setTag(R.id.expandlistview_child_position_tag, i);
							childView.setOnClickListener(childClickListener);
            			}
            		}
            	} else {
            		for(int i=0;i<count;i++) {
            			if (i >= size) {
            				View view = getChildView(position, i, null, holder.childrenLayout);
            				view.setVisibility(View.VISIBLE);
            				view.setTag(R.id.expandlistview_parent_position_tag, position);
							view.setTag(R.id.expandlistview_child_position_tag, i);
							view.setOnClickListener(childClickListener);
            				childHolder.childViews.add(view);
            				holder.childrenLayout.addView(view);
            			} else {
            				childHolder.childViews.get(i).setVisibility(View.VISIBLE);
						    View childView = childHolder.childViews.get(i);
						    childView.setVisibility(View.VISIBLE);
						    childView = getChildView(position, i, childView, holder.childrenLayout);
            				childView.setTag(R.id.expandlistview_parent_position_tag, position);
							childView.setTag(R.id.expandlistview_child_position_tag, i);
							childView.setOnClickListener(childClickListener);
            			}
            		}
            	}
            	holder.childrenLayout.setTag(R.id.expandlistview_children_layout_holder_tag, childHolder);
            	holder.childrenLayout.setVisibility(View.VISIBLE);
            } else {
            	// Child views are kept while hidden, so a later reuse for a parent with children
            	// can rebind them.
            	holder.childrenLayout.setVisibility(View.GONE);
            }
		}
		
		// Recorded here so setExpandedParent and setExpandedChild can match visible rows to
		// positions.
		holder.position = position;
		holder.headerLayout.setTag(R.id.expandlistview_parent_position_tag, position);
		
		// The parent listener hears whether this row is the selected parent. Children get true
		// only at expandedPosition[1] inside that child's parent row; otherwise all get false,
		// including hidden extra views.
		if (singleExpand && expandedParent >= 0) {
			if (holder.parentView.getTag() instanceof ExpandStateListener) {
				ExpandStateListener el = (ExpandStateListener) holder.parentView.getTag();
				if (position == expandedParent) {
					el.setExpanded(true);
				} else {
					el.setExpanded(false);
				}
			}
			if (childHolder != null) {
				if (expandedPosition[0] == position) {
					int childPositionExpand = expandedPosition[1];
					for(int i=0;i<childHolder.childViews.size();i++) {
						if (childHolder.childViews.get(i).getTag() instanceof ExpandStateListener) {
							ExpandStateListener el = (ExpandStateListener) childHolder.childViews.get(i).getTag();
							if (childPositionExpand == i) {
								el.setExpanded(true);
							} else {
								el.setExpanded(false);
							}
						}
					}
				} else {
					for(int i=0;i<childHolder.childViews.size();i++) {
						if (childHolder.childViews.get(i).getTag() instanceof ExpandStateListener) {
							((ExpandStateListener) childHolder.childViews.get(i).getTag()).setExpanded(false);
						}
					}
				}
			}
		}
		
		// Measures the children at screen width minus 10dp, with unbounded height, to get their
		// full height for the collapsed margin. Example: 1080px at density 3 gives 1050px.
		int widthSpec = View.MeasureSpec.makeMeasureSpec((int)(getContext().getResources().getDisplayMetrics().widthPixels - 10 * getContext().getResources().getDisplayMetrics().density), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.childrenLayout.measure(widthSpec, heightSpec);
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.childrenLayout.getLayoutParams();
		// Expanded rows get margin 0. Collapsed rows get minus the measured height and GONE, which
		// is the state ExpandAnimation opens from back to 0.
		if (expandedParents.contains(position)) {
			layoutParams.bottomMargin = 0;
			holder.childrenLayout.setVisibility(View.VISIBLE);
		}
		else {
			layoutParams.bottomMargin = -holder.childrenLayout.getMeasuredHeight();
			holder.childrenLayout.setVisibility(View.GONE);
		}
		
		// updateArrow looks up arrowId in the row, so it runs only once an arrow id has been set.
		if(arrowId!=0){
			updateArrow(convertView, position);
		}
		
		if (getBackgroundRes() != 0) {
			holder.rootLayout.setBackgroundResource(getBackgroundRes());
		}
		
		viewCache.put(position, convertView);
		
		return convertView;
	}
	
	public void setSingleExpand(boolean singleExpand) {
		this.singleExpand = singleExpand;
	}
	
	/**
	 * Selects a parent and clears any child selection. Outside single-expand mode only the fields
	 * change, and getView applies them on rebind. The loop runs to getCount, but getChildAt
	 * returns null past the attached rows, hence the null check.
	 */
	public void setExpandedParent(ListView listview, int position) {
		expandedParent = position;
		expandedPosition[0] = -1;
		expandedPosition[1] = -1;
		if (singleExpand) {
			for (int i=0; i<listview.getCount(); i++) {
				View view = listview.getChildAt(i);
				if (view != null) {
					ParentViewHolder holder = (ParentViewHolder) view.getTag();
					if (holder != null) {
						if (holder.parentView.getTag() instanceof ExpandStateListener) {
							ExpandStateListener el = (ExpandStateListener) holder.parentView.getTag();
							if (holder.position == position) {
								el.setExpanded(true);
							} else {
								el.setExpanded(false);
							}
						}
						// Every visible child is cleared, because a parent selection replaces any
						// child selection.
						for (int j=0; j<holder.childrenLayout.getChildCount(); j++) {
							if (holder.childrenLayout.getChildAt(j).getTag() instanceof ExpandStateListener) {
								((ExpandStateListener) holder.childrenLayout.getChildAt(j).getTag()).setExpanded(false);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Selects one child and makes its parent the selected parent. Only child listeners are updated
	 * here; parent views pick up the new state when getView rebinds them.
	 */
	public void setExpandedChild(ListView listview, int parent, int position) {
		expandedParent = parent;
		expandedPosition[0] = parent;
		expandedPosition[1] = position;
		if (singleExpand) {
			for (int i=0; i<listview.getCount(); i++) {
				View view = listview.getChildAt(i);
				if (view != null) {
					ParentViewHolder holder = (ParentViewHolder) view.getTag();
					if (holder != null) {
						if (holder.position == parent) {
							for (int j=0; j<holder.childrenLayout.getChildCount(); j++) {
								if (holder.childrenLayout.getChildAt(j).getTag() instanceof ExpandStateListener) {
									ExpandStateListener el = (ExpandStateListener) holder.childrenLayout.getChildAt(j).getTag();
									if (position == j) {
										el.setExpanded(true);
									} else {
										el.setExpanded(false);
									}
								}
							}
						} else {
							for (int j=0; j<holder.childrenLayout.getChildCount(); j++) {
								if (holder.childrenLayout.getChildAt(j).getTag() instanceof ExpandStateListener) {
									((ExpandStateListener) holder.childrenLayout.getChildAt(j).getTag()).setExpanded(false);
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Rotates the row's arrow to 90 degrees when expanded and 0 when collapsed; rows without
	 * children are left alone.
	 */
	private void updateArrow(View view,int position){
		if (!hasChildren(position)) {
			return;
		}
		if(isExpanded(position)) {
			ViewCompat.setRotation(view.findViewById(arrowId), (float) 90.0);
		}
		else {
			ViewCompat.setRotation(view.findViewById(arrowId), (float) 0.0);
		}
	}
	
	public Context getContext(){
		return context;
	}
	
	public boolean isExpanded(int position){
		return expandedParents.contains(position);
	}
	
	public void setChildClickListener(View.OnClickListener onClickListener) {
		childClickListener = onClickListener;
	}
	
	public void setArrowId(int arrowId){
		this.arrowId = arrowId;
	}
	
	/**
	 * Adds only parents that have children, then rebinds all rows.
	 */
	public void expandAll() {
		for(int i=0;i<getParentCount();i++){
			if (hasChildren(i) && !expandedParents.contains(i)) {
				expandedParents.add(i);
			}
		}
		notifyDataSetChanged();
	}
	
	public void collapseAll(){
		expandedParents.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Flips one position without checking hasChildren, unlike expandAll.
	 */
	public void toggleExpand(int index) {
		if(!expandedParents.contains(index))
			expandedParents.add(index);
		else
			expandedParents.remove(index);
		notifyDataSetChanged();
	}
	
	/**
	 * Flips two positions one after the other. Example: fir = sec = 3 while collapsed adds 3 and
	 * then removes it, so nothing changes.
	 */
	public void toggleExpandBoth(int fir,int sec){
		if(!expandedParents.contains(fir))
			expandedParents.add(fir);
		else
			expandedParents.remove(fir);
		
		if(!expandedParents.contains(sec))
			expandedParents.add(sec);
		else
			expandedParents.remove(sec);
		notifyDataSetChanged();
	}

}

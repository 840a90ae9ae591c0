/*
 * Callback that receives a clicked child view with its parent and child indexes.
 */
package com.renvalor.gjdj.views.expandlistview;

import android.view.View;

public interface OnChildClickListener {
	public void onChildClick(View view, int parentPosition, int childPosition);
}

/*
 * Callback that receives a clicked parent view with its parent index.
 */
package com.renvalor.gjdj.views.expandlistview;

import android.view.View;

public interface OnParentClickListener {
	public void onParentClick(View view, int parentPosition);
}

/*
 * Slides a LinearLayout child open or shut by moving its bottom margin between zero and minus its
 * height. The direction is fixed at construction. A zero margin means the view is showing; it
 * collapses to minus its height and is then set GONE. Any other margin animates toward zero. The
 * view is made VISIBLE at once, so an opening slide can be drawn.
 */
package com.renvalor.gjdj.views.expandlistview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {
	
	private boolean hideOnEnd = false;
	private boolean finished = false;
	private int startMargin;
	private int endMargin;
	private LinearLayout.LayoutParams layoutParams;
	private View targetView;

	public ExpandAnimation(View targetView, int duration) {
		setDuration(duration);
		this.targetView = targetView;
		// The target's layout params must be LinearLayout.LayoutParams, or this cast throws
		// ClassCastException.
		this.layoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();
		this.hideOnEnd = (this.layoutParams.bottomMargin == 0);
		this.startMargin = this.layoutParams.bottomMargin;
		targetView.setVisibility(View.VISIBLE);
		// Example: with height 120, a margin of 0 gives an end of -120 (collapse), and a margin of
		// -120 gives an end of 0 (expand). The height is read now, so a view not yet laid out
		// reports 0 and a collapse has no distance to move.
		endMargin = (startMargin == 0) ? 0 - targetView.getHeight() : 0;
	}
	
	public ExpandAnimation(View targetView, long duration) {
		setDuration(duration);
		this.targetView = targetView;
		this.layoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();
		this.hideOnEnd = (this.layoutParams.bottomMargin == 0);
		this.startMargin = this.layoutParams.bottomMargin;
		targetView.setVisibility(View.VISIBLE);
		endMargin = (startMargin == 0) ? 0 - targetView.getHeight() : 0;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Example: start 0, end -120 and time 0.5 give a margin of -60. The finished flag makes
		// the final margin and the GONE step run once, even if this is called again at time 1.0.
		if (interpolatedTime < 1.0f) {
			layoutParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
			targetView.requestLayout();
		} else if (!finished) {
			layoutParams.bottomMargin = endMargin;
			targetView.requestLayout();
			if (hideOnEnd) {
				targetView.setVisibility(View.GONE);
			}
			finished = true;
		}
	}
	
}

/*
 * A swipe refresh layout that decides whether a pull may start by checking a set of child views
 * found by id, instead of a single target.
 */
package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** A SwipeRefreshLayout whose pull starts when any of the given children is scrolled to its top. */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
	public View[] swipeableChildren;

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeableChildren(int... ids) {
		// findViewById only finds inflated children, so call this after the layout is built; an id
		// that is not found leaves null, which canChildScrollUp skips.
		swipeableChildren = new View[ids.length];
		for (int i = 0; i < ids.length; i++)
			swipeableChildren[i] = findViewById(ids[i]);
	}

	@Override
	public boolean canChildScrollUp() {
		if (swipeableChildren == null)
			return super.canChildScrollUp();
		// A shown child at its top lets the pull through; hidden children do not count.
		for (View child : swipeableChildren)
			if (child != null && child.isShown() && !child.canScrollVertically(-1))
				return false;
		// Also reached when no child is shown, so the pull then never starts.
		return true;
	}
}

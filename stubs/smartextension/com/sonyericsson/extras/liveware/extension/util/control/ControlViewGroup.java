/*
 * Stand-in for the smartwatch extension library's ControlViewGroup: the views of a parsed layout,
 * by id.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.util.SparseArray;

public class ControlViewGroup {
	private final SparseArray<ControlView> mViews = new SparseArray<ControlView>();

	public void addView(ControlView view) {
		mViews.put(view.getId(), view);
	}

	public ControlView findViewById(int id) {
		return mViews.get(id);
	}

	/** Runs the click listener of the view with that id; an id it does not hold is ignored. */
	public void onClick(int id) {
		ControlView view = mViews.get(id);
		if (view != null) {
			view.onClick();
		}
	}
}

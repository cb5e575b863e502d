/*
 * Stand-in for the smartwatch extension library's ControlObjectClickEvent: a click on one view of
 * the layout shown on the watch.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlObjectClickEvent {
	private final int mLayoutReference;

	public ControlObjectClickEvent(int layoutReference) {
		mLayoutReference = layoutReference;
	}

	public int getLayoutReference() {
		return mLayoutReference;
	}
}

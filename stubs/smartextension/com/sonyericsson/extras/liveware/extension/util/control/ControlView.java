/*
 * Stand-in for the smartwatch extension library's ControlView: a view of a watch layout that
 * clicks can reach.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlView {

	public interface OnClickListener {
		void onClick();
	}

	private final int mId;
	private OnClickListener mOnClickListener;

	public ControlView(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void onClick() {
		if (mOnClickListener != null) {
			mOnClickListener.onClick();
		}
	}
}

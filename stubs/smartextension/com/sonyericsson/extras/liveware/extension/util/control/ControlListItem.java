/*
 * Stand-in for the smartwatch extension library's ControlListItem: one item of a list or gallery
 * on the watch, with the data for the views of its item layout.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.os.Bundle;

public class ControlListItem {
	public int layoutReference;
	public int dataXmlLayout;
	public int listItemId;
	public int listItemPosition;
	public Bundle[] layoutData;
}

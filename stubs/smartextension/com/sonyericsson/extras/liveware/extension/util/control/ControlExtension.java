/*
 * Stand-in for the smartwatch extension library's ControlExtension, which no registry serves:
 * written from this project's callers. A control gets the host's events through its callbacks
 * (which do nothing here) and sends each screen update to the host as one broadcast.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class ControlExtension {

	/** Prefix of the actions between host and extension. */
	public static final String ACTION_PREFIX = "com.sonyericsson.extras.aef.control.";
	public static final String HOST_PERMISSION = "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION";
	public static final String EXTRA_PACKAGE_NAME = "aea_package_name";

	public static final String SHOW_LAYOUT = ACTION_PREFIX + "SHOW_LAYOUT";
	public static final String SEND_TEXT = ACTION_PREFIX + "SEND_TEXT";
	public static final String SEND_IMAGE = ACTION_PREFIX + "SEND_IMAGE";
	public static final String LIST_COUNT = ACTION_PREFIX + "LIST_COUNT";
	public static final String LIST_ITEM = ACTION_PREFIX + "LIST_ITEM";
	public static final String LIST_POSITION = ACTION_PREFIX + "LIST_POSITION";
	public static final String SHOW_MENU = ACTION_PREFIX + "SHOW_MENU";
	public static final String VIBRATE = ACTION_PREFIX + "VIBRATE";
	public static final String SCREEN_STATE = ACTION_PREFIX + "SCREEN_STATE";
	public static final String STOP_REQUEST = ACTION_PREFIX + "STOP_REQUEST";

	protected final Context mContext;
	protected final String mHostAppPackageName;

	public ControlExtension(Context context, String hostAppPackageName) {
		mContext = context;
		mHostAppPackageName = hostAppPackageName;
	}

	public void onStart() {}
	public void onResume() {}
	public void onPause() {}
	public void onStop() {}
	public void onDestroy() {}
	public void onError(int errorType) {}
	public void onKey(int action, int keyCode, long timeStamp) {}
	public void onTouch(ControlTouchEvent event) {}
	public void onSwipe(int direction) {}
	public void onObjectClick(ControlObjectClickEvent event) {}
	public void onRequestListItem(int layoutReference, int listItemPosition) {}
	public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {}
	public void onListItemSelected(ControlListItem listItem) {}
	public void onListRefreshRequest(int layoutReference) {}
	public void onMenuItemSelected(int menuItem) {}
	public void onActiveLowPowerModeChange(boolean lowPowerModeOn) {}
	public void onDoAction(int actionId, Bundle bundle) {}

	protected void showLayout(int layoutId, Bundle[] layoutData) {
		Intent intent = new Intent(SHOW_LAYOUT);
		intent.putExtra("layout", layoutId);
		intent.putExtra("layout_data", layoutData);
		sendToHostApp(intent);
	}

	protected void sendText(int layoutReference, String text) {
		Intent intent = new Intent(SEND_TEXT);
		intent.putExtra("layout_reference", layoutReference);
		intent.putExtra("text", text);
		sendToHostApp(intent);
	}

	/**
	 * The stub sends the raw resource id under resource_id. The extension library's sendImage
	 * instead turns the id into an android.resource URI, like the one ExtensionUtils.getUriString
	 * builds, and sends that URI to the host.
	 */
	protected void sendImage(int layoutReference, int resourceId) {
		Intent intent = new Intent(SEND_IMAGE);
		intent.putExtra("layout_reference", layoutReference);
		intent.putExtra("resource_id", resourceId);
		sendToHostApp(intent);
	}

	protected void sendListCount(int layoutReference, int listCount) {
		Intent intent = new Intent(LIST_COUNT);
		intent.putExtra("layout_reference", layoutReference);
		intent.putExtra("count", listCount);
		sendToHostApp(intent);
	}

	protected void sendListItem(ControlListItem listItem) {
		Intent intent = new Intent(LIST_ITEM);
		intent.putExtra("layout_reference", listItem.layoutReference);
		intent.putExtra("data_xml_layout", listItem.dataXmlLayout);
		intent.putExtra("list_item_id", listItem.listItemId);
		intent.putExtra("position", listItem.listItemPosition);
		intent.putExtra("layout_data", listItem.layoutData);
		sendToHostApp(intent);
	}

	protected void sendListPosition(int layoutReference, int position) {
		Intent intent = new Intent(LIST_POSITION);
		intent.putExtra("layout_reference", layoutReference);
		intent.putExtra("position", position);
		sendToHostApp(intent);
	}

	protected void showMenu(Bundle[] menuItems) {
		Intent intent = new Intent(SHOW_MENU);
		intent.putExtra("menu_items", menuItems);
		sendToHostApp(intent);
	}

	protected void startVibrator(int onDuration, int offDuration, int repeats) {
		Intent intent = new Intent(VIBRATE);
		intent.putExtra("on_duration", onDuration);
		intent.putExtra("off_duration", offDuration);
		intent.putExtra("repeats", repeats);
		sendToHostApp(intent);
	}

	protected void setScreenState(int state) {
		Intent intent = new Intent(SCREEN_STATE);
		intent.putExtra("screen_state", state);
		sendToHostApp(intent);
	}

	protected void stopRequest() {
		sendToHostApp(new Intent(STOP_REQUEST));
	}

	/** The views of the layout that have an id, so that clicks on them reach their listeners. */
	protected ControlViewGroup parseLayout(View layout) {
		ControlViewGroup group = new ControlViewGroup();
		addViews(group, layout);
		return group;
	}

	private void addViews(ControlViewGroup group, View view) {
		if (view.getId() != View.NO_ID) {
			group.addView(new ControlView(view.getId()));
		}
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				addViews(group, viewGroup.getChildAt(i));
			}
		}
	}

	private void sendToHostApp(Intent intent) {
		intent.putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName());
		intent.setPackage(mHostAppPackageName);
		mContext.sendBroadcast(intent, HOST_PERMISSION);
	}
}

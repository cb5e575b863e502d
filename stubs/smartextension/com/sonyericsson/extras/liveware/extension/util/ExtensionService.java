/*
 * Stand-in for the smartwatch extension library's ExtensionService, which no registry serves:
 * written from this project's callers. The host's intents reach the service through
 * startService; each one is handed to the control of that host, to the registration or to the
 * notification action handler.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.HostApplicationInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionService extends Service {

	private static final String P = ControlExtension.ACTION_PREFIX;
	public static final String CONTROL_START = P + "START";
	public static final String CONTROL_RESUME = P + "RESUME";
	public static final String CONTROL_PAUSE = P + "PAUSE";
	public static final String CONTROL_STOP = P + "STOP";
	public static final String CONTROL_ERROR = P + "ERROR";
	public static final String CONTROL_KEY = P + "KEY_EVENT";
	public static final String CONTROL_TOUCH = P + "TOUCH_EVENT";
	public static final String CONTROL_SWIPE = P + "SWIPE_EVENT";
	public static final String CONTROL_OBJECT_CLICK = P + "OBJECT_CLICK_EVENT";
	public static final String CONTROL_LIST_REQUEST_ITEM = P + "LIST_REQUEST_ITEM";
	public static final String CONTROL_LIST_ITEM_CLICK = P + "LIST_ITEM_CLICK";
	public static final String CONTROL_LIST_ITEM_SELECTED = P + "LIST_ITEM_SELECTED";
	public static final String CONTROL_LIST_REFRESH_REQUEST = P + "LIST_REFRESH_REQUEST";
	public static final String CONTROL_MENU_ITEM_SELECTED = P + "MENU_ITEM_SELECTED";
	public static final String CONTROL_ACTION = P + "ACTION";
	public static final String CONTROL_POWER_SAVE_MODE = P + "ACTIVE_POWER_SAVE_MODE_STATUS_CHANGED";
	public static final String REGISTRATION_REQUEST = "com.sonyericsson.extras.liveware.aef.registration.REGISTRATION_REQUEST";
	public static final String NOTIFICATION_ACTION = "com.sonyericsson.extras.liveware.aef.notification.ACTION";
	public static final String EXTRA_HOST_PACKAGE_NAME = "host_package_name";

	private final Map<String, ControlExtension> mControls = new HashMap<String, ControlExtension>();

	protected final String mExtensionKey;

	public ExtensionService(String extensionKey) {
		mExtensionKey = extensionKey;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			String host = intent.getStringExtra(EXTRA_HOST_PACKAGE_NAME);
			if (REGISTRATION_REQUEST.equals(action)) {
				register(new HostApplicationInfo(intent));
			} else if (NOTIFICATION_ACTION.equals(action)) {
				onNotificationAction(intent.getIntExtra("action", 0), intent.getIntExtra("event_id", -1));
			} else if (CONTROL_START.equals(action)) {
				ControlExtension control = mControls.get(host);
				if (control == null) {
					control = createControlExtension(host);
					mControls.put(host, control);
				}
				control.onStart();
			} else if (mControls.containsKey(host)) {
				onControlIntent(mControls.get(host), action, intent);
			}
		}
		if (mControls.isEmpty() && !keepRunningWhenConnected()) {
			stopSelf(startId);
		}
		return START_STICKY;
	}

	private void onControlIntent(ControlExtension control, String action, Intent intent) {
		int position = intent.getIntExtra("position", -1);
		int reference = intent.getIntExtra("layout_reference", -1);
		if (CONTROL_RESUME.equals(action)) {
			control.onResume();
		} else if (CONTROL_PAUSE.equals(action)) {
			control.onPause();
		} else if (CONTROL_STOP.equals(action)) {
			control.onStop();
			control.onDestroy();
			mControls.values().remove(control);
		} else if (CONTROL_ERROR.equals(action)) {
			control.onError(intent.getIntExtra("error_code", 0));
		} else if (CONTROL_KEY.equals(action)) {
			control.onKey(intent.getIntExtra("action", 0), intent.getIntExtra("key_code", 0),
					intent.getLongExtra("timestamp", 0));
		} else if (CONTROL_TOUCH.equals(action)) {
			// The stub builds the touch event from the action extra alone. The extension library's
			// ControlTouchEvent also carries the touch's x and y position and its time stamp, so
			// none of these reach the control here.
			control.onTouch(new ControlTouchEvent(intent.getIntExtra("action", 0)));
		} else if (CONTROL_SWIPE.equals(action)) {
			control.onSwipe(intent.getIntExtra("direction", -1));
		} else if (CONTROL_OBJECT_CLICK.equals(action)) {
			control.onObjectClick(new ControlObjectClickEvent(reference));
		} else if (CONTROL_LIST_REQUEST_ITEM.equals(action)) {
			control.onRequestListItem(reference, position);
		} else if (CONTROL_LIST_ITEM_CLICK.equals(action)) {
			control.onListItemClick(listItem(reference, position), intent.getIntExtra("click_type", 0),
					intent.getIntExtra("item_layout_reference", -1));
		} else if (CONTROL_LIST_ITEM_SELECTED.equals(action)) {
			control.onListItemSelected(listItem(reference, position));
		} else if (CONTROL_LIST_REFRESH_REQUEST.equals(action)) {
			control.onListRefreshRequest(reference);
		} else if (CONTROL_MENU_ITEM_SELECTED.equals(action)) {
			control.onMenuItemSelected(intent.getIntExtra("menu_item", -1));
		} else if (CONTROL_ACTION.equals(action)) {
			control.onDoAction(intent.getIntExtra("action_id", -1), intent.getBundleExtra("action_data"));
		} else if (CONTROL_POWER_SAVE_MODE.equals(action)) {
			control.onActiveLowPowerModeChange(intent.getBooleanExtra("power_save_mode_on", false));
		}
	}

	private static ControlListItem listItem(int layoutReference, int position) {
		ControlListItem item = new ControlListItem();
		item.layoutReference = layoutReference;
		item.listItemPosition = position;
		// The stub copies the position into listItemId instead of reading the item id the host
		// sends, as the extension library does. A control whose list items have ids other than
		// their positions gets the position back in clicks and selections here.
		item.listItemId = position;
		return item;
	}

	/**
	 * Registers the extension and its notification sources in the host's provider, where the
	 * host's API versions, display and sensors fit what the extension requires.
	 */
	private void register(HostApplicationInfo host) {
		// Registration runs synchronously on the thread that delivered the intent, here the
		// service's main thread. The extension library does this work in a background task.
		RegistrationInformation info = getRegistrationInformation();
		boolean accepted = host.getNotificationApiVersion() >= info.getRequiredNotificationApiVersion()
				&& host.getWidgetApiVersion() >= info.getRequiredWidgetApiVersion()
				&& (info.getRequiredControlApiVersion() == 0 || info.isSupportedControlAvailable(this, host))
				&& (info.getRequiredSensorApiVersion() == 0 || info.isSupportedSensorAvailable(this, host));
		if (accepted) {
			try {
				getContentResolver().insert(Notification.Extension.URI, info.getExtensionRegistrationConfiguration());
				for (ContentValues source : info.getSourceRegistrationConfigurations()) {
					getContentResolver().insert(Notification.Source.URI, source);
				}
			} catch (RuntimeException e) {
				Log.e("ExtensionService", "Registration failed", e);
				accepted = false;
			}
		}
		onRegisterResult(accepted);
	}

	protected abstract RegistrationInformation getRegistrationInformation();

	public ControlExtension createControlExtension(String hostAppPackageName) {
		return null;
	}

	/** The host's action (1-3) on a notification event of this extension. */
	protected void onNotificationAction(int action, int eventId) {
	}

	public void onRegisterResult(boolean result) {
	}

	protected boolean keepRunningWhenConnected() {
		return false;
	}
}

/*
 * Stand-in for the smartwatch extension library's DeviceInfoHelper.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;

public class DeviceInfoHelper {

	public static final String SMART_WATCH_2_HOST_PACKAGE = "com.sonymobile.smartconnect.smartwatch2";

	/** True for the SmartWatch 2 host, whose screen is the 220x176 one. */
	public static boolean isSmartWatch2ApiAndScreenDetected(Context context, String hostAppPackageName) {
		return SMART_WATCH_2_HOST_PACKAGE.equals(hostAppPackageName);
	}
}

/*
 * Stand-in for the smartwatch extension library's ExtensionUtils.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;

public class ExtensionUtils {

	/** The android.resource URI of a resource of the extension, by its id. */
	public static String getUriString(Context context, int resourceId) {
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
	}
}

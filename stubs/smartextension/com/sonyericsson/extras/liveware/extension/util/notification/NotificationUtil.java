/*
 * Stand-in for the smartwatch extension library's NotificationUtil.
 */
package com.sonyericsson.extras.liveware.extension.util.notification;

import android.content.Context;
import android.database.Cursor;

import com.sonyericsson.extras.liveware.aef.notification.Notification;

public class NotificationUtil {

	/** The _id of this extension's source registered with that specific id, -1 where there is none. */
	public static long getSourceId(Context context, String extensionSpecificId) {
		Cursor cursor = context.getContentResolver().query(Notification.Source.URI, new String[] { "_id" },
				"extension_specific_id = ? AND packageName = ?",
				new String[] { extensionSpecificId, context.getPackageName() }, null);
		if (cursor == null) {
			return -1;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}

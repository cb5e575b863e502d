/*
 * Stand-in for the smartwatch host's notification API: the tables of the host's provider.
 */
package com.sonyericsson.extras.liveware.aef.notification;

import android.net.Uri;

public class Notification {

	public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.notification";
	public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	/** The registered extensions. */
	public interface Extension {
		Uri URI = Uri.withAppendedPath(BASE_URI, "extension");
	}

	/** The notification sources that the extensions register. */
	public interface Source {
		Uri URI = Uri.withAppendedPath(BASE_URI, "source");
	}

	/** The notification events shown on the watch. */
	public interface Event {
		Uri URI = Uri.withAppendedPath(BASE_URI, "event");
	}
}

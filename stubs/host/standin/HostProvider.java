/*
 * Stand-in for the SmartWatch 2 host app's content provider: the extensions and notification
 * sources that extensions register, and the notification events shown on the watch, in SQLite.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class HostProvider extends ContentProvider {

	private static final String[] SCHEMA = {
		"CREATE TABLE extension (_id INTEGER PRIMARY KEY AUTOINCREMENT, configurationActivity, configurationText,"
				+ " extensionIconUri, iconLargeUri, extension48PxIconUri, extension_key, name, notificationApiVersion,"
				+ " packageName)",
		"CREATE TABLE source (_id INTEGER PRIMARY KEY AUTOINCREMENT, enabled, iconUri1, updateTime, name,"
				+ " extension_specific_id, packageName, textToSpeech, action_1, action_2, action_3, action_icon_1,"
				+ " action_icon_2, action_icon_3)",
		"CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, readStatus, display_name, message, personal,"
				+ " profile_image_uri, publishedTime, sourceId)" };

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : SCHEMA) {
			db.execSQL(table);
		}
		return true;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	private static String table(Uri uri) {
		return uri.getLastPathSegment();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insertOrThrow(table(uri), null, values)));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

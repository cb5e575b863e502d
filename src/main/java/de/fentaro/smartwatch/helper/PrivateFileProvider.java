package de.fentaro.smartwatch.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the app that an intent names read one of this app's private files, through
 * content://de.fentaro.smartwatch.files/NAME and the read permission the intent grants.
 */
public class PrivateFileProvider extends ContentProvider {

	public static final String AUTHORITY = "de.fentaro.smartwatch.files";

	public static Uri uriFor(File file) {
		return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(file.getName()));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// only the name counts, so the file stays inside the app's files folder
		File file = new File(getContext().getFilesDir(), new File(uri.getLastPathSegment()).getName());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

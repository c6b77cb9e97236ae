package start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store, which Robolectric lacks: it takes the camera's output file when a photo
 * is asked for, and holds the gallery's pictures, whose file paths the app reads.
 */
public class DeviceMediaStore extends ContentProvider {
	private static final List<String> gallery = new ArrayList<String>();

	/** Puts a picture in the gallery; the app gets its Uri when the user picks it. */
	public static Uri addToGallery(File picture) {
		gallery.add(picture.getAbsolutePath());
		// The Uri ends in the picture's index in the gallery list: the second picture gives .../1.
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (gallery.size() - 1));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// Whatever the method, arg is taken as a file path and handed back as a file Uri under
		// EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		// Only the DATA column, holding the absolute path; a Uri not made by addToGallery throws.
		cursor.addRow(new Object[] {gallery.get(Integer.parseInt(uri.getLastPathSegment()))});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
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

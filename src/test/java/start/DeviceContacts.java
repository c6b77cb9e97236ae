package start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, which Robolectric lacks: a contact picked from them is read by the app
 * through the Uri that the picker hands back.
 */
public class DeviceContacts extends ContentProvider {
	/**
	 * Static, so contacts added by the test reach whichever instance the app queries; entries are
	 * never removed, so an index stays valid.
	 */
	private static final List<String[]> contacts = new ArrayList<String[]>();

	/** Adds a contact (a null number: one without a phone number); the picker hands back its Uri. */
	public static Uri add(String name, String number) {
		// Number first, name second, in the order of the cursor's columns below.
		contacts.add(new String[] {number, name});
		// The Uri ends in the list index: the first contact gives .../0.
		return Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "" + (contacts.size() - 1));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
		cursor.addRow(contacts.get(Integer.parseInt(uri.getLastPathSegment())));
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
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

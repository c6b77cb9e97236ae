package entity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import com.valtevex.modihyundai.R;

/**
 * The action button of a message or an offer. Types: 1 call the number in details, 2 and 4 open
 * the link in details, 3 refer a friend, 5 pay, 6 rate our service, 7 cancel a booking; 0 none.
 */
public class CallForAction implements Parcelable {

    /**
     * Type codes as in the class comment; 0 means no action.
     */
    private int type;
    private String title;
    private String details;

    public CallForAction(int type, String title, String details) {
        this.type = type;
        this.title = title;
        this.details = details;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: type, title, details.
     */
    private CallForAction(Parcel in) {
        // This order must match writeToParcel. Reading out of order shifts every later field.
        type = in.readInt();
        title = in.readString();
        details = in.readString();
    }

    public int getType() {
        return type;
    }

    /**
     * The button text.
     */
    public String getLabel() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Drawable for the button's left icon by type, 0 for none.
     */
    public int getButtonDrawableId() {
        // Types 2 and 4 to 7 share one icon. Type 0 and unknown types get none.
        switch (type) {
            case 1:
                return R.drawable.phone_icon_small;
            case 3:
                return R.drawable.raf_icon_small;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                return R.drawable.goahead;
            default:
                return 0;
        }
    }

    /**
     * Name and number of the phone contact picked through ACTION_PICK with the phone content
     * type. Returns null when the contact can't be read or has no number with digits.
     */
    public static ContactHolder getContactDetails(ContentResolver resolver, Uri contactUri) {
        if (contactUri == null)
            return null;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = resolver.query(contactUri, projection, null, null, null);
            // query gives null when the provider fails, and moveToFirst is false when the Uri has
            // no row.
            if (cursor == null || !cursor.moveToFirst())
                return null;
            // getColumnIndex gives -1 for a missing column; getString(-1) then throws, and the
            // RuntimeException handler turns that into null.
            String number = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (number == null)
                return null;
            // keep digits only: "+91 98450-12345" becomes "919845012345"
            number = number.replaceAll("[^0-9]", "");
            // A number made only of symbols, such as "+-", is empty after stripping.
            if (number.length() == 0)
                return null;
            // The holder never gets a null name; a contact without one gets "".
            if (name == null)
                name = "";
            return new ContactHolder(name, number);
        } catch (RuntimeException e) {
            // a Uri that is not a phone entry, or no permission to read contacts
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns inside the try.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Shows, and returns, the dialog telling that the picked contact has no usable number.
     */
    public static AlertDialog getContactNotFoundDialog(Context context,
                                                       String positiveLabel, DialogInterface.OnClickListener positiveListener,
                                                       String negativeLabel, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Contact not found");
        builder.setMessage("The contact you picked has no phone number. Please pick another contact.");
        builder.setPositiveButton(positiveLabel, positiveListener);
        builder.setNegativeButton(negativeLabel, negativeListener);
        // show() both builds and displays the dialog. The caller gets it back to dismiss it.
        return builder.show();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: int, then two strings.
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(details);
    }

    /**
     * Android finds this creator by the field name CREATOR when unparcelling.
     */
    public static final Parcelable.Creator<CallForAction> CREATOR = new Parcelable.Creator<CallForAction>() {
        @Override
        public CallForAction createFromParcel(Parcel in) {
            return new CallForAction(in);
        }

        @Override
        public CallForAction[] newArray(int size) {
            return new CallForAction[size];
        }
    };
}

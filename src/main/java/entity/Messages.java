package entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import myJsonData.MessagesData;

/**
 * One inbox message, as stored in the messages file: id, subject, text (the body), date
 * ("MMM dd, yyyy", shown as is), read, cfa_type, cfa_details and the optional img.
 * Negative ids are reminders made on the phone.
 */
public class Messages implements Parcelable {

    private int uid;
    private String subject;
    private String body;
    private String date;
    private boolean read;
    private String image;
    private CallForAction cfa;

    /**
     * Builds a message from one object of the messages file; missing keys give "", 0 or false.
     */
    public Messages(JSONObject msg) {
        // A missing id gives 0. Negative ids mark reminders made on the phone.
        uid = msg.optInt("id");
        subject = text(msg, "subject");
        body = text(msg, "text");
        date = text(msg, "date");
        read = msg.optBoolean("read", false);
        image = text(msg, "img");
        int cfaType = msg.optInt("cfa_type", 0);
        // The action is always built. Type 0 gets the label "", so getCFA never returns null.
        cfa = new CallForAction(cfaType, getCFALabel(cfaType), text(msg, "cfa_details"));
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Messages(Parcel in) {
        uid = in.readInt();
        subject = in.readString();
        body = in.readString();
        date = in.readString();
        // The boolean travels as an int: 1 is read, anything else is unread.
        read = in.readInt() == 1;
        image = in.readString();
        // Matches writeParcelable. The class loader lets the CallForAction creator be found.
        cfa = in.readParcelable(CallForAction.class.getClassLoader());
    }

    // a string value, "" when the key is missing or null
    private static String text(JSONObject msg, String key) {
        // isNull is true both for a missing key and for a JSON null. Neither reaches optString,
        // which can render a JSON null as the text "null".
        if (msg.isNull(key))
            return "";
        return msg.optString(key, "");
    }

    // button text of a message's call for action
    private static String getCFALabel(int type) {
        // Same type numbering as CallForAction. Unknown types give "".
        switch (type) {
            case 1:
                return "Call";
            case 2:
                return "Visit Website";
            case 3:
                return "Refer a Friend";
            case 4:
                return "Open Link";
            case 5:
                return "Pay Now";
            case 6:
                return "Rate Our Service";
            case 7:
                return "Cancel Booking";
            default:
                return "";
        }
    }

    public int getUid() {
        return uid;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * File name of the message's picture or PDF, "" when there is none.
     */
    public String getImage() {
        return image;
    }

    /**
     * Never null; type 0 when the message has no action.
     */
    public CallForAction getCFA() {
        return cfa;
    }

    /**
     * Marks this message read, here and in the messages file.
     */
    public void markAsRead(Context context) {
        // The in-memory flag is set first, so this object reads as read even while the file is
        // being updated.
        read = true;
        MessagesData.markAsRead(context, uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor. A new field goes in both places at the
        // same position.
        dest.writeInt(uid);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(date);
        dest.writeInt(read ? 1 : 0);
        dest.writeString(image);
        dest.writeParcelable(cfa, flags);
    }

    public static final Parcelable.Creator<Messages> CREATOR = new Parcelable.Creator<Messages>() {
        @Override
        public Messages createFromParcel(Parcel in) {
            return new Messages(in);
        }

        @Override
        public Messages[] newArray(int size) {
            return new Messages[size];
        }
    };
}

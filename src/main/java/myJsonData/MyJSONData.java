package myJsonData;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import utils.MyIO;

/**
 * The numbered key/value data file: app-private "my_data_&lt;n&gt;.txt" holding one JSON object
 * of string values. Also the app's date format helpers: dates are stored and sent as
 * "dd-MM-yyyy" and shown as "MMM dd, yyyy".
 */
public class MyJSONData {

    private static final String SERVER_DATE_FORMAT = "dd-MM-yyyy";
    private static final String DISPLAY_DATE_FORMAT = "MMM dd, yyyy";

    private JSONObject data;

    /**
     * Opens data file n, creating it empty when it is missing. The content is read once, here.
     */
    public MyJSONData(Context context, int fileNumber) {
        // Writing "{}" first makes dataFileExists true from now on, even before any key is set.
        if (!dataFileExists(context, fileNumber)) {
            MyIO.writeStringToFile(context, getFileName(fileNumber), "{}");
        }
        // Read only once, so later writes through editMyData or createMyData don't show in this
        // instance's fetchData.
        data = readData(context, fileNumber);
    }

    /**
     * The value stored under key, "" when there is none.
     */
    public String fetchData(String key) {
        // isNull covers both a missing key and an explicit JSON null; optString would turn a JSON
        // null into "null".
        if (data.isNull(key))
            return "";
        // Non-string values come back as text, e.g. the number 5 as "5".
        return data.optString(key, "");
    }

    public static boolean dataFileExists(Context context, int fileNumber) {
        return context.getFileStreamPath(getFileName(fileNumber)).exists();
    }

    /**
     * Sets keys[i] to values[i] in data file n and keeps its other keys; creates the file when
     * it is missing. Returns false when the file could not be written.
     */
    public static synchronized boolean editMyData(Context context, String[] keys, String[] values, int fileNumber) {
        // The read and the write happen under the class lock, so two edits to the same file
        // through these methods don't drop each other's keys.
        JSONObject stored = readData(context, fileNumber);
        return putAndWrite(context, stored, keys, values, fileNumber);
    }

    /**
     * Writes data file n anew with just these pairs. Returns false when it could not be written.
     */
    public static synchronized boolean createMyData(Context context, String[] keys, String[] values, int fileNumber) {
        // Every key not in keys is dropped.
        return putAndWrite(context, new JSONObject(), keys, values, fileNumber);
    }

    /**
     * A server date "dd-MM-yyyy" as "MMM dd, yyyy"; text that is not such a date comes back as is.
     */
    public static String formatDateServerToDisplay(String serverDate) {
        Date date = parseFileDate(serverDate);
        if (date == null)
            return serverDate;
        // Locale.ENGLISH keeps month names like "Mar" the same on every device.
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    /**
     * A date from the date picker "dd-MM-yyyy" as "MMM dd, yyyy"; text that is not such a date
     * comes back as is.
     */
    public static String formatDateDialogToDisplay(String dialogDate) {
        // The picker and the server use the same format, so this just delegates.
        return formatDateServerToDisplay(dialogDate);
    }

    /**
     * A date from the date picker "dd-MM-yyyy" in the server format "dd-MM-yyyy", zero-padded;
     * text that is not such a date comes back as is.
     */
    public static String getServerFormatFromChosen(String chosenDate) {
        Date date = parseFileDate(chosenDate);
        if (date == null)
            return chosenDate;
        // Formatting again pads single digits, e.g. "5-3-2027" becomes "05-03-2027".
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    /**
     * A stored date "dd-MM-yyyy" as a Date (midnight), or null when the text is not a real date
     * ("", "0000-00-00", "31-02-2027"...).
     */
    public static Date parseFileDate(String fileDate) {
        if (fileDate == null)
            return null;
        String text = fileDate.trim();
        SimpleDateFormat sdf = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH);
        // Non-lenient, so "31-02-2027" is rejected instead of rolling over into March.
        sdf.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        // Parsing with a position doesn't throw; a failure gives null.
        Date date = sdf.parse(text, pos);
        // the whole text must be the date, not just its start
        if (date == null || pos.getIndex() != text.length())
            return null;
        return date;
    }

    private static String getFileName(int fileNumber) {
        return "my_data_" + fileNumber + ".txt";
    }

    // the stored object, or an empty one when the file is missing or not JSON
    private static JSONObject readData(Context context, int fileNumber) {
        String text = MyIO.fileToString(context, getFileName(fileNumber));
        // Blank text covers a missing or unreadable file, since fileToString returns "" in both
        // cases.
        if (text.trim().equals(""))
            return new JSONObject();
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static boolean putAndWrite(Context context, JSONObject target, String[] keys,
                                       String[] values, int fileNumber) {
        try {
            for (int i = 0; i < keys.length; i++) {
                // keys and values pair by index, and values must be at least as long as keys. A
                // repeated key keeps its last value, e.g. {"a","a"} with {"1","2"} stores "a":"2".
                // A null value removes the key. A null key returns false and nothing is written.
                target.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            return false;
        }
        return MyIO.writeStringToFile(context, getFileName(fileNumber), target.toString());
    }
}

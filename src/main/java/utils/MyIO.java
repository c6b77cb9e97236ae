package utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text and JSON files in the app's private files folder (Context.openFileInput/openFileOutput).
 */
public class MyIO {

    private static final String CHARSET = "UTF-8";

    /**
     * Replaces the file's content. Returns false when it could not be written.
     */
    public static boolean writeStringToFile(Context context, String fileName, String content) {
        Writer writer = null;
        try {
            // MODE_PRIVATE replaces the content from the start; the old text is gone once the file
            // is opened.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // UTF-8 is used for both writing and reading, so text round-trips the same whatever
            // the device's default charset.
            writer = new OutputStreamWriter(fos, CHARSET);
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The whole file as a string; "" when the file is missing or can't be read.
     */
    public static String fileToString(Context context, String fileName) {
        // Checked first so that a missing file returns "" quietly instead of logging a
        // FileNotFoundException.
        if (!context.getFileStreamPath(fileName).exists())
            return "";
        Reader reader = null;
        StringBuilder text = new StringBuilder();
        try {
            FileInputStream fis = context.openFileInput(fileName);
            reader = new InputStreamReader(fis, CHARSET);
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error any partial text is dropped, so callers can't tell an error from an
            // empty file.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text.toString();
    }

    /**
     * Writes {key: array} as the whole file. Returns false when it could not be written.
     */
    public static boolean writeJSONArrayToFile(Context context, String fileName, JSONArray array, String key) {
        JSONObject holder = new JSONObject();
        try {
            // The key becomes the only top-level entry; anything else in the file is replaced.
            holder.put(key, array);
        } catch (JSONException e) {
            return false;
        }
        return writeStringToFile(context, fileName, holder.toString());
    }

    /**
     * Reads the array stored under key; null when the file is missing, is not JSON or has no
     * such array.
     */
    public static JSONArray readJSONArrayFromFile(Context context, String fileName, String key) {
        String text = fileToString(context, fileName);
        // Blank text covers missing and unreadable files.
        if (text.trim().equals(""))
            return null;
        try {
            // optJSONArray gives null when the key is missing or holds something other than an
            // array.
            return new JSONObject(text).optJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }
}

package myJsonData;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import entity.Messages;
import utils.MyIO;

/**
 * The inbox file: app-private "messages_data.txt" = {"messages_list": [ ... ]}, newest first.
 * Each message object has id, subject, text, date, read, cfa_type, cfa_details and maybe img.
 * The methods are synchronized, because BackgroundService appends from its own thread
 * while the screens read, mark read and delete.
 */
public class MessagesData {

    private static final String MESSAGES_DATA_FILE = "messages_data.txt";
    private static final String MESSAGES_JSON_ARRAY_KEY = "messages_list";

    /**
     * Puts the new message objects first, then the stored ones. Returns false when the file
     * could not be written.
     */
    public static synchronized boolean appendMessages(Context context, JSONArray newMessages) {
        // Reading happens inside the lock, so a delete or mark-read can't run between this read
        // and the write and be lost.
        JSONArray stored = readMessages(context);
        JSONArray all = new JSONArray();
        try {
            // New messages go first, in their own order, to keep the file newest first. Nothing is
            // merged, so an id already stored ends up twice.
            for (int i = 0; i < newMessages.length(); i++)
                all.put(newMessages.get(i));
            for (int i = 0; i < stored.length(); i++)
                all.put(stored.get(i));
        } catch (JSONException e) {
            // The file is left untouched when any entry can't be read.
            return false;
        }
        return MyIO.writeJSONArrayToFile(context, MESSAGES_DATA_FILE, all, MESSAGES_JSON_ARRAY_KEY);
    }

    /**
     * All messages in file order; an empty array when there are none. Entries that are not
     * objects are skipped.
     */
    public static synchronized Messages[] getMessagesFromFile(Context context) {
        JSONArray stored = readMessages(context);
        int count = 0;
        // Sized for every entry, then trimmed to those that are objects; e.g. 5 entries with one
        // string among them give 4 messages.
        Messages[] found = new Messages[stored.length()];
        for (int i = 0; i < stored.length(); i++) {
            JSONObject msg = stored.optJSONObject(i);
            if (msg != null)
                found[count++] = new Messages(msg);
        }
        Messages[] messages = new Messages[count];
        System.arraycopy(found, 0, messages, 0, count);
        return messages;
    }

    public static synchronized int countUnread(Context context) {
        JSONArray stored = readMessages(context);
        int unread = 0;
        for (int i = 0; i < stored.length(); i++) {
            JSONObject msg = stored.optJSONObject(i);
            // A message without a read flag counts as unread.
            if (msg != null && !msg.optBoolean("read", false))
                unread++;
        }
        return unread;
    }

    /**
     * Removes the message(s) with this id from the file.
     */
    public static synchronized boolean deleteMessage(Context context, int uid) {
        JSONArray stored = readMessages(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject msg = stored.optJSONObject(i);
            // Entries that are not objects are kept. A message without an id reads as 0, so uid 0
            // also deletes those. The file is rewritten even when nothing matched.
            if (msg == null || msg.optInt("id") != uid)
                kept.put(stored.opt(i));
        }
        return MyIO.writeJSONArrayToFile(context, MESSAGES_DATA_FILE, kept, MESSAGES_JSON_ARRAY_KEY);
    }

    /**
     * Sets read to true for the message(s) with this id in the file.
     */
    public static synchronized boolean markAsRead(Context context, int uid) {
        JSONArray stored = readMessages(context);
        try {
            for (int i = 0; i < stored.length(); i++) {
                JSONObject msg = stored.optJSONObject(i);
                // Every message with this id is marked, and the file is rewritten even when none
                // matched.
                if (msg != null && msg.optInt("id") == uid)
                    msg.put("read", true);
            }
        } catch (JSONException e) {
            return false;
        }
        return MyIO.writeJSONArrayToFile(context, MESSAGES_DATA_FILE, stored, MESSAGES_JSON_ARRAY_KEY);
    }

    // the stored array, or an empty one when the file is missing or unreadable
    private static JSONArray readMessages(Context context) {
        JSONArray stored = MyIO.readJSONArrayFromFile(context, MESSAGES_DATA_FILE, MESSAGES_JSON_ARRAY_KEY);
        // Null covers a missing file, text that is not JSON, and a missing messages_list array;
        // all of them read as an empty inbox.
        if (stored == null)
            return new JSONArray();
        return stored;
    }
}

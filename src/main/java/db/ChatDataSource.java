/*
 * Stores chat messages in the chat_list table and turns rows into ChatMessages objects. Each
 * method opens the database, runs one statement and closes it again. Messages from the server are
 * deduplicated by server_msg_id, read state is tracked per sender role through read_flag, and
 * selectForSending picks messages whose delivery_flag shows they were never sent or have sat in
 * sending too long. Two static formatters give a display format and a server format for
 * timestamps.
 */
package db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import entity.ChatMessages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatDataSource {
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private static final String TAG = null;
    /**
     * Display format: time, a line break, then day, short month name and year.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm\ndd MMM yyyy");
    /**
     * Server format, used for the current time handed to JULIANDAY in selectForSending and for
     * parsing times in getServerTimeString.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ChatDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Updates the single message with this _id and returns the number of rows changed.
     */
    public int update(int id, ContentValues new_values) {
        open();
        int number_updated = database.update("chat_list", new_values, "_id=?", new String[]{id + ""});
        close();
        return number_updated;
    }

    public long insert(ContentValues values) {
        open();
        // _id is the null-column hack, so an empty ContentValues still inserts a row; returns the
        // new row id or -1 on failure.
        long id_added = database.insert("chat_list", "_id", values);
        close();
        return id_added;
    }

    public long insertServerMessages(ContentValues values) {
        open();
        long id_added;
        // values must contain server_msg_id, since getAsInteger returns null for a missing key and
        // unboxing it to int throws.
        int serverMsgId = values.getAsInteger("server_msg_id");
        Cursor cursor = database.query("chat_list", new String[]{"server_msg_id"},
                "server_msg_id=?",
                new String[]{serverMsgId + ""}, null, null, null);
        // A returned -1 therefore means either a duplicate or a failed insert.
        if (cursor.moveToFirst()) {
            // already exists
            id_added = -1;
        } else {
            // not added yet, insert it
            id_added = database.insert("chat_list", "_id", values);
        }
        cursor.close();
        close();
        return id_added;
    }

    public ArrayList<ChatMessages> selectAll() {
        ArrayList<ChatMessages> messagesArrayList;
        open();
        Cursor cursor = database.query("chat_list", null, null, null, null, null, null);
        messagesArrayList = getMessagesFromCursor(cursor);
        cursor.close();
        close();
        return messagesArrayList;
    }

    /**
     * Returns every message where role is sender or receiver, ordered by ascending _id.
     */
    public ArrayList<ChatMessages> selectForRole(int role) {
        ArrayList<ChatMessages> messageArrayList;
        open();
        String where = "receiver=? OR sender=?";
        String[] whereArgs = {role + "", role + ""};
        Cursor cursor = database.query("chat_list", null, where, whereArgs, null, null, "_id ASC");
        messageArrayList = getMessagesFromCursor(cursor);
        cursor.close();
        database.close();
        return messageArrayList;
    }

    /**
     * Marks as read every unread message whose sender is role, the same rows getUnreadCountForRole
     * counts, so that count is 0 afterwards.
     */
    public void markAllReadForRole(int role) {
        open();
        ContentValues new_values = new ContentValues();
        new_values.put("read_flag", 1);
        String where = "sender=? AND read_flag=?";
        String[] whereArgs = {role + "", "0"};
        database.update("chat_list", new_values, where, whereArgs);
        close();
    }

    public int getUnreadCountForRole(int role) {
        int count = 0;
        open();
        String where = "sender=? AND read_flag=?";
        String[] whereArgs = {role + "", "0"};
        // COUNT yields one row aliased cnt; with three unread messages from role 2, asking for
        // role 2 returns 3.
        Cursor cursor = database.query("chat_list", new String[]{"COUNT(_id) AS cnt"}, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("cnt"));
        }
        cursor.close();
        close();
        return count;
    }

    public ArrayList<ChatMessages> selectForSending() {
        ArrayList<ChatMessages> messagesArrayList;

        Log.d(TAG, "SelectForSending!");
        open();
        String where = "delivery_flag < 0 ";
        // not sent at all, so try now.
        // Hence selected delivery_flag < 0
        where += " OR " + "(" + "delivery_flag = 0 " +
                " AND " + "stuck_in_sending" + " > " + 0.010416666666666666 + ") ";
        // stuck in sending for greater than selected time intervals (currently 15 minutes, that is (1d/96))
        String[] whereArgs = {};
        // stuck_in_sending is the age in days since sending_started_at: started at 10:00:00 and
        // now 10:20:00 gives 20/1440 ≈ 0.0139, above 1/96 ≈ 0.0104, so that message is picked
        // again.
        Cursor cursor = database.query("chat_list", new String[]{"*, JULIANDAY('" + getCurrentServerTime() + "') - JULIANDAY(sending_started_at) AS " + "stuck_in_sending"}, where, whereArgs, null, null, null);
        messagesArrayList = getMessagesFromCursor(cursor);
        Log.d(TAG, "Selected count: " + messagesArrayList.size());
        cursor.close();
        close();
        return messagesArrayList;
    }

    /**
     * Maps each row to a ChatMessages; read_flag 1 becomes true and any other value false, and an
     * empty cursor gives an empty list. Each row is also written to the debug log as name : value
     * pairs.
     */
    private ArrayList<ChatMessages> getMessagesFromCursor(Cursor cursor) {
        String rowAsString;
        ArrayList<ChatMessages> list = new ArrayList<ChatMessages>();
        ChatMessages messages;
        if (cursor.moveToFirst()) {
            do {
                messages = new ChatMessages(
                        cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("sender")),
                        cursor.getInt(cursor.getColumnIndex("receiver")),
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("message")),
                        cursor.getString(cursor.getColumnIndex("timestamp")),
                        (cursor.getInt(cursor.getColumnIndex("read_flag")) == 1),
                        cursor.getInt(cursor.getColumnIndex("delivery_flag")),
                        cursor.getString(cursor.getColumnIndex("city_name"))
                );
                list.add(messages);
                rowAsString = "";
                for (int i = 0; i < cursor.getColumnCount(); ++i) {
                    rowAsString += cursor.getColumnName(i) + " : " + cursor.getString(i) + ", ";
                }
                Log.d(TAG, "Row : " + rowAsString);
            } while (cursor.moveToNext());
        }
        return list;
    }

    public static String getCurrentTime() {
        return sdf.format(new Date());
    }

    public static String getCurrentServerTime() {
        return sdfServer.format(new Date());
    }

    /**
     * Converts a server timestamp to the display format; text that does not parse gives "".
     */
    public static String getServerTimeString(String server_time) {
        try {
            return sdf.format(sdfServer.parse(server_time));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Highest stored server_msg_id, read from the MAX aggregate; 0 is kept if the cursor has no
     * row.
     */
    public int getLargestServerMsgId() {
        int server_msg_id = 0;
        open();
        Cursor cursor = database.query("chat_list", new String[]{"MAX(server_msg_id) AS " + "largest_msg_id"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            server_msg_id = cursor.getInt(cursor.getColumnIndex("largest_msg_id"));
        }
        cursor.close();
        close();
        return server_msg_id;
    }
}

/*
 * Stores hotline numbers in hotlines_list, and per-department counters and flags in
 * hotline_helper. Most methods open the database, run one query, insert, update or delete, and
 * close it again. getAllHotlines needs the database to be open already. The two cursor-returning
 * lookups open it and leave it open so their cursor stays readable. setNumbersFromCursor turns
 * hotline rows into GroupEntity lists and hands them to StaticConfig and HotlinesFragment.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import config.ConfigInfo;
import config.StaticConfig;

import fragment.HotlinesFragment;

import java.util.ArrayList;

public class HotlinesDataSource {

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Both lists are rebuilt from scratch on each setNumbersFromCursor call, so they hold only
     * rows from the last cursor passed in.
     */
    ArrayList<ConfigInfo.Hotline.GroupEntity> hotlineSelector = new ArrayList<>();
    ArrayList<ConfigInfo.Hotline.GroupEntity> hotlineOtherSelector = new ArrayList<>();


    public HotlinesDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public long insertIntoHotlines(ContentValues insertHotline) {
        long inserted;
        open();
        // With hotline_id as the null-column hack, an empty ContentValues still inserts a row with
        // a null hotline_id. The result is the new row id, or -1 if the insert fails.
        inserted = database.insert("hotlines_list", "hotline_id", insertHotline);
        close();
        return inserted;
    }

    public long insertIntoHelperHotline(ContentValues insertHotline) {
        long inserted;
        open();
        inserted = database.insert("hotline_helper", null, insertHotline);
        close();
        return inserted;
    }

    public int deleteFromHotlines() {
        int deleted;
        open();
        deleted = database.delete("hotlines_list", null, null);
        close();
        return deleted;
    }

    public ArrayList<Integer> getFlaggedDepartmentIds(int conditionFlag) {
        String where = "helper_flag" + " =?";
        String[] whereArgs = new String[]{"" + conditionFlag};
        open();
        ArrayList<Integer> Ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows are sorted by helper_hotline_id, so the ids come back in ascending order, with
            // an id repeated if several helper rows share it. On an SQLException, the ids read so
            // far are returned.
            cursor = database.query("hotline_helper", null, where, whereArgs, null, null, "helper_hotline_id");
            if (cursor.moveToFirst()) {
                do {
                    Ids.add(cursor.getInt(cursor.getColumnIndex("helper_hotline_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException sqlError) {
            System.out.println("SQL Exception"+sqlError);
        }
        close();
        return Ids;
    }

    public Cursor getAllHotlines() {
        // open() is not called here, so the database must already be open, as getStoredChangeSet
        // arranges. Otherwise the field is still null or refers to a closed database.
        return database.query("hotlines_list", null, null, null, null, null, "hotline_id");
    }

    public Cursor getDataFromHelper() {
        open();
        // Only helper rows with a log_count above 0 are returned, ordered by helper_hotline_id.
        // close() is not called, so the returned cursor can still be read.
        return database.query("hotline_helper",null,"log_count" +" > 0 ",new String[]{},null,null,"helper_hotline_id");
    }

    public Cursor getHotlineFromId(int id) {
        open();
        String where = "hotline_id" + "=?";
        String[] whereArgs = new String[]{"" + id};
        // Returns every row with this hotline_id, sorted by label. The database is left open for
        // the returned cursor.
        return database.query("hotlines_list", null,
                where, whereArgs, null, null, "label" + " ASC");
    }

    public void setNumbersFromCursor(Cursor cursor, int show_check) {
        hotlineSelector = new ArrayList<>();
        hotlineOtherSelector = new ArrayList<>();
        ArrayList<ConfigInfo.Hotline.GroupEntity> hotlineAdvisorSelector = new ArrayList<>();
        // show_check picks the list: 1 fills hotlineSelector, 0 fills hotlineOtherSelector, and
        // any other value walks the cursor but keeps nothing. The cursor is left at its end and is
        // not closed.
        if (cursor.moveToFirst()) {
            do {
                if (show_check == 1) {
                    hotlineSelector = addToHotlineList(hotlineSelector, cursor);
                } else if (show_check == 0) {
                    hotlineOtherSelector = addToHotlineList(hotlineOtherSelector, cursor);
                }
            } while (cursor.moveToNext());
        }
        if (hotlineSelector.size() > 0) {
            // Each call with show_check 1 and at least one row appends one more list to
            // StaticConfig.masterHotlineSelector.
            StaticConfig.masterHotlineSelector.add(hotlineSelector);
            HotlinesFragment.setOtherHotlines(hotlineSelector);
        }
        if (hotlineOtherSelector.size() > 0) {
            HotlinesFragment.setOtherHotlines(hotlineOtherSelector);
        }
    }

    private ArrayList<ConfigInfo.Hotline.GroupEntity> addToHotlineList(ArrayList<ConfigInfo.Hotline.GroupEntity> hotlineSelection, Cursor cursor) {
        // Reads department_name, number, label and hotline_id from the current row, so the cursor
        // must come from hotlines_list. The list passed in is changed in place and also returned.
        hotlineSelection.add(new ConfigInfo.Hotline.GroupEntity(cursor.getString(cursor.getColumnIndex("department_name")),
                (cursor.getString(cursor.getColumnIndex("number"))),
                cursor.getString(cursor.getColumnIndex("label")),
                cursor.getInt(cursor.getColumnIndex("hotline_id"))
        ));
        return hotlineSelection;
    }

    public int getStoredChangeSet() {

        int stored_change_set = 0;
        open();

        Cursor hotlineCursor;

        hotlineCursor = getAllHotlines();

        // Only the first row in hotline_id order is read, so its change_set is the stored change
        // set. An empty table gives 0.
        if (hotlineCursor.moveToFirst()) {
            stored_change_set = hotlineCursor.getInt(hotlineCursor.getColumnIndex("change_set"));
        }
        hotlineCursor.close();

        close();

        return stored_change_set;
    }

    public Boolean updateHotlinesHelper(ContentValues values, String department_name) {
        open();
        String where = "helper_department_name" + " =?";
        String[] whereArgs = new String[]{"" + department_name};
        // Returns true when at least one helper row has this department name. Nothing is inserted
        // when no row matches.
        long rowAffected = database.update("hotline_helper", values, where, whereArgs);
        close();
        if (rowAffected > 0) {
            return true;

        } else
            return false;


    }

    public int getLogCount(String departmentName) {

        int logCount = 0;
        open();
        String where = "helper_department_name"+" =?";
        String[] whereArgs = new String[]{""+departmentName};
        Cursor hotlinehelperCursor = database.query("hotline_helper", null,where, whereArgs, null, null, null);
        // Only the first matching row is read, and an unknown department gives 0.
        if(hotlinehelperCursor.moveToFirst()){
            logCount = hotlinehelperCursor.getInt(hotlinehelperCursor.getColumnIndex("log_count"));
        }
        hotlinehelperCursor.close();
        close();
        return logCount;
    }

    public int deleteHelper() {
        int deleted;
       open();
        deleted = database.delete("hotline_helper", null, null);
        close();
        return deleted;
    }



}

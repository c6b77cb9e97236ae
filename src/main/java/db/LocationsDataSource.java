/*
 * Keeps location names in locatios_db, where each row carries flags such as loc_enquiry and
 * loc_service, an id and a change-set number. Every method opens the database, runs one statement
 * and closes it before returning, so no cursor or connection is left open.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class LocationsDataSource {

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public LocationsDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public Boolean insertLocations(ContentValues locationsValues) {
        open();
        long inserted = database.insert("locatios_db", null, locationsValues);
        close();
        // insert returns -1 on failure and a row id otherwise, so false means the row was not
        // stored.
        if (inserted > 0) {
            return true;
        } else {
            return false;
        }

    }

    public ArrayList<String> getLocation(String sourceType, int enquiry) {
        // sourceType is placed in the where clause as a column name, such as loc_service, and
        // enquiry is the value that column must equal. For example, ("loc_service", 1) returns the
        // loc_name of every row whose loc_service is 1, in table order.
        String where = sourceType + " =?";
        String[] whereArgs = new String[]{"" + enquiry};
        ArrayList<String> location = new ArrayList<>();
        open();
        Cursor locationCursor = database.query("locatios_db", null, where, whereArgs, null, null, null);
        if (locationCursor.moveToFirst()) {
            do {
                location.add(locationCursor.getString(locationCursor.getColumnIndex("loc_name")));
            } while (locationCursor.moveToNext());
        }
        locationCursor.close();
        close();
        return location;
    }

    public int getSavedLocChangedSet() {
        int savedLocChangedSet = 0;
        open();
        // No ordering is given, so the change set comes from whichever row SQLite returns first.
        // An empty table gives 0.
        Cursor locationChangedSetCursor = database.query("locatios_db", null, null, null, null, null, null);
        if (locationChangedSetCursor.moveToFirst()) {
            savedLocChangedSet = locationChangedSetCursor.getInt(locationChangedSetCursor.getColumnIndex("loc_change_set"));
        }
        locationChangedSetCursor.close();
        close();
        return savedLocChangedSet;
    }

    public long deleteLocDb(){
        long deleted;
        open();
        deleted = database.delete("locatios_db", null, null);
        close();
        return deleted;
    }


    /**
     * 0 means no location had this name or its loc_id was 0.
     */
    public int getLocationId(String locationName) {
        open();
        String where ="loc_name"+"=?";
        String[] whereArgs =new String[]{""+locationName};
         Cursor cursor=database.query("locatios_db",null,where,whereArgs,null, null, null);
        int locId = 0;
        // When several rows share a name, only the first row returned supplies the id.
        if(cursor.moveToFirst()){
          locId = cursor.getInt(cursor.getColumnIndex("loc_id"));
        }
        cursor.close();
        close();
        return locId;


    }

    /**
     * True when at least one row still has the default loc_id of 0, for example rows added by the
     * upgrade to version 36.
     */
    public boolean getLocationIdsWith0(){
        open();
        String where ="loc_id"+"=?";
        String[] whereArgs = new String[]{"0"};
        Cursor cursor=database.query("locatios_db",null,where,whereArgs,null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        close();
        return  found;

    }
}

/*
 * Stores, reads and clears service history rows for cars. Each method opens the writable database,
 * does one delete, insert or query, and closes the helper again. The exception is the query, which
 * returns its cursor with the database still open.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import config.StaticConfig;
import db.TableContract.ServiceDetailsDB;

public class ServiceHistoryDataSource {

    // Database fields
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;


    public ServiceHistoryDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public int deleteServiceHistory(){
        open();
        // A null where clause deletes every row for all cars. The returned count is the number of
        // rows removed, 0 on an empty table.
        int rowsDeleted = database.delete(ServiceDetailsDB.TABLE_SERVICE_HISTORY, null, null);
        close();
        return rowsDeleted;
    }

    public Cursor getAllServiceHistoryOfTheCarId() {
        open();
        // Rows are filtered by the car held in StaticConfig.myCar, bound as a string argument, so
        // that car must be set before this call. The caller closes the cursor and then this data
        // source.
        String[] args = {"" + StaticConfig.myCar.getCarId()};

        return database.query(ServiceDetailsDB.TABLE_SERVICE_HISTORY, null, ServiceDetailsDB.COL_SERVICE_CAR_ID + " =?", args, null, null, null);
    }

    public long insertServiceHistory(ContentValues newValues){

        open();

        long rowId = database.insert(ServiceDetailsDB.TABLE_SERVICE_HISTORY, null, newValues);
        close();

        return rowId;

    }

}

/*
 * Reads and writes rows of the service booking table, keyed by booking message id. Each method
 * opens the writable database through the helper, runs one insert, update or query, and then
 * closes the helper. The exception is getDetails, which returns a live cursor and leaves the
 * database open.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import db.TableContract.ServiceBookingDB;

public class ServiceBookingDataSource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Closing this helper also closes the handle stored in database, so every method calls open()
     * again before using it.
     */
    private DatabaseHelper dbHelper;


    public ServiceBookingDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public Boolean updateServiceDetails(ContentValues newValues, String bookingMessageId){
        open();

        String strFilter = ServiceBookingDB.COL_BOOKING_MESSAGE_ID + " =?";
        String[] strArgs = new String[] {bookingMessageId};
        // Every row carrying this booking message id gets the new values. The count is then
        // reduced to true or false, so one matching row and several look the same to the caller.
        long rowsUpdated = database.update(ServiceBookingDB.TABLE_SERVICE_BOOKING, newValues, strFilter, strArgs);
        close();

        if(rowsUpdated>0){
            return true;
        }else{
            return false;
        }

    }

    public int getCancelledFlag(String bookingMessageId){
        open();

        // Stays 0 when no booking row matches, so an unknown id reads the same as a stored flag of
        // 0.
        int cancelledFlag = 0;
        String filter = ServiceBookingDB.COL_BOOKING_MESSAGE_ID + " =?";
        String[] args = new String[] {bookingMessageId};
        String sortOrder = null;

        Cursor c = database.query(ServiceBookingDB.TABLE_SERVICE_BOOKING, null, filter, args, null, null, sortOrder);
        if(c.moveToFirst()){
            cancelledFlag = c.getInt(c.getColumnIndex(ServiceBookingDB.COL_CANCELLED_FLAG));
        }
        c.close();
        close();
        return cancelledFlag;
    }

    public long insertBookingDetails(ContentValues newValues){

        open();

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so callers must check
        // the row id.
        long rowId = database.insert(ServiceBookingDB.TABLE_SERVICE_BOOKING, null, newValues);
        close();
        return rowId;

    }

    public Cursor getDetails(String bookingMessageId) {
        open();
        String[] args = {bookingMessageId};

        // The database is left open here because closing the helper would invalidate the returned
        // cursor. The caller closes the cursor and then this data source.
        return database.query(ServiceBookingDB.TABLE_SERVICE_BOOKING, null, ServiceBookingDB.COL_BOOKING_MESSAGE_ID + " =?", args, null, null, null);
    }

}

/*
 * Saves and reads the rating given for a message in psf_table, opening and closing the database
 * around each call.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class PSFDataSource {


    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public  PSFDataSource(Context context){
        dbHelper =new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database=dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public long insertPSF(ContentValues psfDetails) {
        open();
        // Because psf_msg_id is the primary key, inserting a second rating for the same message
        // fails and returns -1 instead of replacing the first rating.
        long inserted=database.insert("psf_table",null,psfDetails);
        close();
        return  inserted;
    }

    public float getPsfRating(int psfMsgId) {
        open();
        float rating = 0 ;
        String where ="psf_msg_id"+"=?";
        String[] whereArgs = new String[]{""+psfMsgId};
        Cursor psfCursor =database.query("psf_table",null,where,whereArgs,null,null,null);
        // A missing message id gives 0, the same as a stored rating left at its default, so the
        // two cases cannot be told apart.
        if (psfCursor.moveToFirst()){
            rating = psfCursor.getFloat(psfCursor.getColumnIndex("psf_rate"));
        }
        psfCursor.close();
        close();
        return rating;
    }
}

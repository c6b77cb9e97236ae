/*
 * Reads and writes the cars_list table through DatabaseHelper and keeps the in-memory car state in
 * StaticConfig in step with it. Most methods call open(), run one insert, update, delete or query,
 * close their cursor and then call close(), so no connection is held between calls. getCarList is
 * the central loader: it fills StaticConfig.myCarList and myCarListNames and chooses
 * StaticConfig.myCar, whose id the document and photo getters then use as their key.
 * getALLCarDetails and getDetailsOfCarId instead return a live cursor with the database still
 * open, so closing is left to the caller.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import config.StaticConfig;

import entity.MyCar;

public class CarDetailsDatasource {
    /**
     * Handle from the latest open(); each method reassigns it before use, so it is only meant to
     * be used between an open() and the matching close().
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    /**
     * Only builds the helper; no database is opened until a method calls open().
     */
    public CarDetailsDatasource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Loads the car list only when the in-memory list is empty, so repeated calls reuse
     * StaticConfig.myCarList and do not reread the table; call getCarList directly to refresh
     * after a change.
     */
    public void setMyCarDetails() {
        if (StaticConfig.myCarList.size() <= 0) {
            getCarList();
        }
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on a constraint
     * violation.
     */
    public long insertCarDetails(ContentValues values) {
        open();
        long idAdded = database.insert("cars_list", null, values);
        close();
        return idAdded;
    }

    /**
     * car_id is turned into a string because selection arguments are strings; returns the number
     * of rows changed, 0 when no car has that id.
     */
    public int updateCarDetails(ContentValues values, int car_id) {
        open();
        int rowsUpdated = database.update("cars_list", values, "car_id=?",
                new String[]{car_id + ""});
        close();
        return rowsUpdated;
    }

    public int deleteCarDB() {
        open();
        // A null where clause deletes every row of cars_list, and the count of removed rows is
        // returned.
        int rowsDeleted = database.delete("cars_list", null, null);
        close();
        return rowsDeleted;
    }

    /**
     * Rebuilds StaticConfig.myCarList and myCarListNames from all rows in car_id order, then
     * chooses StaticConfig.myCar and returns the list size. Both lists are cleared first so they
     * stay in step: entry i of the names list is "model, reg_num" for car i.
     */
    public int getCarList() {
        Cursor cursor = getALLCarDetails();
        StaticConfig.myCarList.clear();
        StaticConfig.myCarListNames.clear();
        if (cursor.moveToFirst()) {
            do {
                MyCar car = new MyCar();
                car.setReg_num(cursor.getString(cursor.getColumnIndex("reg_num")));
                car.setNext_service_date(cursor.getString(cursor.getColumnIndex("next_service_date")));
                car.setService_provider(cursor.getString(cursor.getColumnIndex("service_provider")));
                car.setInsurance_expiry(cursor.getString(cursor.getColumnIndex("insurance_expiry")));
                car.setInsurance_provider(cursor.getString(cursor.getColumnIndex("insurance_provider")));
                car.setPuc_expiry(cursor.getString(cursor.getColumnIndex("puc_expiry")));
                car.setModelName(cursor.getString(cursor.getColumnIndex("model")));
                car.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                car.setCarId(cursor.getInt(cursor.getColumnIndex("car_id")));
                StaticConfig.myCarList.add(car);
                StaticConfig.myCarListNames.add(car.getModelName() + ", " + car.getReg_num());
                System.out.println("MY CAR LIST SZE IS" + StaticConfig.myCarList.size());
            } while (cursor.moveToNext());
        }
        // The cursor comes from getALLCarDetails, which left the database open, so the cursor and
        // the helper are closed here once the rows have been read.
        cursor.close();
        close();
        // Picks the current car from StaticConfig.position: with 3 cars and position 1 it is the
        // second car; with 2 cars and position 3 the position is out of range and the first car is
        // used; with no rows myCar becomes a fresh empty MyCar rather than staying null.
        if (StaticConfig.myCarList.size() > 0 && StaticConfig.position < StaticConfig.myCarList.size()) {
            StaticConfig.myCar = StaticConfig.myCarList.get(StaticConfig.position);
        } else if (StaticConfig.myCarList.size() > 0 && StaticConfig.position >= StaticConfig.myCarList.size()) {
            StaticConfig.myCar = StaticConfig.myCarList.get(0);
        } else {
            StaticConfig.myCar = null;
            StaticConfig.myCar = new MyCar();
        }
        return StaticConfig.myCarList.size();
    }

    public void setMYCarObject() {

    }

    /**
     * Leaves the database open because the returned cursor still reads from it; the caller closes
     * the cursor and calls close(), as getCarList does.
     */
    public Cursor getALLCarDetails() {
        open();
        return database.query("cars_list", null, null, null, null, null, "car_id");
    }

    /**
     * True when at least one row has this registration number; the cursor is only probed for a
     * first row, not counted.
     */
    public boolean regNumMathched(String reg_num) {
        Boolean isMatched;
        open();
        String where = "reg_num =?";
        String oldReg_num = reg_num + "";
        String[] whereArgs = {oldReg_num};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        isMatched = cursor.moveToFirst();
        cursor.close();
        close();
        return isMatched;
    }

    /**
     * Keys on StaticConfig.myCar, so myCar must be non-null (getCarList sets it); like
     * getALLCarDetails it returns with the database still open for the cursor.
     */
    public Cursor getDetailsOfCarId() {
        open();
        String where = "car_id =?";
        String myCarId = StaticConfig.myCar.getCarId() + "";
        String[] whereArgs = {myCarId};
        return database.query("cars_list", null, where, whereArgs, null, null, null);
    }

    /**
     * Reads one column of the row with the given car_id and returns "" when no row matches; the
     * insurance, PUC, alarm and reminder-check getters below follow the same steps with a
     * different column.
     */
    public String getNextServiceDate(int carId) {
        String date = "";
        open();
        String where = "car_id =?";
        String myCarId = "" + carId;
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("next_service_date"));
        }
        cursor.close();
        close();
        return date;
    }

    public String getInsuranceExpiry(int carId) {
        String date = "";
        open();
        String where = "car_id =?";
        String myCarId = "" + carId;
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("insurance_expiry"));
        }
        cursor.close();
        close();
        return date;
    }

    /**
     * Uses the id of StaticConfig.myCar instead of a parameter, as do the PUC document and photo
     * getters, so they answer for whichever car getCarList last selected.
     */
    public String getInsuranceDocument() {
        String insuranceDocName = "";
        open();
        String where = "car_id =?";
        String myCarId = StaticConfig.myCar.getCarId() + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            insuranceDocName = cursor.getString(cursor.getColumnIndex("insurance_document_name"));
        }
        cursor.close();
        close();
        return insuranceDocName;
    }

    public String getPUCDocument() {
        String pucDocName = "";
        open();
        String where = "car_id =?";
        String myCarId = StaticConfig.myCar.getCarId() + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            pucDocName = cursor.getString(cursor.getColumnIndex("puc_document_name"));
        }
        cursor.close();
        close();
        return pucDocName;
    }

    public String getPhotoAttemptPath() {
        String photoPath = "";
        open();
        String where = "car_id =?";
        String myCarId = StaticConfig.myCar.getCarId() + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            photoPath = cursor.getString(cursor.getColumnIndex("car_photo_attempt_path"));
        }
        cursor.close();
        close();
        return photoPath;
    }

    public String getPhotoPath() {
        String photoPath = "";
        open();
        String where = "car_id =?";
        String myCarId = StaticConfig.myCar.getCarId() + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            photoPath = cursor.getString(cursor.getColumnIndex("car_photo_path"));
        }
        cursor.close();
        close();
        return photoPath;
    }

    public String getPucExpiry(int carId) {
        String date = "";
        open();
        String where = "car_id =?";
        String myCarId = carId + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("puc_expiry"));
        }
        cursor.close();
        close();
        return date;
    }

    /**
     * Returns -1 when no car has this registration number; if several do, the car_id of the first
     * row the query returns.
     */
    public int getCarDetailsFromRegNum(String reg_num) {
        int carId = -1;
        open();
        String where = "reg_num =?";
        String[] whereArgs = {reg_num};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            carId = cursor.getInt(cursor.getColumnIndex("car_id"));
        }
        cursor.close();
        close();
        return carId;
    }

    public String getserviceAlarm(int carId) {
        String date = "";
        open();
        String where = "car_id =?";
        String myCarId = carId + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("alarm_service"));
        }
        cursor.close();
        close();
        return date;
    }

    public String getPucAlarm(int carId) {
        String date = "";
        open();
        String where = "car_id =?";
        String myCarId = carId + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("alarm_puc"));
        }
        cursor.close();
        close();
        return date;
    }

    /**
     * Same lookup as the other alarm getters but on alarm_insurance.
     */
    public String getInsuranceAlarm(int carId) {
        String date = "";
        open();
        String where = "car_id =?";
        String myCarId = carId + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("alarm_insurance"));
        }
        cursor.close();
        close();
        return date;
    }

    /**
     * Returns "" when no row matches.
     */
    public String getLastServiceReminderCheck(int carId) {
        String date = "";
        open();
        String where = "car_id =?";
        String myCarId = carId + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("service_reminder_check"));
        }
        cursor.close();
        close();
        return date;
    }

    /**
     * Returns "" when no row has this car_id, like the other per-car getters.
     */
    public String getLastInsuranceReminderCheck(int carId) {
        String date = "";
        open();
        String where = "car_id =?";
        String myCarId = carId + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("insurance_reminder_check"));
        }
        cursor.close();
        close();
        return date;
    }

    /**
     * Returns "" when no row matches.
     */
    public String getLastPUCReminderCheck(int carId) {
        String date = "";
        open();
        String where = "car_id =?";
        String myCarId = carId + "";
        String[] whereArgs = {myCarId};
        Cursor cursor = database.query("cars_list", null, where, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("puc_reminder_check"));
        }
        cursor.close();
        close();
        return date;
    }

    /**
     * Deletes only the row with this car_id and returns 0 if none matched; the StaticConfig lists
     * are not touched, so getCarList must run again to drop the car from memory.
     */
    public int deleteACarFromDb(int myCarId) {
        open();
        String myCArId = myCarId + "";
        String[] whereArgs = {myCArId};
        int rowsDeleted = database.delete("cars_list", "car_id=?", whereArgs);
        close();
        return rowsDeleted;
    }


}

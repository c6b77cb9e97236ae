/*
 * Defines and migrates the SQLite schema that the data-source classes in this package read and
 * write. The tables hold chat messages, cars, user details, hotlines and their helper rows,
 * service history, locations, post-service ratings and service bookings. onCreate runs every
 * CREATE statement on a fresh install. onUpgrade runs steps chosen by the installed version, then
 * a tail of chat_list column changes that runs on every upgrade. Each data source builds its own
 * instance of this helper and opens and closes the database around single calls.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "chat_database";
    /**
     * SQLiteOpenHelper calls onUpgrade only when this number is higher than the version stored in
     * the database file. Any change to the statements below therefore needs a higher value here
     * and a matching step in onUpgrade.
     */
    private static final int DB_VERSION = 37;

    /**
     * chat_list is created only in onCreate and is never created by onUpgrade, so it must already
     * exist on any device being upgraded. Its sending_started_at and city_name columns are also
     * added by onUpgrade for older files.
     */
    private static final String query = "CREATE TABLE chat_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_msg_id INTEGER DEFAULT -1, message TEXT, sender INTEGER, receiver INTEGER, type INTEGER, city_name VARCHAR(100) DEFAULT '', read_flag INTEGER DEFAULT 0, delivery_flag INTEGER DEFAULT -2, sending_started_at TIMESTAMP, timestamp VARCHAR(20) DEFAULT '00:00, 00 Xxx 0000');";
    private static final String queryCarData = "CREATE TABLE cars_list (car_id INTEGER PRIMARY KEY DEFAULT 0, reg_num TEXT DEFAULT '', model TEXT DEFAULT '', next_service_date TEXT DEFAULT '', service_provider TEXT DEFAULT '', insurance_expiry TEXT DEFAULT '', insurance_provider TEXT DEFAULT '', puc_expiry TEXT DEFAULT '', alarm_service TEXT DEFAULT '', alarm_insurance TEXT DEFAULT '', alarm_puc TEXT DEFAULT '', service_reminder_check TEXT DEFAULT '', puc_reminder_check TEXT DEFAULT '', insurance_reminder_check TEXT DEFAULT '', data_verified TEXT DEFAULT 'true', car_photo_path TEXT DEFAULT '', car_photo_attempt_path TEXT DEFAULT '', insurance_document_name TEXT DEFAULT '', owner TEXT DEFAULT '', puc_document_name TEXT DEFAULT '');";
    private static final String createOwnTable = "CREATE TABLE user_details (own_num INTEGER PRIMARY KEY DEFAULT -1, one_time_password TEXT DEFAULT '', error TEXT DEFAULT '', text TEXT DEFAULT '', last_api_check TEXT DEFAULT '', random_hour INTEGER DEFAULT 0, last_reminder_message_id INTEGER DEFAULT 0, second_check TEXT DEFAULT '', tooltips_changeset INTEGER DEFAULT 0, offers_changeset INTEGER DEFAULT 0, latest_version INTEGER DEFAULT 0, last_pos INTEGER DEFAULT 0, car_change_set INTEGER DEFAULT -1, app_update_reminded_for TEXT DEFAULT '', own_advisor_chat_city_name TEXT DEFAULT '', own_ceo_chat_city_name TEXT DEFAULT '', own_referral_code TEXT DEFAULT '', own_registration_number TEXT DEFAULT '', reward_points_total TEXT DEFAULT '', reward_changeset INTEGER DEFAULT 0, emg_name TEXT DEFAULT '', payment_changeset INTEGER DEFAULT 0, emg_number INTEGER DEFAULT 0);";
    private static final String createHotlineTable = "CREATE TABLE hotlines_list (hotline_id INTEGER DEFAULT 0, department_name TEXT DEFAULT '', label TEXT DEFAULT '', number TEXT DEFAULT '', change_set INTEGER DEFAULT 0 );";
    private static final String createHotlineHelperTable = "CREATE TABLE hotline_helper (helper_hotline_id INTEGER DEFAULT 0, helper_flag INTEGER DEFAULT 0, log_count INTEGER DEFAULT 0, helper_department_name TEXT DEFAULT '');";
    private static final String queryCarservicehistory = "CREATE TABLE service_history_db (service_car_id INTEGER DEFAULT 0, service_date TEXT DEFAULT '', work_type TEXT DEFAULT '', mileage TEXT DEFAULT '', advisor TEXT DEFAULT '', technician TEXT DEFAULT '', amount TEXT DEFAULT '', outlet TEXT DEFAULT '');";
    private static final String createLocationsTable = "CREATE TABLE locatios_db (loc_name TEXT DEFAULT '', loc_id INTEGER DEFAULT 0, loc_chat_advisor INTEGER DEFAULT 0, loc_chat_ceo INTEGER DEFAULT 0, loc_enquiry INTEGER DEFAULT 0, loc_payment INTEGER DEFAULT 0, loc_service INTEGER DEFAULT 0, loc_test_drive INTEGER DEFAULT 0, loc_change_set INTEGER DEFAULT 0 );";
    /**
     * psf_msg_id is the primary key, so a second insert for the same message id fails instead of
     * adding a row.
     */
    private static final String psfQuery = "CREATE TABLE psf_table (psf_msg_id INTEGER PRIMARY KEY, psf_rate REAL DEFAULT 0);";
    /**
     * booking_msg_id is the text primary key. The same statement is repeated literally in the
     * version 35 upgrade step, so the two must be changed together.
     */
    private static final String serviceBookingQuery = "CREATE TABLE service_booking_table (service_booking_id TEXT DEFAULT '', car_id_booked INTEGER DEFAULT 0, cancelled_flag INTEGER DEFAULT 0, booking_msg_id TEXT PRIMARY KEY DEFAULT '');";


    private static final String TAG = "DatabaseHelper";
    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // All nine tables are created in one pass. SQLiteOpenHelper runs onCreate inside a
        // transaction, so a statement that throws leaves no partial schema behind.
        db.execSQL(query);
        db.execSQL(queryCarData);
        db.execSQL(createHotlineTable);
        db.execSQL(createHotlineHelperTable);
        db.execSQL(queryCarservicehistory);
        db.execSQL(createOwnTable);
        db.execSQL(createLocationsTable);
        db.execSQL(psfQuery);
        db.execSQL(serviceBookingQuery);
        System.out.println("HOTLINE QUERY:" + createHotlineTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each case ends in break, so only one case runs per upgrade. A file at version 35 gets
        // only the version 35 steps. An old version other than 34, 35 or 36 runs no case and goes
        // straight to the chat_list steps below, and newVersion is not consulted.
        switch (oldVersion) {
            case 34:
                // Version 34 files get every table except chat_list. Within this single try, a
                // statement that throws skips all the statements after it. The error is only
                // logged, so the upgrade still completes.
                try {
                    db.execSQL(queryCarData);
                    db.execSQL(createHotlineTable);
                    db.execSQL(createHotlineHelperTable);
                    db.execSQL(queryCarservicehistory);
                    db.execSQL(createOwnTable);
                    db.execSQL(createLocationsTable);
                    db.execSQL(psfQuery);
                    db.execSQL(serviceBookingQuery);
                } catch (SQLException err) {
                    Log.e(TAG, err.getMessage());
                }
                break;

            case 35:
                try {

                    // Version 35 lacks hotline_helper.log_count, service_booking_table,
                    // user_details.payment_changeset and locatios_db.loc_id. Added columns take
                    // their defaults, so every existing location row ends up with loc_id 0.
                    db.execSQL("ALTER TABLE hotline_helper ADD COLUMN log_count INTEGER DEFAULT 0 ");
                    db.execSQL("CREATE TABLE service_booking_table (service_booking_id TEXT DEFAULT '', car_id_booked INTEGER DEFAULT 0, cancelled_flag INTEGER DEFAULT 0, booking_msg_id TEXT PRIMARY KEY DEFAULT '');");
                    db.execSQL("ALTER TABLE user_details ADD COLUMN payment_changeset INTEGER DEFAULT 0 ");
                    db.execSQL("ALTER TABLE locatios_db ADD COLUMN loc_id INTEGER DEFAULT 0 ");
                } catch (SQLException err) {
                    err.printStackTrace();

                }
                break;
            case 36:
                try {
                    // Version 36 lacks only the payment_changeset and loc_id columns, which are
                    // added with the same defaults as in the version 35 step.
                    db.execSQL("ALTER TABLE user_details ADD COLUMN payment_changeset INTEGER DEFAULT 0 ");
                    db.execSQL("ALTER TABLE locatios_db ADD COLUMN loc_id INTEGER DEFAULT 0 ");
                } catch (SQLException err) {
                    err.printStackTrace();
                }
                break;

            default:
                break;
        }

        // sending_started_at TIMESTAMP
        try {
            // This runs on every upgrade, whatever the old version. SQLite rejects adding a column
            // that already exists, so that failure is caught and logged and the upgrade carries
            // on.
            db.execSQL("ALTER TABLE chat_list ADD COLUMN sending_started_at TIMESTAMP ");
        } catch (SQLException err) {
            Log.e(TAG, "sending_started_at column exists already, I guess!\n" + err.getMessage());
        }


        // The update has no where clause, so every chat_list row gets sending_started_at set to
        // the value from ChatDataSource.getCurrentServerTime(). This overwrites any value already
        // stored, on each upgrade.
        ContentValues bulkMessageUpdate = new ContentValues();
        bulkMessageUpdate.put("sending_started_at", ChatDataSource.getCurrentServerTime());
        db.update("chat_list", bulkMessageUpdate, null, null);

        // city_name VARCHAR(100) DEFAULT ''
        try {
            // As with sending_started_at, an existing city_name column makes this ALTER fail, and
            // the error is only logged. When the column is added, existing rows take the
            // empty-string default.
            db.execSQL("ALTER TABLE chat_list ADD COLUMN city_name VARCHAR(100) DEFAULT '' ");
        } catch (SQLException err) {
            Log.e(TAG, "city_name column exists already, I guess!\n" + err.getMessage());
        }

    }


}

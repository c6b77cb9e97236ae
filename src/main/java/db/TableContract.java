/*
 * Holds the SQLite table and column names that the data source classes pass to query, insert,
 * update and delete. Each abstract nested class groups one table's names as string constants and
 * is not meant to be instantiated. The string values are the identifiers stored in the database,
 * so changing one makes queries name a column that tables created under the old name do not have.
 */
package db;

public class TableContract {

    /**
     * Columns of the user table. UserDetailsDataSource picks the current user's row by matching
     * COL_FIELD_OWN_NUMBER against StaticConfig.LOGGED_PHONE_NUMBER.
     */
    public static abstract class UserDB{
        public static final String TABLE_USER_DETAILS = "user_details";

        //Fields
        public static final String COL_FIELD_OWN_NUMBER = "own_num";
        public static final String COL_FIELD_OWN_ID = "own_id";


        /**
         * Read as text by getError, which gives "" when no user row matches.
         */
        public static final String COL_FIELD_ERROR = "error";
        public static final String COL_FIELD_LAST_API_CHECK = "last_api_check";
        /**
         * Read as an int by getRandomHr, which gives 0 when no user row matches.
         */
        public static final String COL_FIELD_RANDOM_HOUR = "random_hour";
        public static final String COL_FIELD_SECOND_CHECK = "second_check";

        /**
         * The stored column is named "text", not after the constant, so code must always go
         * through this constant.
         */
        public static final String COL_FIELD_JSON_TEXT = "text";
        public static final String COL_FIELD_LAST_REMINDER_MESSAGE_ID = "last_reminder_message_id";
        /**
         * The stored column name differs from the constant name; only the string value matters to
         * SQLite.
         */
        public static final String COL_FIELD_QUOTE_PHOTO_ATTEMPT_PATH = "live_quote_attempt_path";


        public static final String COL_FIELD_EMERGENCY_CONTACT_NAME = "emg_name";
        /**
         * Read as a long. isEmergencyContactExist treats a stored 0 as no contact.
         */
        public static final String COL_FIELD_EMERGENCY_CONTACT_NUMBER = "emg_number";
        /**
         * Read as an int by getStoredCarChangeSet, which returns -1 when no user row matches.
         */
        public static final String COL_CAR_CHANGE_SET = "car_change_set";
        /**
         * Read as an int, with 0 when no user row matches.
         */
        public static final String COL_FIELD_LAST_VISITED_CAR_POSITION = "last_pos";
        public static final String COL_FIELD_OWN_OFFERS_CHANGESET = "offers_changeset";
        public static final String COL_FIELD_OWN_TOOLTIPS_CHANGESET = "tooltips_changeset";
        public static final String COL_FIELD_OWN_REWARD_CHANGESET = "reward_changeset";
        public static final String COL_FIELD_OWN_PAYMENT_CHANGESET = "payment_changeset";
        public static final String COL_FIELD_OWN_CEO_CHAT_CITY_NAME = "own_ceo_chat_city_name";
        public static final String COL_FIELD_OWN_ADVISOR_CHAT_CITY_NAME = "own_advisor_chat_city_name";

        public static final String COL_FIELD_OWN_OTP = "one_time_password";
        /**
         * Read as text by getLatestVersion, which returns "0" when no user row matches.
         */
        public static final String COL_FIELD_OWN_LATEST_VERSION = "latest_version";
        public static final String COL_FIELD_OWN_UPDATE_REMINDED_FOR = "app_update_reminded_for";

        /**
         * Read with getString, so the total reaches callers as text rather than as a number.
         */
        public static final String COL_FIELD_OWN_REWARD_POINTS_TOTAL = "reward_points_total";
        public static final String COL_FIELD_OWN_REFERRAL_CODE = "own_referral_code";

        /**
         * getRegNum reads this from the first row in the table, not from the row matched by the
         * logged number.
         */
        public static final String COL_FIELD_OWN_REG_NUMBER = "own_registration_number";
    }

    /**
     * The table name has package access, so only classes in package db can name the table. The
     * column names are public.
     */
    public static abstract class CarDetailsDB{
        static final String TABLE_CAR_DETAILS = "cars_list";

        public static final String COL_CAR_OWNER = "owner";//ownership string
        public static final String COL_CAR_ID = "car_id";
        public static final String COL_ALARM_INSURANCE= "alarm_insurance";
        public static final String COL_ALARM_SERVICE = "alarm_service";
        public static final String COL_ALARM_PUC = "alarm_puc";
        public static final String COL_FIELD_CAR_PHOTO_PATH = "car_photo_path";
        public static final String COL_FIELD_CAR_PHOTO_ATTEMPT_PATH = "car_photo_attempt_path";
        public static final String COL_FIELD_CAR_MODEL = "model";
        public static final String COL_FIELD_CAR_REGNUM = "reg_num";
        /**
         * The stored column is named "service_provider"; queries must use this constant rather
         * than a name derived from it.
         */
        public static final String COL_FIELD_CAR_LAST_SERVICED_AT = "service_provider";
        public static final String COL_FIELD_CAR_NEXT_SERVICE_DATE = "next_service_date";
        public static final String COL_FIELD_CAR_INSURANCE_PROVIDER = "insurance_provider";
        public static final String COL_FIELD_CAR_INSURANCE_EXPIRY = "insurance_expiry";
        public static final String COL_FIELD_CAR_PUC_EXPIRY = "puc_expiry";
        public static final String COL_FIELD_CAR_INSURANCE_DOCUMENT = "insurance_document_name";
        public static final String COL_FIELD_CAR_PUC_DOCUMENT = "puc_document_name";
        public static final String COL_FIELD_CAR_DATA_VERIFIED = "data_verified";
        public static final String COL_LAST_INSURANCE_REMINDER_CHECK = "insurance_reminder_check";
        public static final String COL_LAST_PUC_REMINDER_CHECK = "puc_reminder_check";
        public static final String COL_LAST_SERVICE_REMINDER_CHECK = "service_reminder_check";
    }

    /**
     * The table name has package access. ServiceHistoryDataSource filters rows by
     * COL_SERVICE_CAR_ID against the current car's id.
     */
    public static abstract class ServiceDetailsDB{
        static final String TABLE_SERVICE_HISTORY = "service_history_db";

        public static final String COL_SERVICE_CAR_ID = "service_car_id";
        public static final String COL_SERVICE_ADVISOR = "advisor";
        public static final String COL_SERVICE_TECHNICIAN = "technician";
        public static final String COL_SERVICE_DATE = "service_date";
        public static final String COL_SERVICE_OUTLET = "outlet";
        public static final String COL_SERVICE_MILEAGE = "mileage";
        public static final String COL_SERVICE_WORK_TYPE = "work_type";
        public static final String COL_SERVICE_AMOUNT = "amount";
    }


    public static abstract class LocationsDB {
        public static final String TABLE_LOCATIONS = "locatios_db";

        public static final String COL_LOC_ID = "loc_id";
        public static final String COL_LOC_NAME = "loc_name";
        public static final String COL_LOC_SERVICE_ENABLED = "loc_service";
        public static final String COL_LOC_TEST_DRIVE_ENABLED = "loc_test_drive";
        public static final String COL_LOC_ENQUIRY_ENABLED = "loc_enquiry";
        public static final String COL_LOC_PAYMENT_ENABLED = "loc_payment";
        public static final String COL_LOC_CHAT_CEO_ENABLED = "loc_chat_ceo";
        public static final String COL_LOC_CHAT_ADVISOR_ENABLED = "loc_chat_advisor";
        public static final String COL_LOC_CHANGE_SET = "loc_change_set";
    }

    public static abstract class HotlinesDB {
        public static final String TABLE_HOTLINES = "hotlines_list";
        public static final String TABLE_HOTLINE_HELPER = "hotline_helper";

        public static final String COL_HOTLINE_ID = "hotline_id";
        public static final String COL_HOTLINE_DEPARTMENT_NAME = "department_name";
        public static final String COL_NAME = "label";
        public static final String COL_NUMBER = "number";
        public static final String COL_LOG_COUNT = "log_count";
        public static final String COL_CHANGE_SET = "change_set";
        public static final String COL_HELPER_HOTLINE_ID = "helper_hotline_id";
        public static final String COL_HELPER_HOTLINE_DEPARTMENT_NAME = "helper_department_name";
        public static final String COL_HELPER_HOTLINE_FLAG = "helper_flag";
    }

    /**
     * The table name has package access, while its column names are public.
     */
    public static abstract class ChatDB{
        static final String TABLE_CHAT_NAME = "chat_list";

        public static final String COL_CHAT_SENDER = "sender";
        public static final String COL_CHAT_RECEIVER = "receiver";
        public static final String COL_CHAT_SERVER_MSG_ID = "server_msg_id";
        public static final String COL_CHAT_MSG = "message";
        public static final String COL_CHAT_TIMESTAMP = "timestamp";
        public static final String COL_CHAT_READ_FLAG = "read_flag";
        public static final String COL_CHAT_DELIVERY_FLAG = "delivery_flag";
        public static final String COL_CHAT_SENDING_STARTED_AT = "sending_started_at";
        /**
         * Stored as _id, the column name Android's CursorAdapter requires for row ids.
         */
        public static final String COL_CHAT_MSG_ID = "_id";
        public static final String COL_CHAT_TYPE = "type";
        public static final String COL_CHAT_CITY = "city_name";

        public static final String DERIVED_COL_LARGEST_MSG_ID = "largest_msg_id";
    }

    public static abstract class PSFTable{
        public static final String TABLE_PSF_NAME = "psf_table";

        public static final String COL_PSF_MSG_ID = "psf_msg_id";
        public static final String COL_PSF_RATING = "psf_rate";
    }

    /**
     * ServiceBookingDataSource matches rows by COL_BOOKING_MESSAGE_ID for updates and queries. It
     * reads COL_CANCELLED_FLAG as an int, falling back to 0 when no row matches.
     */
    public static abstract class ServiceBookingDB{
        public static final String TABLE_SERVICE_BOOKING = "service_booking_table";

        public static final String COL_BOOKING_MESSAGE_ID = "booking_msg_id";
        public static final String COL_BOOKING_ID = "service_booking_id";
        /**
         * This column is "car_id_booked", while CarDetailsDB.COL_CAR_ID is "car_id". The two
         * constants share a name, so always qualify them by their class.
         */
        public static final String COL_CAR_ID = "car_id_booked";
        public static final String COL_CANCELLED_FLAG = "cancelled_flag";
    }

}

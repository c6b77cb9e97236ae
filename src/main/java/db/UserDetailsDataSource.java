/*
 * Reads and writes the signed-in user's row in the user details table. The current user is the row
 * whose own number equals the global StaticConfig.LOGGED_PHONE_NUMBER. setLoggedInNumber or
 * isPhoneNumberExist fill that global from a stored row, so one of them must run before the
 * getters and updates can match anything. Most getters open the database, query that row, read one
 * column from the first match, close cursor and helper, and return a fixed default when no row
 * matches. getUserDetails instead hands back an open cursor.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import config.StaticConfig;
import db.TableContract.UserDB;

public class UserDetailsDataSource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Closing this helper also closes the handle stored in database, so each method calls open()
     * again first.
     */
    private DatabaseHelper dbHelper;
    /**
     * Shared where clause for the current user, bound with the logged number as a decimal string.
     * For example, 12345 is bound as "12345". While the global is still 0, the clause only finds a
     * row whose own number is 0.
     */
    String selection = UserDB.COL_FIELD_OWN_NUMBER + " =?";


    public UserDetailsDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the database from open(), so any cursor still reading from it stops working. The
     * methods here close their cursor before calling this.
     */
    public void close() {
        dbHelper.close();
    }

	/*--------------------------------------------------CURRENT LOGGED IN USER---------------------------------------*/

    public int getLastVisitedCarPosition(){
        // Follows the open, match, read-first-row, close pattern shared by the getters below. The
        // position stays 0 when no row has the logged number.
        open();
        int position = 0;
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            position = c.getInt(c.getColumnIndex(UserDB.COL_FIELD_LAST_VISITED_CAR_POSITION));
        }
        c.close();
        close();

        return position;
    }

    public long getUserOwnNumber(){
        open();
        long number = 0;
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            // The row was matched on this same number, so the result equals LOGGED_PHONE_NUMBER
            // when found (12345 gives 12345) and 0 otherwise.
            number = c.getLong(c.getColumnIndex(UserDB.COL_FIELD_OWN_NUMBER));
        }
        c.close();
        close();

        return number;
    }

    public String getLastApiCheck(){
        open();
        // The "" default applies only when no row matches; a matched row supplies whatever
        // getString returns for the column.
        String lastCheck = "";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            lastCheck = c.getString(c.getColumnIndex(UserDB.COL_FIELD_LAST_API_CHECK));
        }
        c.close();
        close();

        return lastCheck;
    }

    public String getEmergencyContactName(){
        open();
        String contactName = "";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            contactName = c.getString(c.getColumnIndex(UserDB.COL_FIELD_EMERGENCY_CONTACT_NAME));
        }
        c.close();
        close();

        return contactName;
    }

    public long getEmergencyNumber(){
        open();
        long number = 0;
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            number = c.getLong(c.getColumnIndex(UserDB.COL_FIELD_EMERGENCY_CONTACT_NUMBER));
        }
        c.close();
        close();

        return number;
    }

    public String getError(){
        open();
        String error = "";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            error = c.getString(c.getColumnIndex(UserDB.COL_FIELD_ERROR));
        }
        c.close();
        close();

        return error;
    }

    public String getJsonText(){
        open();
        String jsonText = "";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            jsonText = c.getString(c.getColumnIndex(UserDB.COL_FIELD_JSON_TEXT));
        }
        c.close();
        close();

        return jsonText;
    }

    public String getLatestVersion(){
        open();
        // "0" is returned only when no user row matches.
        String version = "0";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            version = c.getString(c.getColumnIndex(UserDB.COL_FIELD_OWN_LATEST_VERSION));
        }
        c.close();
        close();

        return version;
    }

    public String getTotalRewards(){
        open();
        String rewards = "";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            rewards = c.getString(c.getColumnIndex(UserDB.COL_FIELD_OWN_REWARD_POINTS_TOTAL));
        }
        c.close();
        close();

        return rewards;
    }

    public String getLastRemindedFor(){
        open();
        String last = "";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            last = c.getString(c.getColumnIndex(UserDB.COL_FIELD_OWN_UPDATE_REMINDED_FOR));
        }
        c.close();
        close();

        return last;
    }

    public int getReminderMsgId(){
        open();
        int msgId = 0;
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            msgId = c.getInt(c.getColumnIndex(UserDB.COL_FIELD_LAST_REMINDER_MESSAGE_ID));
        }
        c.close();
        close();

        return msgId;
    }

    public int getRandomHr(){
        open();
        int hr = 0;
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            hr = c.getInt(c.getColumnIndex(UserDB.COL_FIELD_RANDOM_HOUR));
        }
        c.close();
        close();

        return hr;
    }

    public String getReferralCode(){
        open();
        String code = "";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            code = c.getString(c.getColumnIndex(UserDB.COL_FIELD_OWN_REFERRAL_CODE));
        }
        c.close();
        close();

        return code;
    }

    public String getCEOChatCityName(){
        open();
        String ceoChatCityName = "";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            ceoChatCityName = c.getString(c.getColumnIndex(UserDB.COL_FIELD_OWN_CEO_CHAT_CITY_NAME));
        }
        c.close();
        close();

        return ceoChatCityName;
    }

    public String getAdvisorChatCityName(){
        open();
        String advisorChatCityName = "";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            advisorChatCityName = c.getString(c.getColumnIndex(UserDB.COL_FIELD_OWN_ADVISOR_CHAT_CITY_NAME));
        }
        c.close();
        close();

        return advisorChatCityName;
    }

    public String getUserOtp(){
        open();
        // This literal is returned unchanged when no user row matches.
        String otp = "AAAAA";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            otp = c.getString(c.getColumnIndex(UserDB.COL_FIELD_OWN_OTP));
        }
        c.close();
        close();

        return otp;
    }

    public String getRegNum(){
        open();
        String reg = "";
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        // This query has no where clause, so the value comes from the first row the table returns,
        // whichever user it belongs to.
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, null, null, null, null, null);

        if(c.moveToFirst()){
            reg = c.getString(c.getColumnIndex(UserDB.COL_FIELD_OWN_REG_NUMBER));
        }
        c.close();
        close();

        return reg;
    }

    public Boolean updateUserDetails(ContentValues newValues){
        open();

        //Updating the User table
        String strFilter = UserDB.COL_FIELD_OWN_NUMBER + " =?";
        String[] strArgs = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        // Updates every row with the logged number. With no match nothing is written and false is
        // returned, for example while LOGGED_PHONE_NUMBER is still 0 and no row stores 0.
        long rowsUpdated = database.update(UserDB.TABLE_USER_DETAILS, newValues, strFilter, strArgs);
        close();

        if(rowsUpdated>0){
            return true;
        }else{
            return false;
        }

    }

    public void setLoggedInNumber(){
        open();

        // With no where clause, the first stored user row becomes the logged-in number. On an
        // empty table the global keeps its previous value.
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, null, null, null, null, null);
        if(c.moveToFirst()){
            StaticConfig.LOGGED_PHONE_NUMBER = c.getLong(c.getColumnIndex(UserDB.COL_FIELD_OWN_NUMBER));
        }
        c.close();
        close();
    }


    public boolean isPhoneNumberExist(){
        boolean phoneNumberExists = false;
        open();

        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = null;
        // With no number logged in yet, take whichever user row is stored
        if (StaticConfig.LOGGED_PHONE_NUMBER==0){
            c = database.query(UserDB.TABLE_USER_DETAILS, null, null, null, null, null, null);

        }
        else
        {
            c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);
        }
        if(c.moveToFirst()){
            // In the 0 case this adopts whichever stored user came first. Otherwise it rewrites
            // the same number it matched on.
            StaticConfig.LOGGED_PHONE_NUMBER = c.getLong(c.getColumnIndex(UserDB.COL_FIELD_OWN_NUMBER));
            phoneNumberExists = true;
        }
        c.close();
        close();

        return phoneNumberExists;

    }

    public boolean isEmergencyContactExist(){
        boolean emergencyContactExists = false;
        open();

        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = null;

        c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);


        if(c.moveToFirst()){
            // Only a matched row with a nonzero emergency number counts; a stored 0 reads as no
            // contact.
            if(c.getLong(c.getColumnIndex(UserDB.COL_FIELD_EMERGENCY_CONTACT_NUMBER))!=0L){
                emergencyContactExists = true;
            }
        }

        c.close();
        close();

        return emergencyContactExists;
    }

    public Boolean insertUserDetails(ContentValues newValues){

        open();

        String[] strArgs = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        // insert returns -1 on failure, and the row ids SQLite assigns are positive, so rowId > 0
        // separates success from failure.
        long rowId = database.insert(UserDB.TABLE_USER_DETAILS, null, newValues);
        close();
        if(rowId>0){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Returns null instead of an empty cursor, with the database closed. A non-null result is
     * already on its first row and keeps the database open, so the caller must close both.
     */
    public Cursor getUserDetails() {
        open();

        String[] args = {StaticConfig.LOGGED_PHONE_NUMBER+""};

        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(!c.moveToFirst()){//the cursor is empty
            c.close();
            close();
            return null;
        }

        return c;
    }

    public boolean changeEmergencyContact(Context context,String name, String number){
        open();

        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};

        ContentValues newValues = new ContentValues();
        newValues.put(UserDB.COL_FIELD_EMERGENCY_CONTACT_NAME, name);
        newValues.put(UserDB.COL_FIELD_EMERGENCY_CONTACT_NUMBER, number);

        // updateUserDetails opens and closes the helper itself, so the database is closed again
        // once this call returns.
        updateUserDetails(newValues);

        return false;
    }

    public int getStoredCarChangeSet(){
        open();
        // -1 marks that no user row matched, which keeps it apart from a stored change set of 0.
        int changeSet = -1;
        String[] args = new String[] {StaticConfig.LOGGED_PHONE_NUMBER+""};
        Cursor c = database.query(UserDB.TABLE_USER_DETAILS, null, selection, args, null, null, null);

        if(c.moveToFirst()){
            changeSet = c.getInt(c.getColumnIndex(UserDB.COL_CAR_CHANGE_SET));
        }
        c.close();
        close();

        return changeSet;
    }

}

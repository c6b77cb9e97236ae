/*
 * Single-screen login that takes a 10-digit mobile number and an optional referral code, saves
 * them as the user's details and restarts background sync. onResume fills the fields from
 * UserDetailsDataSource and sets the screen up either for a first login or for editing the number,
 * as chosen by the "editMobile" extra. onClick checks the number, then updates the stored user row
 * or inserts a new one. On success it records the number in StaticConfig.LOGGED_PHONE_NUMBER,
 * restarts BackgroundService and opens the My Car tab or the main screen. userDetailDataSource is
 * created in onResume, which the lifecycle runs before any click is delivered.
 */
package activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.valtevex.modihyundai.R;

import config.StaticConfig;

import db.CarDetailsDatasource;
import db.UserDetailsDataSource;

import googleAnalytics.GATrackerMaps;

import java.util.Random;
import java.util.regex.Pattern;

import service.BackgroundService;
import utils.Preference;

public class LoginActivityOld extends MyFragmentedActivityBase implements View.OnClickListener {
    EditText editMobileNo, editRegNumber, editReferralCode;
    TextView prevButton, title, loginButton;
    RelativeLayout actionBarView;
    ActionBar actionBar;
    Toolbar toolbar;
    boolean fromMyCar;
    InputMethodManager imm;
    UserDetailsDataSource userDetailDataSource;
    /**
     * Stays null if getInstance below throws.
     */
    CleverTapAPI cleverTap = null;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        View tbButton = findViewById(R.id.burgerButton);
        tbButton.setVisibility(View.INVISIBLE);

        //integrating cleverTap

        try {
            cleverTap = CleverTapAPI.getInstance(getApplicationContext());
            // This event is pushed each time the screen is created, including after a
            // configuration change.
            cleverTap.event.push("Clicked Login without OTP - Internet Actvie");
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
            cleverTapPermissionsNotSatisfied.printStackTrace();
        }

        //edit text
        editMobileNo = (EditText) findViewById(R.id.login_mobile_no);
        editMobileNo.setHint("Your mobile number");
        // The length filter caps input at 10 characters, the same length the submit check
        // requires.
        editMobileNo.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
        editMobileNo.setInputType(InputType.TYPE_CLASS_PHONE);

        editReferralCode = (EditText) findViewById(R.id.login_referral_code);
        editReferralCode.setVisibility(View.VISIBLE);
        editReferralCode.setHint("Referral Code (optional)");

        prevButton = (TextView) findViewById(R.id.login_previous);
        prevButton.setVisibility(View.GONE);
       title = (TextView) findViewById(R.id.title_text);
        title.setText("Enter your mobile number");

        loginButton = (TextView) findViewById(R.id.login_submit);
        loginButton.setOnClickListener(this);

        // True when opened to edit the number. It switches the button label, the analytics view,
        // the referral-field lock and where a successful submit goes.
        fromMyCar = getIntent().getBooleanExtra("editMobile", false);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onResume() {
        super.onResume();
        userDetailDataSource = new UserDetailsDataSource(LoginActivityOld.this);
        // A stored number of 0 means there is none, so the field is left empty.
        if(userDetailDataSource.getUserOwnNumber() != 0) {
            editMobileNo.setText("" + userDetailDataSource.getUserOwnNumber());
        }
        String referralCode = userDetailDataSource.getReferralCode();
        if (!referralCode.equalsIgnoreCase("")) {
            editReferralCode.setText(referralCode);
        }

        if(fromMyCar) {
            loginButton.setText("Submit");
            tracker.send(GATrackerMaps.VIEW_LOGIN_EDIT);
            // While editing, a referral code that is already saved cannot be changed. With none
            // saved, the field stays editable.
            if(!userDetailDataSource.getReferralCode().equalsIgnoreCase("")) {
                editReferralCode.setFocusable(false);
                editReferralCode.setFocusableInTouchMode(false);
                editReferralCode.setClickable(false);
                editReferralCode.setEnabled(false);
            } else {
                editReferralCode.setFocusable(true);
                editReferralCode.setFocusableInTouchMode(true);
                editReferralCode.setClickable(true);
                editReferralCode.setEnabled(true);
            }
        } else {
            loginButton.setText("Login");
            tracker.send(GATrackerMaps.VIEW_LOGIN);
        }
     }

    private static boolean isRegNumValid(String regNumber) {
        Pattern regNumberPattern;
        String REG_NUMBER_PATTERN = "^[a-zA-Z0-9]+$";
        regNumberPattern = Pattern.compile(REG_NUMBER_PATTERN);
        return regNumberPattern.matcher(regNumber).matches();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.login_submit){

            // The keyboard is hidden on every submit, whether the number is valid or not.
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);

            // matches() needs the whole trimmed text to be exactly ten digits. For example, "98765
            // 43210" fails because trim only removes spaces at the ends.
            Pattern mobileNoPattern = Pattern.compile("[0-9]{10}");
            String mobileNum = editMobileNo.getText().toString().trim();
            if(mobileNoPattern.matcher(mobileNum).matches()){
                String regNum = "";
                String enteredCode = editReferralCode.getText().toString().trim();

                try {
                    Boolean insertSuccess = false;
                    // Ten digits always fit in a long, so this parse cannot fail once the pattern
                    // has matched.
                    long phoneNumber = Long.parseLong(mobileNum.trim());
                    ContentValues cv = new ContentValues();
                    cv.put("own_num", phoneNumber);
                    cv.put("error", " ");
                    cv.put("own_referral_code", enteredCode.trim());
                    // regNum is always empty here, so an empty registration number is stored.
                    cv.put("own_registration_number", regNum.trim());

                        // Update or insert depends on whether any user row exists, not on the
                        // number entered.
                        boolean isDuplicate = userDetailDataSource.isPhoneNumberExist();
                        if (isDuplicate) {
                            tracker.send(GATrackerMaps.EVENT_LOGIN_EDIT_MOBILE);
                            // Submitting the same number again only updates fields such as the
                            // referral code and keeps the stored cars.
                            if (phoneNumber != StaticConfig.LOGGED_PHONE_NUMBER) {
                                // The stored cars and their changeset are the old number's; without
                                // them the sync fetches the new number's cars, as after a first login.
                                cv.put("car_change_set", -1);
                                CarDetailsDatasource cars = new CarDetailsDatasource(this);
                                cars.deleteCarDB();
                                cars.getCarList();
                            }
                            // The static number changes only when the database write reports
                            // success.
                            if (userDetailDataSource.updateUserDetails(cv)) {
                                insertSuccess = true;
                                StaticConfig.LOGGED_PHONE_NUMBER = phoneNumber;
                            }

                        } else {
                            tracker.send(GATrackerMaps.EVENT_LOGIN_SUBMIT_MOBILE);
                            String time = "01-01-2013:P";
                            Random randomGenerator = new Random();
                            // nextInt(12) gives an hour offset from 0 to 11 for the new user row.
                            int randomInt = randomGenerator.nextInt(12);
                            cv.put("last_api_check", time);
                            cv.put("random_hour", randomInt);
                            cv.put("one_time_password", "AAAAA");
                            cv.put("second_check", false);
                            if(userDetailDataSource.insertUserDetails(cv)) {
                                insertSuccess = true;
                                StaticConfig.LOGGED_PHONE_NUMBER = phoneNumber;
                            }
                        }
                    if(insertSuccess) {

                            Toast.makeText(LoginActivityOld.this, "Fetching car details matching your credentials...", Toast.LENGTH_LONG).show();
                            Preference.setBooleanPreference(LoginActivityOld.this, "car_api_preference", true);
                            // The service is stopped before it is started, so a running instance
                            // is replaced rather than just sent another start.
                            stopService(new Intent(LoginActivityOld.this, BackgroundService.class));
                            startService(new Intent(LoginActivityOld.this, BackgroundService.class));
                            Intent i = new Intent();
                            if(fromMyCar)
                            {
                                i = new Intent(LoginActivityOld.this, ContentWithTabsActivity.class);
                                // The My Car tab is found by name, so the flow keeps working if
                                // the tab order changes.
                                i.putExtra(ContentWithTabsActivity.EXTRA_TAB_INDEX_KEY, StaticConfig.getTabPositionFromName("mycar"));
                            }
                            else {
                                i = new Intent(LoginActivityOld.this, MainActivity.class);
                            }
                            // CLEAR_TOP together with finish() leaves no login screen in the back
                            // stack after a successful submit.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();

                    }

                } catch(Exception e) {

                }

            } else {
                // On an invalid number nothing is saved and the screen stays open.
                Toast.makeText(this,"Please enter a valid 10-digit mobile number!",Toast.LENGTH_LONG).show();
            }
        }
    }
}

package fragment;

import activity.MainActivity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.valtevex.modihyundai.R;

import config.StaticConfig;

import db.UserDetailsDataSource;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Random;

import myJsonData.MyJSONData;

import org.json.JSONException;
import org.json.JSONObject;

import service.AsyncInvokeURLTask;
import service.BackgroundService;

import utils.Preference;
import utils.Utils;

public class LoginPasswordFragment extends LoginBaseFragment implements View.OnClickListener {

  private static final String TAG = "LoginPasswordFragment";
  View view;
  InputMethodManager imm;
  static EditText passText;
  static TextView resendText;
  static ProgressDialog progressDialogWaitForOTP;


  String mobileFrmFile;
  String passOnFile;
  ProgressDialog progressDialog;
  MyJSONData loginData;
  JSONObject urlResult;
  Boolean goFlag;
  Handler handler = new Handler();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_login, container, false);
    cleverTap.event.push("OTP Screen Opened");


    view.findViewById(R.id.burgerButton).setVisibility(View.GONE);
    ((TextView) view.findViewById(R.id.tv_logo)).setText("Password");
     passText = (EditText) view.findViewById(R.id.login_mobile_no);
    passText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    passText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
    passText.setHint("Enter the password");
    ((TextView) view.findViewById(R.id.title_text)).setText("Enter the password");
    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    TextView prevText = (TextView) view.findViewById(R.id.login_previous);
    TextView subText = (TextView) view.findViewById(R.id.login_submit);
    resendText = (TextView) view.findViewById(R.id.resend_otp);

    prevText.setOnClickListener(this);
    subText.setOnClickListener(this);
    resendText.setVisibility(View.VISIBLE);
    resendText.setOnClickListener(this);

    return view;

  }


  @Override
  public void onClick(View v) {

    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

    switch (v.getId()) {
      case R.id.login_previous:
        loginListener.onFragmentReplace(new LoginMobileFragment(), false);
        break;

        case R.id.resend_otp:

          StaticConfig.OTP_PROGRESS_BAR_RUNNING = true;
          progressDialogWaitForOTP = ProgressDialog.show(getActivity(), "Resending OTP", "Reading your OTP please wait");

          try {
            String url = "https://dashboard.vendor.example/dealerapp/apis/v2/registerrequest?phone=" + URLEncoder.encode(StaticConfig.FIELD_LOGIN_NUMBER, "UTF-8");

            AsyncInvokeURLTask invoke = new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {
              @Override
              public void onPostExecute(String output) {
                try {
                  JSONObject resultsJSON = new JSONObject(output);
                  if (!resultsJSON.has("success"))
                    Toast.makeText(getActivity() , resultsJSON.getString("error") , Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                  // unparseable response is ignored
                }
              }
            }, 1);
            invoke.execute(url);

          } catch (Exception ex) {
          }
          // the waiting dialog is closed after 20 seconds at the latest
          handler.postDelayed( new Runnable() {
            @Override
            public void run() {

              progressDialogWaitForOTP.dismiss();

            }
          }, 20000 );

        break;

      case R.id.login_submit:
        UserDetailsDataSource userDetailDataSource = new UserDetailsDataSource(this.getActivity());

          if ((passText.getText().toString().trim().length() == 5)) {
            if (Utils.isNetworkConnected(getActivity())) {
              progressDialog = ProgressDialog.show(this.getActivity(), "Authenticating your password", "Please wait a moment");
              mobileFrmFile = StaticConfig.FIELD_LOGIN_NUMBER;
              StaticConfig.FIELD_LOGIN_OTP = passText.getText().toString().trim();

              try {
                String url = "https://dashboard.vendor.example/dealerapp/apis/v2/applogin?phone=" + URLEncoder.encode(mobileFrmFile, "UTF-8");
                url += "&otp=" + URLEncoder.encode(passText.getText().toString(), "UTF-8");

                AsyncInvokeURLTask invoke = new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {
                  @Override
                  public void onPostExecute(String output) {
                    progressDialog.dismiss();
                    try {
                      urlResult = new JSONObject(output);
                      if (urlResult.has("success")) {

                        ContentValues contentvals = new ContentValues();

                        contentvals.put("own_num", Long.parseLong(mobileFrmFile.trim()));
                        contentvals.put("own_referral_code", StaticConfig.FIELD_REF_CODE.trim());
                        contentvals.put("last_api_check", "01-01-2013:P");
                        contentvals.put("random_hour", new Random().nextInt(12));
                        contentvals.put("one_time_password", passText.getText().toString());
                        StaticConfig.LOGGED_PHONE_NUMBER = Long.parseLong(mobileFrmFile.trim());
                        goFlag = userDetailDataSource.insertUserDetails(contentvals);
//                              Configuring the CleverTap SDK

                        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();

                        profileUpdate.put("Identity", userDetailDataSource.getUserOwnNumber());
                        profileUpdate.put("Referral Code", userDetailDataSource.getReferralCode());
                        profileUpdate.put("Dealer", "Sample Motors");
                        profileUpdate.put("OS", "Android");

                        HashMap<String, Object> userLoginDetails = new HashMap<String, Object>();

                        userLoginDetails.put("Identity", userDetailDataSource.getUserOwnNumber());
                        userLoginDetails.put("Referral Code", userDetailDataSource.getReferralCode());

                        try {
                          cleverTap = CleverTapAPI.getInstance(getActivity());
                          cleverTap.profile.push(profileUpdate);
                          cleverTap.event.push("LOGIN SUCCESSFUL");
                          cleverTap.event.push("LOGIN SUCCESSFUL", userLoginDetails);
                        } catch (CleverTapMetaDataNotFoundException e) {
                          e.printStackTrace();
                        } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
                          cleverTapPermissionsNotSatisfied.printStackTrace();
                        }
                        // CleverTap SDK configuration ends here


                        if (goFlag) {
                          Toast.makeText(getActivity().getApplicationContext(), "Successfully authenticated! \nFetching car details matching your credentials...", Toast.LENGTH_LONG).show();
                          Preference.setBooleanPreference(getActivity(), "car_api_preference", true);
                          getActivity().stopService(new Intent(getActivity(), BackgroundService.class));
                          Intent toMain = new Intent(getActivity(), MainActivity.class);
                          toMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          startActivity(toMain);
                          getActivity().finish();
                        }
                      } else {

                        Toast.makeText(getActivity(), "Incorrect password! " + "Please verify the password" + " and try again.", Toast.LENGTH_LONG).show();
                        passText.setText("");

                      }
                    } catch (JSONException e) {
                      Toast.makeText(getActivity(), R.string.try_msg, Toast.LENGTH_LONG).show();
                    }
                  }
                }, 1);
                invoke.execute(url);

              } catch (Exception ex) {
              }

            } else {
              Toast.makeText(getActivity(), getResources().getString(R.string.network_msg), Toast.LENGTH_LONG).show();
            }
          } else {
          Toast.makeText(getActivity(), "Please enter a valid 5 letter password.", Toast.LENGTH_LONG).show();
        }

        break;
      default:
        break;

    }

  }

  @Override
  public void onDestroy() {
    // The pending close of the waiting dialog goes with the screen.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!StaticConfig.FIELD_LOGIN_OTP.equals("")){
      passOnFile= StaticConfig.FIELD_LOGIN_OTP;
      passText.setText(passOnFile);
    }
  }

  public static void otpBroadcasted()
  {
    if(!StaticConfig.FIELD_LOGIN_OTP.equalsIgnoreCase(""))
      passText.setText(StaticConfig.FIELD_LOGIN_OTP);
    if(!passText.getText().toString().equalsIgnoreCase("")){
      resendText.setVisibility(View.GONE);
    }
    // The dialog is there only when the resend was tapped.
    if (progressDialogWaitForOTP != null)
      progressDialogWaitForOTP.dismiss();
  }
}

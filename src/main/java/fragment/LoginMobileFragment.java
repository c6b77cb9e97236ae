/*
 * First login step: takes a mobile number and an optional referral code, checks the number, and
 * requests a password for it from the server. A successful reply asks the host activity to show
 * LoginPasswordFragment. The entered values are kept in StaticConfig fields, which onResume reads
 * back to prefill the number.
 */
package fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;

import config.StaticConfig;

import java.net.URLEncoder;

import myJsonData.MyJSONData;

import org.json.JSONException;
import org.json.JSONObject;

import service.AsyncInvokeURLTask;

import utils.Utils;

public class LoginMobileFragment extends LoginBaseFragment implements View.OnClickListener {
    private static final String TAG = "LoginMobileFragment";
    View view;
    String urlData;
    MyJSONData loginData;
    ProgressDialog progressDialog;
    Boolean goFlag = false;
    InputMethodManager imm;

    EditText editReferralCode;

    /**
     * Holds the number StaticConfig had when the screen resumed; onClick compares the entered
     * number against it.
     */
    String mobileOnFile = "";

    EditText txtField;
    Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false);

        view.findViewById(R.id.burgerButton).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.tv_logo)).setText("Login");

        cleverTap.event.push("Login Screen Opened");

        TextView tv = (TextView) view.findViewById(R.id.title_text);
        tv.setText("Enter your mobile number");

        TextView prev = (TextView) view.findViewById(R.id.login_previous);
        prev.setVisibility(View.GONE);

        TextView submit = (TextView) view.findViewById(R.id.login_submit);

        txtField = (EditText) view.findViewById(R.id.login_mobile_no);
        txtField.setHint("Enter mobile number");
        // Caps typing at 10 characters, which matches the exact length onClick requires.
        txtField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
        editReferralCode = (EditText) view.findViewById(R.id.login_referral_code);
        editReferralCode.setVisibility(View.VISIBLE);
        editReferralCode.setHint("Referral Code (optional)");

        // Kept so onClick can hide the keyboard before showing toasts or the progress dialog.
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        submit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: network, digits only, then exactly 10 digits. "98765 43210" fails
        // the digits check because matches needs the whole string to fit, while "987654321" passes
        // it and fails on length.
        if (v.getId() == R.id.login_submit) {
            if(Utils.isNetworkConnected(getActivity())) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                EditText txtField = (EditText) view.findViewById(R.id.login_mobile_no);
                String mobNo = txtField.getText().toString().trim();

                if (mobNo.matches("^[0-9]+")) {
                    if (mobNo.length() == 10) {
                        goFlag = false;
                        String referralCode = editReferralCode.getText().toString().trim();
                        // A number that differs from the one on file clears the stored OTP and
                        // stores the new number and referral code. Re-submitting the same number
                        // keeps the stored values.
                        if (!mobNo.equals(mobileOnFile)) {
                            StaticConfig.FIELD_LOGIN_OTP = "";
                            StaticConfig.FIELD_LOGIN_NUMBER = mobNo;
                            StaticConfig.FIELD_REF_CODE = referralCode;
                            goFlag = true;
                        } else
                            goFlag = true;

                        if (goFlag) {
                            // Set before the dialog appears; the flag is only raised here.
                            StaticConfig.OTP_PROGRESS_BAR_RUNNING = true;
                            progressDialog = ProgressDialog.show(getActivity(), "Requesting password", "Please wait for a moment");
                            try {
                                urlData = "https://api.dealerportal.example/dealer/apis/v2/registerrequest";
                                // Only the encoded phone number goes in the query; the referral
                                // code is stored in StaticConfig but not sent with this request.
                                urlData += "?phone=" + URLEncoder.encode(mobNo, "UTF-8");
                                new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {

                                    @Override
                                    public void onPostExecute(String result) {

                                        try {
                                            JSONObject jObject = new JSONObject(result);
                                            // Any "success" key moves on to the password step
                                            // whatever its value. Otherwise the "error" text is
                                            // shown, and a missing key or null result ends in the
                                            // catch, which asks the user to try again.
                                            if (jObject.has("success")) {
                                                loginListener.onFragmentReplace(new LoginPasswordFragment(), true);
                                            } else {
                                                Toast.makeText(getActivity(), jObject.getString("error"), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            Toast.makeText(getActivity(), R.string.try_msg, Toast.LENGTH_LONG).show();
                                        }

                                        // Runs after either branch and after the catch, so the
                                        // dialog closes whatever the reply.
                                        progressDialog.dismiss();
                                    }
                                }, 1).execute(urlData);
                            } catch (Exception e) {

                            }
                        } else {
                            Toast.makeText(getActivity(), "Problem saving mobile no. please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "Please enter a valid 10-digit mobile number!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please enter numbers only", Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.network_msg), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Prefills the field with the number in StaticConfig and clears the stored OTP each time the
     * screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        mobileOnFile = StaticConfig.FIELD_LOGIN_NUMBER;
        EditText editPhone = (EditText) view.findViewById(R.id.login_mobile_no);
        editPhone.setText(mobileOnFile);
        StaticConfig.FIELD_LOGIN_OTP = "";
    }

}

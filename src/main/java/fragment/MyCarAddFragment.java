/*
 * Shows a form for car name, owner name and registration number, checks it, and posts it to the
 * CMS server; on a successful reply it saves the car in the local car database and goes back to
 * the car list. onClick normalizes the inputs into a four-element array of registration, owner,
 * model and verified flag, which addNewCar reads by index. addNewCar sends a multipart POST
 * through AsyncInvokeURLTask, and its callback parses the JSON reply, sets the shared car_id and
 * added fields, builds a row with addCarDetails, and requests navigation. onResume creates the
 * data source that the duplicate check in onClick relies on.
 */
package fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.valtevex.modihyundai.R;

import config.StaticConfig;

import db.CarDetailsDatasource;
import db.UserDetailsDataSource;

import entity.MyCar;

import googleAnalytics.GATrackerMaps;

import java.io.UnsupportedEncodingException;

import myJsonData.MyJSONData;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import service.AsyncInvokeURLTask;

import utils.Utils;

public class MyCarAddFragment extends MyFragment implements
        View.OnClickListener {

    EditText edtCarName, edtOwnerName, edtRegNumber;
    TextView tvSubmitButton, tvCancelButton;
    String regNum, carName, ownerName;
    MyJSONData ownData;
    ProgressDialog progressDialog;
    CarDetailsDatasource carDetailDataSource ;
    /**
     * Starts at -1 and is sent as car_id in each request; a successful reply overwrites it with
     * the server's id.
     */
    int car_id=-1;
    /**
     * Set only inside the network callback, so it changes after addNewCar has already returned.
     */
    Boolean added = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreated on every resume, so the duplicate-registration check in onClick always has a
        // data source once the fragment is visible.
        carDetailDataSource = new CarDetailsDatasource(getActivity());
        tracker.send(GATrackerMaps.VIEW_CAR_ADD);
        // Puts the screen title into the host activity's toolbar.
        toolbarListener.setText("Add Car");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_addcar, container, false);

        edtCarName = (EditText) rootView.findViewById(R.id.addcar_edtcarname);
        edtOwnerName = (EditText) rootView.findViewById(R.id.addcar_edtownername);
        edtRegNumber = (EditText) rootView.findViewById(R.id.addcar_edtregnumber);
        tvCancelButton = (TextView) rootView.findViewById(R.id.addcar_tvcancel_button);
        tvSubmitButton = (TextView) rootView.findViewById(R.id.addcar_tvsubmit_button);

        tvCancelButton.setOnClickListener(this);
        tvSubmitButton.setOnClickListener(this);
        return rootView;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {
        // All three fields are read on every click, including Cancel, because carData is built
        // before the switch.
        carName = edtCarName.getText().toString().trim();
        ownerName = edtOwnerName.getText().toString().trim();
        // Removes all whitespace and upper-cases, so " mh 12 ab 1234 " becomes "MH12AB1234"; the
        // duplicate check and the server both see this form.
        regNum = edtRegNumber.getText().toString().trim().replaceAll("\\s+", "").toUpperCase();
        // The order must match addNewCar's indices: 0 registration, 1 owner, 2 model, 3 verified
        // flag; new cars start unverified.
        String[] carData = {regNum,ownerName,carName,"false"} ;
        //added car so verified flag false

        switch (v.getId()) {
            case R.id.addcar_tvcancel_button:
                tracker.send(GATrackerMaps.EVENT_CAR_ADD_CANCEL);
                parentActivity.onFragmentReplaceRequest(new MyCarBaseFragment(), false);
                break;
            case R.id.addcar_tvsubmit_button:
                tracker.send(GATrackerMaps.EVENT_CAR_ADD_SUBMIT);

                // Checks run in order and only the first failing one shows a toast, so an empty
                // car name hides any problem with the later fields.
                if (carName.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(),"Please enter your car name", Toast.LENGTH_SHORT).show();
                } else if (ownerName.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(),"Please enter your name", Toast.LENGTH_SHORT).show();
                }else if (regNum.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(),"Please enter your car registration number", Toast.LENGTH_SHORT).show();
                }else if (!regNum.equalsIgnoreCase("") && carDetailDataSource.regNumMathched(regNum)) {
                    Toast.makeText(getActivity(),"Car with same registration no. exists!", Toast.LENGTH_LONG).show();
                } else if(Utils.isNetworkConnected(getActivity()))
                    {
                    // Reached only when every field is filled, the number is new and a network
                    // connection exists.
                    addNewCar(carData, true, getActivity(), parentActivity);
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.network_msg), Toast.LENGTH_LONG).show();
                }
                break;

        }

    }

    /**
     * To register car owner's detail with CMS server.
     *
     * @param vals registration number, owner name, model and verified flag
     * @param showProgress
     * @param context
     * @param parentActivity
     */

    public boolean addNewCar(final String[] vals, boolean showProgress,
                          final Context context, final MyOnFragmentReplaceListener parentActivity) {
        final UserDetailsDataSource userdata = new UserDetailsDataSource(context);
        // Replaces the field with a data source on the given context; the callback inserts through
        // this instance.
        carDetailDataSource = new CarDetailsDatasource(context);

        try{
            // If CleverTap cannot be obtained, cleverTap keeps whatever value it held before,
            // which the success branch then uses.
            cleverTap = CleverTapAPI.getInstance(getActivity());
        }
        catch (CleverTapMetaDataNotFoundException e){
            e.printStackTrace();
        }
        catch (CleverTapPermissionsNotSatisfied e){
            e.printStackTrace();
        }

        try {
            // Shown before the request starts and dismissed first thing in the callback, so it
            // covers the whole round trip.
            progressDialog = ProgressDialog.show(context, "Adding Car",
                    "Please wait for a moment");
            MultipartEntity params = new MultipartEntity();
            try {
                // Each value is prefixed with "" so a null becomes the text "null" instead of
                // failing inside StringBody.
                params.addPart("phone",new StringBody(""+userdata.getUserOwnNumber()));
                // Sends the current car_id field, which is -1 unless an earlier reply on this
                // fragment instance set it.
                params.addPart("car_id",new StringBody(""+car_id));
                params.addPart("reg_num",new StringBody(""+vals[0]));
                params.addPart("owner_name",new StringBody(""+vals[1]));
                params.addPart("model",new StringBody(""+vals[2]));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncInvokeURLTask addCar = new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener(){

                private JSONObject newAddedCar = null;

                @Override
                public void onPostExecute(String output) {
                    try {
                        MyCar myCar = new MyCar();
                        progressDialog.dismiss();
                        newAddedCar = new JSONObject(output);
                        // Success needs an "error" key whose value equals "false" ignoring case; a
                        // missing key or any other value goes to the else branch.
                        if (newAddedCar.has("error") && newAddedCar.getString("error").equalsIgnoreCase("false")) {
                            cleverTap.event.push("Succesfully added a car");
                            // If the reply says success but has no car_id, nothing else happens:
                            // the dialog is gone and the form stays open.
                            if(newAddedCar.has("car_id")) {
                                car_id = newAddedCar.getInt("car_id");
                                // A car_id of zero or less counts as a failure and sets added to
                                // false without a toast or navigation.
                                if(car_id>0) {
                                    myCar.setCarId(car_id);
                                    myCar.setModelName(vals[2]);
                                    myCar.setOwner(vals[1]);
                                    myCar.setReg_num(vals[0]);
                                    // Only "false" in any case gives an unverified car; any other
                                    // flag value marks it verified.
                                    if(vals[3].equalsIgnoreCase("false")) {
                                        myCar.setData_verified(false);
                                    }else {
                                        myCar.setData_verified(true);
                                    }
                                    ContentValues cv = addCarDetails(myCar);

                                   // added becomes true only when the insert reports a positive
                                   // result; otherwise it keeps its previous value.
                                   if(carDetailDataSource.insertCarDetails(cv)>0) {
                                       carDetailDataSource.getCarList();
                                       added = true;
                                   }

                                }else {
                                    added = false;
                                }

                                if (added) {
                                    progressDialog.dismiss();
                                    // Points the shared position at the last index of the shared
                                    // car list, for example 2 when it holds three cars.
                                    StaticConfig.position = StaticConfig.myCarList.size() - 1;
                                    Toast.makeText(context, "Car Added Successfully", Toast.LENGTH_SHORT).show();
                                    parentActivity.onFragmentReplaceRequest(new MyCarBaseFragment(), false);
                                }
                            }
                        } else {
                            added = false;
                            // Shows the server's "text" message; if that key is missing, getString
                            // throws and the catch below shows the generic retry message instead.
                            Toast.makeText(context, newAddedCar.getString("text"), Toast.LENGTH_SHORT).show();
                            parentActivity.onFragmentReplaceRequest(new MyCarBaseFragment(), false);

                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.try_msg, Toast.LENGTH_SHORT).show();
                    }

                }
            },AsyncInvokeURLTask.REQUEST_TYPE_POST,params);

            String addCarBaseUrl = "https://dashboard.example/dealer/apis/v2/addcar?";
            // The CMS pass is appended straight after the "?" to form the query string of the
            // request URL.
            String myAddCarUrl = addCarBaseUrl + StaticConfig.getCMSPass();
            // the CMS pass stays out of the log
            Log.d("ADD CAR", addCarBaseUrl);
            // Runs the POST asynchronously; the reply arrives later in onPostExecute.
            addCar.execute(myAddCarUrl);

        } catch (Exception e) {

            // Any failure while building or launching the request is only printed, and the method
            // still returns added.
            System.out.println("Exception HIT SERVER: "+e.toString());
        }
        // Returns added as it stands when the request is launched, before the callback has run.
        return added;
    }

    /**
     * Maps a MyCar onto the column names of the car table; fields the callback never set go in
     * with whatever MyCar's getters return by default.
     */
    private ContentValues addCarDetails(MyCar mCar) {
        ContentValues cv = new ContentValues();
        cv.put("car_id", mCar.getCarId());
        cv.put("next_service_date", mCar.getNext_service_date());
        cv.put("insurance_expiry", mCar.getInsurance_expiry());
        cv.put("service_provider", mCar.getService_provider());
        cv.put("insurance_provider", mCar.getInsurance_provider());
        cv.put("puc_expiry", mCar.getPuc_expiry());
        cv.put("reg_num", mCar.getReg_num());
        cv.put("model", mCar.getModelName());
        cv.put("owner", mCar.getOwner());
        // Stored as a Boolean value in the ContentValues.
        cv.put("data_verified", mCar.isData_verified());
        cv.put("car_photo_path", mCar.getCar_photo_path());
        cv.put("car_photo_attempt_path", mCar.getCar_photo_attempt_path());
        cv.put("insurance_document_name", mCar.getInsurance_document_name());
        cv.put("puc_document_name", mCar.getPuc_document_name());
        return cv;
    }

}

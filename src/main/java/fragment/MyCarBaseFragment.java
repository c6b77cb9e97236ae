/*
 * Shows the signed-in user's current car: its details, photo and the due dates for service,
 * insurance and PUC, or an entry form when no car data exists. The current car lives in shared
 * static state in StaticConfig (myCar, myCarList, myCarListNames, position). The spinner switches
 * that car, and onResume or re_createLayout redraws from it through reconfigureLayoutView and
 * populateData. Edits and deletions are posted to the server and written to the local car table
 * only from the reply callback. Photo choices and picked dates are written to the local table
 * directly, and a saved date is then also sent to the server. Camera and gallery requests are
 * started on the activity, and their results come back through onActivityResult with the codes
 * declared here.
 */
package fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;

import config.StaticConfig;

import db.CarDetailsDatasource;
import db.DatabaseHelper;
import db.UserDetailsDataSource;

import dialog.MyPickerDialogFrag;

import googleAnalytics.GATrackerMaps;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import myJsonData.MyJSONData;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import service.AsyncInvokeURLTask;

import utils.Utils;

/**
 * Implements the picker dialog's result callback, so insurance and PUC date picks arrive in
 * onSendResult.
 */
public class MyCarBaseFragment extends MyFragment implements View.OnClickListener,
		MyPickerDialogFrag.onSendResultListener {
	private static String TAG = "MyCarBaseFragment";
	ScrollView mycarHasDataView, mycarNoDataView;
	TextView mobileNo, buttonEditMobileNo, editButton, carName, ownerName, regNo,
			insuranceDate, insuranceRemark, serviceDate, serviceRemark, goAheadService,
			pucDate, pucRemark, viewServiceHistoryButton, noDataOwnNumberTv,
			noDataSubmitCarData, goAheadInsurance;
	EditText noDataEditCarName, noDataEditOwnerName, noDataEditRegNo;
	LinearLayout manualFormHolder, pucHolder, insuranceHolder, serviceHolder;
	RelativeLayout orLineHolderLayout;
	Spinner carList;
	LinearLayout carSpinnerLL;
	View line2;
	/**
	 * Copies of the values populateData last showed. The edit dialog prefills its fields from
	 * them, so they stay empty until a car with a model name has been drawn.
	 */
	String strMobileNo = "", strCarName = "", strOwnerName = "", strRegno = "";
	TextView deleteCar;
	AlertDialog editDialog, dlgDeleteCar;
	ArrayAdapter<String> dataAdapter;

	DatabaseHelper dbhelp;

	ImageView takePhotoButton, carPic, mycarClickIcon;
	private ImageView fab;
	/**
	 * Request codes for the camera and gallery intents, matched in onActivityResult. They are
	 * passed to the activity's startActivityForResult rather than the fragment's, so the activity
	 * receives them unchanged.
	 */
	private static final int REQUEST_CODE_CLICK_MYCAR_PIC = 37;
	private static final int REQUEST_CODE_GALLERY_MYCAR_PIC = 38;
	/**
	 * Request codes for the date picker. onSendResult and the public static processSendResult
	 * switch on them.
	 */
	public static final int REQUEST_CODE_INSURANCE_SET_DATE = 17;
	public static final int REQUEST_CODE_PUC_SET_DATE = 23;

	/**
	 * Values of initExtraInt that make onCreate hand the screen over to another fragment straight
	 * away.
	 */
	public static final int REDIRECT_TO_SERVICE_HISTORY = 259;
	public static final int REDIRECT_TO_DOCUMENT_INSURANCE = 374;
	public static final int REDIRECT_TO_DOCUMENT_PUC = 834;

	/**
	 * Absolute path of the last temp image made by createImageFile, or the stored photo path read
	 * in the mycar_pic click.
	 */
	String mCurrentPhotoPath = "";
	/**
	 * Static so that the static processSendResult and pingInsuPUCUpdateToServer can use it. Every
	 * method that needs it assigns a new instance first, replacing the one held by any earlier
	 * user of the field.
	 */
	static CarDetailsDatasource carDetailDataSource;
	UserDetailsDataSource userDetailDataSource;
	/**
	 * Values for the car photo columns, rebuilt in selectImage and onActivityResult before each
	 * use.
	 */
	ContentValues cvv;

	/**
	 * Car id sent with delete and update requests. It is -1 until carUpdate or deleteCar reads one
	 * from StaticConfig.myCar, and deleteCar keeps the old value when the current id is not
	 * positive.
	 */
	int car_id = -1;
	/**
	 * Outcome flag written by the reply callbacks in deleteCar and carUpdate, and by carUpdate's
	 * create path.
	 */
	boolean updated = false;
	/**
	 * One progress dialog shared by deleteCar and carUpdate. Their reply callbacks, or the create
	 * path, dismiss it.
	 */
	ProgressDialog progressDialog;

	/**
	 * Built in onResume and re_createLayout, then passed from onSendResult to processSendResult.
	 */
	MyJSONData ownData;
	/**
	 * Set in onResume and re_createLayout. The submit_edit_data click uses it to hide the
	 * keyboard.
	 */
	InputMethodManager imm;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Puts back the default action bar view that onResume swapped for the My Car one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		baseActivityObj.setActionBarCustomView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initExtraInt comes from the base class. For the three redirect codes this screen is
		// replaced at once, and only the PUC case adds the swap to the back stack. Any other value
		// lets this fragment build its own view.
		switch (initExtraInt) {
			case REDIRECT_TO_SERVICE_HISTORY:
				parentActivity.onFragmentReplaceRequest(new ServiceHistoryFragment(), false);
				break;

			case REDIRECT_TO_DOCUMENT_INSURANCE:
				parentActivity.onFragmentReplaceRequest(
						MyCarDocumentsFragment.newInstance(MyCarDocumentsFragment.DOC_INSURANCE), false);
				break;

			case REDIRECT_TO_DOCUMENT_PUC:
				parentActivity.onFragmentReplaceRequest(MyCarDocumentsFragment.newInstance(MyCarDocumentsFragment.DOC_PUC), true);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DatabaseHelper dbhelp = new DatabaseHelper(getActivity());
		View rootLayout = inflater.inflate(R.layout.frag_mycar, container, false);

		mycarHasDataView = (ScrollView) rootLayout.findViewById(R.id.mycar_has_data_holder);
		mycarNoDataView = (ScrollView) rootLayout.findViewById(R.id.mycar_nodata_holder);

		manualFormHolder = (LinearLayout) rootLayout.findViewById(R.id.nodata_or_manual_form_holder);
		noDataOwnNumberTv = (TextView) rootLayout.findViewById(R.id.nodata_mobile_no);

		noDataSubmitCarData = (TextView) rootLayout.findViewById(R.id.submit_edit_data);
		noDataEditCarName = (EditText) rootLayout.findViewById(R.id.edit_car_name);
		noDataEditOwnerName = (EditText) rootLayout.findViewById(R.id.edit_owner_name);
		noDataEditRegNo = (EditText) rootLayout.findViewById(R.id.edit_reg_no);

		buttonEditMobileNo = (TextView) rootLayout.findViewById(R.id.button_edit_mobno);

		orLineHolderLayout = (RelativeLayout) rootLayout.findViewById(R.id.or_line_holder);

		// Both are hidden here, and nothing else in this class shows them again.
		buttonEditMobileNo.setVisibility(View.GONE);
		orLineHolderLayout.setVisibility(View.GONE);

		serviceHolder = (LinearLayout) rootLayout.findViewById(R.id.service_holder);
		insuranceHolder = (LinearLayout) rootLayout.findViewById(R.id.insurance_holder);
		pucHolder = (LinearLayout) rootLayout.findViewById(R.id.puc_holder);

		fab = (ImageView) rootLayout.findViewById(R.id.fab);
		// The add button opens MyCarAddFragment on the back stack, so Back returns here.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				replaceFragment(new MyCarAddFragment(), true);
			}
		});


		carPic = (ImageView) rootLayout.findViewById(R.id.mycar_pic);
		mycarClickIcon = (ImageView) rootLayout.findViewById(R.id.mycar_click_pic_icon);
		editButton = (TextView) rootLayout.findViewById(R.id.edit);
		takePhotoButton = (ImageView) rootLayout.findViewById(R.id.take_photo);
		viewServiceHistoryButton = (TextView) rootLayout.findViewById(R.id.view_history);
		carName = (TextView) rootLayout.findViewById(R.id.mycar_name);
		ownerName = (TextView) rootLayout.findViewById(R.id.owner_name);
		mobileNo = (TextView) rootLayout.findViewById(R.id.mobile_number);
		regNo = (TextView) rootLayout.findViewById(R.id.reg_num);

		// The service, insurance and PUC blocks reuse one layout, so each child view is looked up
		// inside its own holder by the same ids. Titles and link labels are set here, and
		// populateData later changes the labels to Reset once a date exists.
		goAheadService = (TextView) serviceHolder.findViewById(R.id.tv_go_ahead);
		goAheadInsurance = (TextView) insuranceHolder.findViewById(R.id.tv_go_ahead);
		TextView serviceTitle = (TextView) serviceHolder.findViewById(R.id.title_tv);
		serviceTitle.setText("Next Service");
		goAheadService.setPaintFlags(goAheadService.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		goAheadService.setText("Set Now");
		serviceTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		TextView insuranceTitle = (TextView) insuranceHolder.findViewById(R.id.title_tv);
		insuranceTitle.setText("Insurance");
		insuranceTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		goAheadInsurance.setPaintFlags(goAheadInsurance.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		goAheadInsurance.setText("Set Now");
		TextView pucTitle = (TextView) pucHolder.findViewById(R.id.title_tv);
		pucTitle.setText("PUC");
		pucTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		serviceDate = (TextView) serviceHolder.findViewById(R.id.date_tv);
		serviceRemark = (TextView) serviceHolder.findViewById(R.id.remark_tv);
		insuranceDate = (TextView) insuranceHolder.findViewById(R.id.date_tv);
		insuranceRemark = (TextView) insuranceHolder.findViewById(R.id.remark_tv);
		pucDate = (TextView) pucHolder.findViewById(R.id.date_tv);
		pucRemark = (TextView) pucHolder.findViewById(R.id.remark_tv);

		// All these views share onClick below, which switches on the view id.
		noDataSubmitCarData.setOnClickListener(this);
		carPic.setOnClickListener(this);
		editButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		viewServiceHistoryButton.setOnClickListener(this);
		serviceHolder.setOnClickListener(this);
		insuranceHolder.setOnClickListener(this);
		pucHolder.setOnClickListener(this);

		carList = (Spinner) rootLayout.findViewById(R.id.car_list);
		carSpinnerLL = (LinearLayout) rootLayout.findViewById(R.id.select_car_layout);
		deleteCar = (TextView) rootLayout.findViewById(R.id.delete_car);
		deleteCar.setPaintFlags(deleteCar.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		deleteCar.setOnClickListener(this);

		// The adapter wraps the shared StaticConfig.myCarListNames list itself, so setSpinnerData
		// only has to call notifyDataSetChanged after that list changes.
		dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_multiplecar,
				StaticConfig.myCarListNames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carList.setAdapter(dataAdapter);
		carList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

				// Each entry must read model, comma, registration. For example, 'Sedan,
				// AB12CD3456' gives modelName 'Sedan' and regnum 'AB12CD3456'. Only the
				// registration is trimmed, and an entry with no comma makes the second nextToken
				// throw.
				String selectedItem = arg0.getItemAtPosition(position).toString();
				StringTokenizer st = new StringTokenizer(selectedItem, ",");
				String modelName = st.nextToken();
				String regnum = st.nextToken().trim();
				// Every car matching both fields case-insensitively becomes StaticConfig.myCar and
				// saves the spinner index as last_pos; with duplicates the last match wins. The
				// layout is rebuilt even when nothing matches.
				for (int idx = 0; idx < StaticConfig.myCarList.size(); idx++) {
					if (StaticConfig.myCarList.get(idx).getModelName().equalsIgnoreCase(modelName) &&
							StaticConfig.myCarList.get(idx).getReg_num().equalsIgnoreCase(regnum)) {
						StaticConfig.myCar = StaticConfig.myCarList.get(idx);

						StaticConfig.position = position;
						UserDetailsDataSource userDetailDataSource = new UserDetailsDataSource(getActivity());
						ContentValues cv = new ContentValues();
						cv.put("last_pos", position);
						userDetailDataSource.updateUserDetails(cv);
					}
				}
				re_createLayout();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		return rootLayout;
	}

	/**
	 * With backStack true the swap is pushed, so Back undoes it. With false every back stack entry
	 * is popped first, which makes the new fragment the root. commitAllowingStateLoss lets the
	 * commit run even after the activity saved its state, though the transaction may then be lost
	 * on restore.
	 */
	protected void replaceFragment(Fragment fragment, boolean backStack) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.zoom_in, R.anim.fade_out, R.anim.fade_in, R.anim.zoom_out);
		ft.replace(R.id.fragment_container, fragment);
		if (backStack) {
			ft.addToBackStack(null);
		} else {
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * With at least one car name, it refreshes the adapter and reselects StaticConfig.position.
	 * With none, it hides the spinner and its row, and nothing in this class makes them visible
	 * again.
	 */
	private void setSpinnerData() {
		if (StaticConfig.myCarListNames.size() >= 1) {
			dataAdapter.notifyDataSetChanged();
			carList.setSelection(StaticConfig.position);
		} else {
			// hide layout
			carList.setVisibility(View.GONE);
			carSpinnerLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws for the current StaticConfig.myCar after a spinner pick or a successful edit. It
	 * repeats onResume's setup but keeps the existing data sources.
	 */
	private void re_createLayout() {
		setSpinnerData();
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		ownData = new MyJSONData(getActivity(), 0);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		NotificationManager mNotificationManager = (NotificationManager) ((FragmentActivity) parentActivity)
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancel(tag, id) removes only a notification posted with the same tag and id. These three
		// pairs must therefore match the ones used where the car, insurance and PUC reminders are
		// posted.
		mNotificationManager.cancel("MyCarData", 1);
		mNotificationManager.cancel("InsuranceDue", 1);
		mNotificationManager.cancel("PUCDue", 1);
		reconfigureLayoutView();
	}

	@Override
	public void onResume() {
		// The data sources are created before reconfigureLayoutView runs, because its no-data
		// branch reads userDetailDataSource.
		super.onResume();
		carDetailDataSource = new CarDetailsDatasource(getActivity());
		userDetailDataSource = new UserDetailsDataSource(getActivity());
		baseActivityObj.setMyCarActionBarCustomView();
		setSpinnerData();
		DatabaseHelper dbhelp = new DatabaseHelper(getActivity());
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		ownData = new MyJSONData(getActivity(), 0);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		NotificationManager mNotificationManager = (NotificationManager) ((FragmentActivity) parentActivity)
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel("MyCarData", 1);
		mNotificationManager.cancel("InsuranceDue", 1);
		mNotificationManager.cancel("PUCDue", 1);
		reconfigureLayoutView();
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onClick(View view) {
		// Rebuilt first because the mycar_pic case reads the stored photo path from it.
		carDetailDataSource = new CarDetailsDatasource(getActivity());
		ContentValues cvv = new ContentValues();

		switch (view.getId()) {
			case R.id.edit:
				tracker.send(GATrackerMaps.EVENT_EDIT_DATA);
				tracker.send(GATrackerMaps.VIEW_MYCAR_REPORT);
				cleverTap.event.push("Clicked Edit Car Details button- My Car Screen");
				AlertDialog.Builder editDetailsDialogBuilder = new AlertDialog.Builder(
						getActivity());

				// The dialog's fields start from the values populateData last showed.
				ScrollView editCarView = (ScrollView) getActivity().getLayoutInflater().inflate(
						R.layout.dialog_dataentry, null);

				TextView mobileNoView = (TextView) editCarView.findViewById(R.id.mobile_no);
				final EditText edCarName = (EditText) editCarView.findViewById(R.id.edit_car_name);
				final EditText edOwnerName = (EditText) editCarView.findViewById(R.id.edit_owner_name);
				final EditText edRegNo = (EditText) editCarView.findViewById(R.id.edit_reg_no);

				mobileNoView.setText(strMobileNo);
				edCarName.setText(strCarName);
				edOwnerName.setText(strOwnerName);
				edRegNo.setText(strRegno);
				TextView editSubmitButton = (TextView) editCarView.findViewById(R.id.submit_edit_data);
				// Checks the dialog input in the order car name, owner, registration, and toasts
				// only the first empty one. A valid entry goes to carUpdate as an edit, whose
				// reply callback closes this dialog once both the server and the local update
				// succeed.
				editSubmitButton.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("DefaultLocale")
					@Override
					public void onClick(View view) {
						String editCarName = edCarName.getText().toString().trim();
						String editOwnerName = edOwnerName.getText().toString().trim();
						// The registration is trimmed, stripped of all whitespace and uppercased,
						// so ' ab 12 cd ' becomes 'AB12CD'.
						String editRegNo = edRegNo.getText().toString().trim().replaceAll("\\s+", "").toUpperCase();

						if (editCarName.equalsIgnoreCase("")) {
							Toast.makeText(getActivity(), "Please enter your car model name!",
									Toast.LENGTH_LONG).show();
						} else if (editOwnerName.equalsIgnoreCase("")) {
							Toast.makeText(getActivity(), "Please enter your name!",
									Toast.LENGTH_LONG).show();
						} else if (editRegNo.equalsIgnoreCase("")) {
							Toast.makeText(getActivity(), "Please enter your car registration number!",
									Toast.LENGTH_LONG).show();
						} else {
							tracker.send(GATrackerMaps.EVENT_EDIT_DATA_SUBMIT);
							// The order is fixed as reg, owner, model, verified flag. carUpdate
							// and carUpdateToDB read the fields by these indexes.
							String[] carData = {editRegNo, editOwnerName, editCarName, "true"};
							if (Utils.isNetworkConnected(getActivity())) {
								if (carUpdate(carData, false)) {
									Toast.makeText(getActivity(), "Car" + car_id + "Updated Successfully",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getActivity(),
										getResources().getString(R.string.network_msg),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});


				editDetailsDialogBuilder.setTitle("Edit your car details");
				editDetailsDialogBuilder.setView(editCarView);
				editDialog = editDetailsDialogBuilder.show();
				break;

			// Submit from the no-data form. It runs the same checks as the edit dialog, but the
			// car goes through carUpdate's create path. The network check comes first, so an
			// offline tap gets only a toast.
			case R.id.submit_edit_data:
				if (Utils.isNetworkConnected(getActivity())) {
					// imm is set in onResume, so it is ready by the time a click can arrive.
					imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
					String editCarName = noDataEditCarName.getText().toString().trim();
					String editOwnerName = noDataEditOwnerName.getText().toString().trim();
					String editRegNo = noDataEditRegNo.getText().toString().trim().replaceAll("\\s+", "").toUpperCase();

					if (editCarName.equalsIgnoreCase("")) {
						Toast.makeText(getActivity(), "Please enter your car model name!",
								Toast.LENGTH_LONG).show();
					} else if (editOwnerName.equalsIgnoreCase("")) {
						Toast.makeText(getActivity(), "Please enter your name!",
								Toast.LENGTH_LONG).show();
					} else if (editRegNo.equalsIgnoreCase("")) {
						Toast.makeText(getActivity(), "Please enter your car registration number!",
								Toast.LENGTH_LONG).show();
					} else {
						tracker.send(GATrackerMaps.EVENT_REPORT_PROBLEM_SUBMIT);
						String[] carData = {editRegNo, editOwnerName, editCarName, "true"};
						carUpdate(carData, true);
					}
				} else {
					Toast.makeText(getActivity(), "Please check your internet connection.",
							Toast.LENGTH_LONG).show();
				}
				break;

			// Insurance and PUC open the document screen on the back stack, while the service
			// block switches to the service tab instead.
			case R.id.insurance_holder:
				cleverTap.event.push("Clicked Insurance button- My Car Screen");
				tracker.send(GATrackerMaps.EVENT_CAR_INSURANCE_VIEW_DOC);
				parentActivity.onFragmentReplaceRequest(MyCarDocumentsFragment.newInstance(MyCarDocumentsFragment.DOC_INSURANCE),
						true);
				break;

			case R.id.puc_holder:
				tracker.send(GATrackerMaps.EVENT_CAR_PUC_VIEW_DOC);
				parentActivity.onFragmentReplaceRequest(MyCarDocumentsFragment.newInstance(MyCarDocumentsFragment.DOC_PUC),
						true);
				break;

			case R.id.service_holder:
				tracker.send(GATrackerMaps.EVENT_CAR_NEXT_SERVICE);
				cleverTap.event.push("Clicked Service button- My Car Screen");
				parentActivity.onTabChangeRequest(StaticConfig.getTabPositionFromName("service"));
				break;

			case R.id.mycar_pic:
				// view pic
				mCurrentPhotoPath = carDetailDataSource.getPhotoPath();
				if (!mCurrentPhotoPath.equalsIgnoreCase("")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + mCurrentPhotoPath), "image/*");
					startActivity(intent);
				} else {
					selectImage();
				}
				break;

			case R.id.delete_car:
				tracker.send(GATrackerMaps.EVENT_MY_CAR_DELETE_DIALOG);
				cleverTap.event.push("Clicked Delete Car button- My Car Screen");
				AlertDialog.Builder deleteprofileDialog = new AlertDialog.Builder(getActivity());
				// Setting Dialog Message
				deleteprofileDialog.setMessage("This Car will be deleted!");

				// Setting Positive "Delete" Button
				deleteprofileDialog.setPositiveButton("Delete", new
						DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// dlgDeleteCar was assigned from show() when the dialog opened, so
								// it is set by the time a button is pressed.
								dlgDeleteCar.dismiss();
								// The network is checked only after confirmation. When offline,
								// the dialog closes and nothing is deleted.
								if (Utils.isNetworkConnected(getActivity())) {
									tracker.send(GATrackerMaps.EVENT_MY_CAR_DELETE);
									deleteCar();
								} else {
									Toast.makeText(getActivity(),
											getResources().getString(R.string.network_msg),
											Toast.LENGTH_LONG).show();
								}
							}
						});
				// Setting Negative "Cancel" Button
				deleteprofileDialog.setNegativeButton("Cancel", new
						DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dlgDeleteCar.dismiss();
							}
						});
				// Showing Alert Message
				dlgDeleteCar = deleteprofileDialog.show();
				break;

			case R.id.take_photo:
				tracker.send(GATrackerMaps.EVENT_CAR_CLICK_PIC);
				selectImage();
				break;

			case R.id.view_history:
				tracker.send(GATrackerMaps.EVENT_CAR_VIEW_HISTORY);
				parentActivity.onFragmentReplaceRequest(new ServiceHistoryFragment(), true);
				break;

			default:
				break;
		}
	}

	/**
	 * Posts car_id and phone to the delete endpoint, and the reply is handled later in the
	 * callback. The method returns whatever value updated holds at that moment.
	 */
	protected boolean deleteCar() {
		progressDialog = ProgressDialog.show(getActivity(), "Deleting Car", "Please wait for a moment");
		// A non-positive id leaves car_id at its previous value, which is -1 if no earlier request
		// set it.
		if (StaticConfig.myCar.getCarId() > 0) {
			car_id = StaticConfig.myCar.getCarId();
		}
		try {

			/* HttpRequest */
			MultipartEntity reqEntity = new MultipartEntity();
			try {
				reqEntity.addPart("car_id", new StringBody("" + car_id));
				reqEntity.addPart("phone", new StringBody("" + StaticConfig.LOGGED_PHONE_NUMBER));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			AsyncInvokeURLTask task = new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {
				private JSONObject deletedCar = null;

				@Override
				public void onPostExecute(String output) {
					try {
						// The dialog closes before parsing, so a reply that is not JSON still
						// clears it and only prints the exception.
						progressDialog.dismiss();
						DatabaseHelper dbhelp = new DatabaseHelper(getActivity());
						deletedCar = new JSONObject(output);
						// Success means an 'error' field equal to 'false' in any case. Any other
						// reply shows the server's 'text' and leaves the local row in place.
						if (deletedCar.has("error") && deletedCar.getString("error")
								.equalsIgnoreCase("false")) {
							cleverTap.event.push("Succesfully deleted a car");
							carDetailDataSource.deleteACarFromDb(StaticConfig.myCar.getCarId());
							Toast.makeText(getActivity(), "" + deletedCar.getString("text"), Toast.LENGTH_SHORT).show();
							updated = true;
							// getCarList returns the number of cars left. At zero, the no-data
							// view is shown and the spinner row and add button are hidden. The
							// screen is then replaced by a new instance with the back stack
							// cleared.
							if(carDetailDataSource.getCarList()==0){
								mycarNoDataView.setVisibility(View.VISIBLE);
								mycarHasDataView.setVisibility(View.GONE);
								carSpinnerLL.setVisibility(View.GONE);

								fab.setVisibility(View.GONE);
							}
							parentActivity.onFragmentReplaceRequest(new MyCarBaseFragment(), false);
						} else {
							Toast.makeText(getActivity(), "" + deletedCar.getString("text"), Toast.LENGTH_SHORT).show();
							updated = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, AsyncInvokeURLTask.REQUEST_TYPE_POST, reqEntity);

			// The query string from getCMSPass follows the '?' directly.
			String deleteCarUrl = "https://api.carcare.example/showroom/apis/v2/deletecar?"
					+ StaticConfig.getCMSPass();
			task.execute(new String[]{deleteCarUrl});
		} catch (Exception e) {
			System.out.println("Exception HIT SERVER: " + e.toString());
		}

		return updated;
	}

	/**
	 * Writes the four fields into the local car table. An edit updates the current car's row and
	 * needs a positive id and at least one changed row, while a create inserts and needs a
	 * positive row id. getCarList is then called, and its return is ignored. Any other case, such
	 * as an edit with no current id, returns false.
	 */
	protected boolean carUpdateToDB(String[] carData, boolean isCreatecar) {
		carDetailDataSource = new CarDetailsDatasource(getActivity());
		ContentValues cv = new ContentValues();
		cv.put("model", carData[2]);
		cv.put("owner", carData[1]);
		cv.put("reg_num", carData[0]);
		cv.put("data_verified", carData[3]);
		int count = 0;
		long lastid = 0;
		if ((!isCreatecar) && StaticConfig.myCar.getCarId() > 0) {
			count = carDetailDataSource.updateCarDetails(cv, StaticConfig.myCar.getCarId());
			if (count > 0) {
				carDetailDataSource.getCarList();
				return true;
			}
		} else {
			if (isCreatecar) {
				lastid = carDetailDataSource.insertCarDetails(cv);
				if (lastid > 0) {
					carDetailDataSource.getCarList();
					return true;
				}
			}
		}
		return false;
	}

	private void selectImage() {
		// Each choice is matched by comparing the tapped label, so the strings here and in the
		// checks below must stay identical.
		final CharSequence[] imageArray = {"Take Photo", "From Gallery"};
		carDetailDataSource = new CarDetailsDatasource(getActivity());
		cvv = new ContentValues();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture:");
		builder.setItems(imageArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (imageArray[item].equals("Take Photo")) {
					// click a pic
					tracker.send(GATrackerMaps.EVENT_CAR_CLICK_PIC);
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// createImageFile makes an empty file and records its path. That path is
						// saved as car_photo_attempt_path before the camera starts, and
						// onActivityResult reads it back from the database rather than from
						// mCurrentPhotoPath.
						File f = createImageFile();
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
						cvv.put("car_photo_attempt_path", mCurrentPhotoPath);
						carDetailDataSource.updateCarDetails(cvv, StaticConfig.myCar.getCarId());
						getActivity().startActivityForResult(takePictureIntent, REQUEST_CODE_CLICK_MYCAR_PIC);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), "Sorry! Camera not available.",
								Toast.LENGTH_LONG).show();
					} catch (IOException ee) {
						Toast.makeText(getActivity(), "Problem creating image location!",
								Toast.LENGTH_LONG).show();
					}
				} else if (imageArray[item].equals("From Gallery")) {
					// choose from a gallery
					Intent chooseFromGalleryintent = new
							Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					getActivity().startActivityForResult(chooseFromGalleryintent,
							REQUEST_CODE_GALLERY_MYCAR_PIC);
				}
			}
		});
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		carDetailDataSource = new CarDetailsDatasource(getActivity());
		cvv = new ContentValues();
		String photoPath = "";
		// Only RESULT_OK stores a path. For the camera it is the saved attempt path, and for the
		// gallery it is the file path in the MediaStore DATA column of the picked item.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_CLICK_MYCAR_PIC:
					tracker.send(GATrackerMaps.EVENT_CAR_SET_PIC);
					photoPath = carDetailDataSource.getPhotoAttemptPath();
					break;

				case REQUEST_CODE_GALLERY_MYCAR_PIC:
					tracker.send(GATrackerMaps.EVENT_CAR_SET_PIC_FROM_GALLERY);
					Uri imageFromGallery = data.getData();
					String[] Imagefilename = {MediaStore.Images.Media.DATA};
					Cursor cursor = getActivity().getContentResolver().query(
							imageFromGallery, Imagefilename, null, null, null);
					// A provider with no cursor, no row or no file path leaves the photo as it is.
					if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(Imagefilename[0]) >= 0
							&& !cursor.isNull(cursor.getColumnIndex(Imagefilename[0]))) {
						photoPath = cursor.getString(cursor
								.getColumnIndex(Imagefilename[0]));
					}
					if (cursor != null)
						cursor.close();
					break;
			}
			// A non-empty path becomes car_photo_path, and the picture view is redrawn from it.
			if (!photoPath.equalsIgnoreCase("")) {
				cvv.put("car_photo_path", photoPath);
				carDetailDataSource.updateCarDetails(cvv, StaticConfig.myCar.getCarId());
				setMycarPic();
			}

		} else if (requestCode == REQUEST_CODE_CLICK_MYCAR_PIC) {
			// the empty file made for the cancelled photo
			File f = new File(carDetailDataSource.getPhotoAttemptPath());
			f.delete();
		}
	}

	/**
	 * Creates or edits the current car. An edit posts id, registration, owner, model and phone,
	 * and only a reply with error 'false' leads to carUpdateToDB and a redraw. A create hands the
	 * values to MyCarAddFragment.addNewCar synchronously.
	 */
	private boolean carUpdate(final String[] vals, final boolean doCreate) {
		DatabaseHelper dbhelp = new DatabaseHelper(getActivity());
		progressDialog = ProgressDialog.show(getActivity(), "Updating Car", "Please wait for a moment");
		car_id = StaticConfig.myCar.getCarId();
		// An edit is updated only when the dealer's reply comes, after this returns.
		updated = false;
		try {

			/* HttpRequest */
			MultipartEntity reqEntity = new MultipartEntity();
			try {
				reqEntity.addPart("car_id", new StringBody("" + car_id));
				reqEntity.addPart("reg_num", new StringBody("" + vals[0]));
				reqEntity.addPart("owner_name", new StringBody("" + vals[1]));
				reqEntity.addPart("model", new StringBody("" + vals[2]));
				reqEntity.addPart("phone", new StringBody("" + StaticConfig.LOGGED_PHONE_NUMBER));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (!doCreate) {
				AsyncInvokeURLTask task = new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {
					private JSONObject updatedCar = null;

					@Override
					public void onPostExecute(String output) {
						progressDialog.dismiss();
						try {
							updatedCar = new JSONObject(output);
							// Because && short-circuits, the assignment to updated runs only after
							// the server check passes. The server's 'text' is toasted whatever the
							// outcome.
							if (updatedCar.has("error") && updatedCar.getString("error")
									.equalsIgnoreCase("false") && (updated = carUpdateToDB(vals, doCreate))) {
								// editDialog comes from the edit button, whose submit is the only
								// call here with doCreate false.
								editDialog.dismiss();
								re_createLayout();
							}
							Toast.makeText(getActivity(), updatedCar.getString("text"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, AsyncInvokeURLTask.REQUEST_TYPE_POST, reqEntity);

				String updateCarBaseUrl = "https://api.carcare.example/showroom/apis/v2/updatecar?";
				Log.d("UPDATE CAR", updateCarBaseUrl);
				task.execute(new String[]{updateCarBaseUrl + StaticConfig.getCMSPass()});
			} else {
				// The create path sends no request from this method, so the dialog closes at once.
				progressDialog.dismiss();
				updated = new MyCarAddFragment().addNewCar(vals, false, getActivity(), parentActivity);
			}
		} catch (Exception e) {
			System.out.println("Exception HIT SERVER: " + e.toString());
		}

		return updated;
	}

	/**
	 * Called by the date picker. Tracking and the redraw happen only when processSendResult
	 * reports the row saved.
	 */
	@Override
	public void onSendResult(String result, int requestCode) {

		if (processSendResult(getActivity(), result, requestCode, ownData)) {
			switch (requestCode) {
				case REQUEST_CODE_INSURANCE_SET_DATE:
					tracker.send(GATrackerMaps.EVENT_CAR_SET_DATE_INSURANCE);
					break;

				case REQUEST_CODE_PUC_SET_DATE:
					tracker.send(GATrackerMaps.EVENT_CAR_SET_DATE_PUC);
					break;
			}
			populateData();
		}
	}

	/**
	 * Stores a picked insurance or PUC date for the current car, converted by
	 * getServerFormatFromChosen. When a row changed, it sends the car's dates to the server. It
	 * returns false for a zero-row update or any other request code, and being static it needs
	 * only a Context.
	 */
	public static boolean processSendResult(Context context, String result, int requestCode,
											MyJSONData myJsonData) {
		boolean status = true;
		carDetailDataSource = new CarDetailsDatasource(context);
		ContentValues cv = new ContentValues();
		switch (requestCode) {
			case REQUEST_CODE_INSURANCE_SET_DATE:
				cv.put("insurance_expiry", MyJSONData.getServerFormatFromChosen(result));
				if (carDetailDataSource.updateCarDetails(cv, StaticConfig.myCar.getCarId()) > 0) {
					// also ping service to store at their end.
					Cursor car_cursor = carDetailDataSource.getDetailsOfCarId();
					pingInsuPUCUpdateToServer(car_cursor, context);
				} else {
					status = false;
				}
				break;

			case REQUEST_CODE_PUC_SET_DATE:
				cv.put("puc_expiry", MyJSONData.getServerFormatFromChosen(result));
				if (carDetailDataSource.updateCarDetails(cv, StaticConfig.myCar.getCarId()) > 0) {
					// also ping service to store at their end.
					Cursor car_cursor = carDetailDataSource.getDetailsOfCarId();
					pingInsuPUCUpdateToServer(car_cursor, context);
				} else {
					status = false;
				}
				break;

			default:
				status = false;
				break;
		}
		return status;

	}

	/**
	 * Reads the first row of the cursor, closes the cursor, and sends all dates and both providers
	 * as a GET to the dates endpoint. An empty cursor sends every value as an empty string.
	 */
	public static void pingInsuPUCUpdateToServer(Cursor car_cursor, final Context cxt) {
		UserDetailsDataSource userDetailsDataSource = new UserDetailsDataSource(cxt);
		carDetailDataSource = new CarDetailsDatasource(cxt);
		try {

			/* HttpRequest */

			AsyncInvokeURLTask task = new AsyncInvokeURLTask(new AsyncInvokeURLTask
					.OnPostExecuteListener() {

				@Override
				public void onPostExecute(String output) {
					try {
						JSONObject carJSON = new JSONObject(output);
						if (carJSON.has("error") && carJSON.getString("error")
								.equalsIgnoreCase("false")) {
							Toast.makeText(cxt, "Details Updated Successfully", Toast
									.LENGTH_LONG).show();
						} else {
							if (carJSON.has("text")) {
								Toast.makeText(cxt, carJSON.getString("text"), Toast
										.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after every reply, success or not, and closes the shared static data
					// source.
					carDetailDataSource.close();
				}
			}, AsyncInvokeURLTask.REQUEST_TYPE_GET);
			String insuExpiry = "", pucExpiry = "", insuProvider = "", nextServiceProvider = "",
					nextServiceDate = "";
			if (car_cursor.moveToFirst()) {
				// A null column value makes the trim or encode call below throw, and the catch at
				// the end then sends nothing.
				nextServiceDate = car_cursor.getString(car_cursor.getColumnIndex
						("next_service_date"));
				insuExpiry = car_cursor.getString(car_cursor.getColumnIndex
						("insurance_expiry"));
				pucExpiry = car_cursor.getString(car_cursor.getColumnIndex("puc_expiry"));
				insuProvider = car_cursor.getString(car_cursor.getColumnIndex
						("insurance_provider"));
				nextServiceProvider = car_cursor.getString(car_cursor.getColumnIndex
						("service_provider"));
			}
			car_cursor.close();
			String datesUrl = "https://api.carcare.example/showroom/apis/v2/datesrecord?phone=" + userDetailsDataSource.getUserOwnNumber();
			datesUrl += "&car_id=" + URLEncoder.encode("" + StaticConfig.myCar.getCarId(),
					"UTF-8");
			// Dates are appended trimmed but not URL-encoded, while the id and both provider names
			// are encoded.
			datesUrl += "&date_serv=" + nextServiceDate.trim();
			datesUrl += "&date_insu=" + insuExpiry.trim();
			datesUrl += "&date_puc=" + pucExpiry.trim();
			datesUrl += "&insurance_provider=" + URLEncoder.encode(insuProvider, "UTF-8");
			datesUrl += "&service_provider=" + URLEncoder.encode(nextServiceProvider, "UTF-8");
			task.execute(new String[]{datesUrl + "&" + StaticConfig.getCMSPass()});
		} catch (Exception e) {
		}
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "MyCar_" + timeStamp + "_";
		File albumF = getAlbumDir();
		File imageF = File.createTempFile(imageFileName, ".jpg", albumF);
		mCurrentPhotoPath = imageF.getAbsolutePath();
		return imageF;
	}

	private File getAlbumDir() {
		// The public Pictures directory plus the sub path. If mkdirs fails, createTempFile throws
		// IOException and selectImage shows its toast.
		File storageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "/CarKeeper/MyCar");
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		return storageDir;
	}

	private void setMycarPic() {
		carDetailDataSource = new CarDetailsDatasource(getActivity());
		cvv = new ContentValues();
		// decodeFile gives null for an empty, missing or unreadable path, which shows the
		// silhouette and the tap icon. A decoded bitmap shows the photo and the retake button.
		Bitmap bmp = BitmapFactory.decodeFile(carDetailDataSource.getPhotoPath());
		if (bmp != null) {
			carPic.setImageBitmap(bmp);
			mycarClickIcon.setVisibility(View.GONE);
			takePhotoButton.setVisibility(View.VISIBLE);
		} else {
			carPic.setImageResource(R.drawable.mycar_silhouette1);
			mycarClickIcon.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.GONE);
		}

	}

	private void reconfigureLayoutView() {
		// A non-empty model name on StaticConfig.myCar selects the details view; otherwise the
		// no-data view is shown.
		if (!StaticConfig.myCar.getModelName().equalsIgnoreCase("")) {
			tracker.send(GATrackerMaps.VIEW_MYCAR);
			cleverTap.event.push("Opened My Car with details Screen");
			toolbarListener.setAddCarButton(true);
			mycarHasDataView.setVisibility(View.VISIBLE);
			mycarNoDataView.setVisibility(View.GONE);
			toolbarListener.setText("My Car");
			deleteCar.setVisibility(View.VISIBLE);
			//hide image if the device does not have a camera
			if (getActivity().getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				// Without a camera feature, the picture and both photo controls are hidden, so the
				// picker cannot be reached from this screen.
				carPic.setVisibility(View.VISIBLE);
				mycarClickIcon.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the button's space, and setMycarPic then sets the real state
				// from the stored photo.
				takePhotoButton.setVisibility(View.INVISIBLE);
				setMycarPic();
			} else {
				carPic.setVisibility(View.GONE);
				mycarClickIcon.setVisibility(View.GONE);
				takePhotoButton.setVisibility(View.GONE);
			}
			populateData();

		} else {

			mycarNoDataView.setVisibility(View.VISIBLE);
			mycarHasDataView.setVisibility(View.GONE);
			deleteCar.setVisibility(View.GONE);

			long phoneno = StaticConfig.LOGGED_PHONE_NUMBER;
			noDataOwnNumberTv.setText("" + userDetailDataSource.getUserOwnNumber());

			// The manual form appears only when the stored server text is exactly this message,
			// and a car id of 0 shows the searching state. Any other id with an empty model name
			// changes neither the form's visibility nor the title.
			if (userDetailDataSource.getJsonText().equalsIgnoreCase("No details found for the phone number.")) {
				cleverTap.event.push("Opened My Car without details Screen");
				toolbarListener.setText("Data not found!");
				manualFormHolder.setVisibility(View.VISIBLE);
				carSpinnerLL.setVisibility(View.GONE);
				deleteCar.setVisibility(View.GONE);
				fab.setVisibility(View.GONE);
				tracker.send(GATrackerMaps.VIEW_MYCAR_REPORT);
			} else if (StaticConfig.myCar.getCarId() == 0) {
				toolbarListener.setText("Searching for your data!");
				manualFormHolder.setVisibility(View.GONE);
				tracker.send(GATrackerMaps.VIEW_MYCAR_SEARCHING);
				Toast toast = Toast
						.makeText(
								getActivity().getApplicationContext(),
								"Searching for car data matching your login credentials. Please wait...",
								Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/**
	 * Fills the details card. The assignments inside setText keep the str fields in step for the
	 * edit dialog.
	 */
	private void populateData() {
		carDetailDataSource = new CarDetailsDatasource(getActivity());
		mobileNo.setText(strMobileNo = "" + StaticConfig.LOGGED_PHONE_NUMBER);
		carName.setText(strCarName = StaticConfig.myCar.getModelName());
		ownerName.setText(strOwnerName = StaticConfig.myCar.getOwner());
		strRegno = StaticConfig.myCar.getReg_num();
		// A blank registration shows '---', but strRegno keeps the raw value for the dialog.
		if (strRegno.trim().equalsIgnoreCase("")) {
			regNo.setText("---");
		} else {
			regNo.setText(strRegno);
		}
		String nextServiceDate = carDetailDataSource.getNextServiceDate(StaticConfig.myCar.getCarId());
		String insuranceExpiry = carDetailDataSource.getInsuranceExpiry(StaticConfig.myCar.getCarId());
		String pucExpiry = carDetailDataSource.getPucExpiry(StaticConfig.myCar.getCarId());
		Date now = new Date();

		// An empty string and '0000-00-00' both mean no date is set. The set branch resets the
		// typeface to NORMAL because an earlier draw may have left it BOLD.
		if (nextServiceDate.equalsIgnoreCase("") || nextServiceDate.equalsIgnoreCase("0000-00-00")) {
			serviceRemark.setText("Set next service date");
			serviceDate.setText("---");
			goAheadService.setText("Set Now");
		} else {
			serviceRemark.setText("Due date:");
			serviceRemark.setTypeface(null, Typeface.NORMAL);
			serviceDate.setText(MyJSONData.formatDateServerToDisplay(nextServiceDate));
			goAheadService.setText("Reset");
			// A null from parseFileDate leaves the plain due text. A date before the current
			// instant marks the service overdue in bold.
			Date check = MyJSONData.parseFileDate(nextServiceDate);
			if (check != null) {
				if (check.before(now)) {
					serviceRemark.setText("Service Overdue!");
					serviceRemark.setTypeface(null, Typeface.BOLD);
				}
			}
		}

		if (insuranceExpiry.equalsIgnoreCase("") || insuranceExpiry.equalsIgnoreCase("0000-00-00")) {
			insuranceRemark.setText("Set expiry date");
			insuranceDate.setText("---");
			goAheadInsurance.setText("Set Now");
		} else {
			insuranceRemark.setText("Expires on:");
			insuranceRemark.setTypeface(null, Typeface.NORMAL);
			insuranceDate.setText(MyJSONData.formatDateServerToDisplay(insuranceExpiry));
			goAheadInsurance.setText("Reset");
			// Same check as for service. A past expiry turns the remark into an expired warning in
			// bold.
			Date check = MyJSONData.parseFileDate(insuranceExpiry);
			if (check != null) {
				if (check.before(now)) {
					insuranceRemark.setText("Insurance Expired!");
					insuranceRemark.setTypeface(null, Typeface.BOLD);
				}
			}
		}

		// Unlike the service and insurance blocks, the PUC block has no link label to change.
		if (pucExpiry.equalsIgnoreCase("") || pucExpiry.equalsIgnoreCase("0000-00-00")) {
			pucRemark.setText("Set expiry date");
			pucDate.setText("---");
		} else {
			pucRemark.setText("Expires on:");
			pucRemark.setTypeface(null, Typeface.NORMAL);
			pucDate.setText(MyJSONData.formatDateServerToDisplay(pucExpiry));
			Date check = MyJSONData.parseFileDate(pucExpiry);
			if (check != null) {
				if (check.before(now)) {
					pucRemark.setText("PUC Expired!");
					pucRemark.setTypeface(null, Typeface.BOLD);
				}
			}
		}
	}

}

/*
 * Runs the service-booking screen for the currently selected car. It shows a spinner of the user's
 * cars backed by shared static lists, a collapsible panel for recording the next service date by
 * hand, and a form that picks service center, date and time through picker dialogs. The pickers
 * report back through onSendResult, keyed by request code. onCreateView wires the views, and
 * onResume and each spinner selection call setSpinnerData, refreshData and otherSettings to show
 * or hide sections by network state, stored locations and car count. Submitting posts a multipart
 * booking request and stores the returned ids through updateToDB, while fetchLocations downloads
 * locations and rebuilds the local table when the server's change set is newer.
 */
package fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;

import config.StaticConfig;

import db.CarDetailsDatasource;
import db.DatabaseHelper;
import db.LocationsDataSource;
import db.ServiceBookingDataSource;
import db.UserDetailsDataSource;

import dialog.MyPickerDialogFrag;

import googleAnalytics.GATrackerMaps;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import myJsonData.MyJSONData;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.AsyncInvokeURLTask;
import service.ServiceLocations;

import utils.Utils;

public class ServiceBaseFragment extends MyHotlineMultiSelectFragment implements View.OnClickListener, MyPickerDialogFrag.onSendResultListener {

	/**
	 * Each code is both the target request code given to a picker dialog and a dialog id for
	 * showDialog. They must stay distinct from each other and from 528, the hotline picker's code,
	 * because onSendResult switches on them.
	 */
	private static final int REQUEST_CODE_MANUAL_NEXT_SERV_DATE = 11, REQUEST_CODE_SERVICE_BOOKING_DATE = 22, REQUEST_CODE_SERVICE_BOOKING_TIME = 33, REQUEST_CODE_SERVICE_CENTER_CHOICE = 44, REQUEST_CODE_SERVICE_BOOKING_AVAILABILITY = 55,

	REQUEST_CODE_SERVICE_BOOKING_TODAY = 66;

	/**
	 * Set to the hosting activity in onCreateView. fetchLocations compares its argument to this by
	 * reference to decide whether to show a progress dialog and refresh the sections.
	 */
	Context context;
	TextView alreadyServiced, bookServiceByCallButton, bookServiceButton, pickServiceCenterDropTv, selectAppointmentDateTv, selectAppointmentTimeTv, submitManual, retry, nextServDateInputTv;
	TextView dueDateTv, dueRemarkTv;
	RadioGroup lastServicedAtRG;
	CheckBox marutiMobileSupport, myCarPickUp;
	/**
	 * otherSettings toggles the booking form, the call-booking block and the no-internet block,
	 * which holds the retry button.
	 */
	RelativeLayout alreadyExpanded, no_internetLyt, bookServiceLyt, bookByCallLyt;
	LinearLayout alreadyHolder, service_book_llyt, carSpinnerLL;
	/**
	 * Read on submit and after a time is picked; false shows the 9 am - 5 pm alert and blocks the
	 * booking.
	 */
	public static boolean validTime;
	Spinner carList;
	ImageView bottomLine;
	ArrayAdapter<String> dataAdapter;
	public CarDetailsDatasource carDetailDataSource;
	/**
	 * Static, so the booking request and the location fetch share one reference. Each show
	 * replaces it, and each callback dismisses whichever dialog it then points to.
	 */
	static ProgressDialog progressDialog;
	TextView textNoCar;
	LocationsDataSource locationDataSource;
	/**
	 * Holds the last Utils.validBooking result. 0 lets the booking go on, 2 shows the availability
	 * alert, and any other nonzero value stops the submit without a message.
	 */
	private static int CHECK_BOOKING_STATUS;
	/**
	 * Hold the raw strings returned by the date picker, with an empty string meaning nothing
	 * chosen. They are converted to server format only when saved or submitted.
	 */
	String manualNextServDateRawResultFromDialog = "", manualBookServDateRawResultFromDialog = "";
	protected Dialog dlgChangeCar;
	/**
	 * Flipped before the open or close animation starts. The listener reads it so the panel
	 * appears at the start of opening and disappears only after closing ends.
	 */
	boolean alreadyServicedOpen = false;

	Animation.AnimationListener animListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// When opening, the panel is made visible first so the animation can be seen, and the
			// due date and remark are hidden while it covers them.
			if (alreadyServicedOpen) {
				alreadyExpanded.setVisibility(View.VISIBLE);
				alreadyServiced.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.orange_minus, 0);
				dueDateTv.setVisibility(View.INVISIBLE);
				dueRemarkTv.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// When closing, the panel stays on screen through the animation and is removed only
			// here, after which the due date and remark return.
			if (alreadyServicedOpen == false) {

				alreadyExpanded.setVisibility(View.GONE);
				alreadyServiced.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.orange_plus, 0);
				dueDateTv.setVisibility(View.VISIBLE);
				dueRemarkTv.setVisibility(View.VISIBLE);
			}

		}
	};
	/**
	 * Service center name used on submit to look up the location id. If the center view is GONE,
	 * none of the three branches sets it and it keeps the value from an earlier submit.
	 */
	private String selected_loc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_service, container, false);

		context = getActivity();
		locationDataSource = new LocationsDataSource(context);

		service_book_llyt = (LinearLayout) rootView.findViewById(R.id.service_book_llyt);
		textNoCar = (TextView) rootView.findViewById(R.id.textNoCar);
		alreadyHolder = (LinearLayout) rootView.findViewById(R.id.already_q_holder);
		alreadyExpanded = (RelativeLayout) rootView.findViewById(R.id.already_q_expanded);
		bottomLine = (ImageView) rootView.findViewById(R.id.bottom_line);
		dueDateTv = (TextView) rootView.findViewById(R.id.due_date_tv);
		dueRemarkTv = (TextView) rootView.findViewById(R.id.due_remark_tv);
		alreadyServiced = (TextView) rootView.findViewById(R.id.already_qtv);
		bookServiceByCallButton = (TextView) rootView.findViewById(R.id.book_by_call_button);
		carList = (Spinner) rootView.findViewById(R.id.car_list);

		carSpinnerLL = (LinearLayout) rootView.findViewById(R.id.select_car_layout);

		nextServDateInputTv = (TextView) rootView.findViewById(R.id.next_serv_date_input);
		lastServicedAtRG = (RadioGroup) rootView.findViewById(R.id.radio_grp_workshop);
		RadioButton mariHyundai = (RadioButton) rootView.findViewById(R.id.radio_advaith);
		// The label set here must match the "Example Motors" value stored as service_provider when
		// this button is checked.
		mariHyundai.setText("Example Motors");
		submitManual = (TextView) rootView.findViewById(R.id.submit_manual_next_date);
		pickServiceCenterDropTv = (TextView) rootView.findViewById(R.id.choose_service_center_tv);
		selectAppointmentDateTv = (TextView) rootView.findViewById(R.id.choose_service_date_tv);
		selectAppointmentTimeTv = (TextView) rootView.findViewById(R.id.choose_service_time_tv);
		bookServiceButton = (TextView) rootView.findViewById(R.id.submit_book_service_request);
		retry = (TextView) rootView.findViewById(R.id.retry_button);

		myCarPickUp = (CheckBox) rootView.findViewById(R.id.pick_up_car_check_box);

		marutiMobileSupport = (CheckBox) rootView.findViewById(R.id.maruti_mobile_support_check_box);

		carDetailDataSource = new CarDetailsDatasource(getActivity());
		carList = (Spinner) rootView.findViewById(R.id.car_list);
		// The adapter wraps StaticConfig.myCarListNames itself, so later changes to that list
		// appear once setSpinnerData calls notifyDataSetChanged.
		dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_multiplecar, StaticConfig.myCarListNames);
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		bookServiceLyt = (RelativeLayout) rootView.findViewById(R.id.serv_other_content);
		bookByCallLyt = (RelativeLayout) rootView.findViewById(R.id.call_book_service);
		no_internetLyt = (RelativeLayout) rootView.findViewById(R.id.no_internet_lyt);

		// attaching data adapter to spinner
		carList.setAdapter(dataAdapter);

		carList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// spinner entries are "model name, registration number"
				String selectedItem = parent.getItemAtPosition(position).toString();
				// Splits an entry such as "Sedan, XY 1234" into model "Sedan" and plate "XY 1234".
				// Only the plate is trimmed, and an entry with no comma makes the second nextToken
				// throw NoSuchElementException.
				StringTokenizer tokensnext = new StringTokenizer(selectedItem, ",");
				String modelName = tokensnext.nextToken();
				String licensePlate = tokensnext.nextToken().trim();
				// The loop does not stop at a match, so if several cars match, the last one
				// becomes StaticConfig.myCar. Each match also stores the spinner position as
				// last_pos in the user details.
				for (int i = 0; i < StaticConfig.myCarList.size(); i++) {
					if (StaticConfig.myCarList.get(i).getModelName().equalsIgnoreCase(modelName) && StaticConfig.myCarList.get(i).getReg_num().equalsIgnoreCase(licensePlate)) {
						StaticConfig.myCar = StaticConfig.myCarList.get(i);
						StaticConfig.position = position;
						UserDetailsDataSource udb = new UserDetailsDataSource(getActivity());
						ContentValues cv = new ContentValues();
						cv.put("last_pos", position);
						udb.updateUserDetails(cv);
					}
				}

				// Re-sets the spinner to StaticConfig.position, then redraws the due date and the
				// sections for the newly chosen car.
				setSpinnerData();
				refreshData();
				otherSettings();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The check box is hidden, but the booking request still posts its checked state as the
		// mms part.
		marutiMobileSupport.setVisibility(View.GONE);
		marutiMobileSupport.setSelected(false);

		alreadyServiced.setOnClickListener(this);
		nextServDateInputTv.setOnClickListener(this);
		submitManual.setOnClickListener(this);
		pickServiceCenterDropTv.setOnClickListener(this);
		selectAppointmentDateTv.setOnClickListener(this);
		selectAppointmentTimeTv.setOnClickListener(this);
		bookServiceButton.setOnClickListener(this);
		retry.setOnClickListener(this);
		bookServiceByCallButton.setOnClickListener(this);
		bookServiceByCallButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_icon_small, 0, 0, 0);

		// Starts collapsed: plus icon, panel gone, due date and remark visible. The animation
		// listener reproduces this same state at the end of a close.
		alreadyServiced.setText("Already Serviced?");
		alreadyServicedOpen = false;
		alreadyServiced.setCompoundDrawablesWithIntrinsicBounds(0, 0, alreadyServicedOpen ? R.drawable.orange_minus : R.drawable.orange_plus, 0);
		alreadyExpanded.setVisibility(alreadyServicedOpen ? View.VISIBLE : View.GONE);
		dueDateTv.setVisibility(alreadyServicedOpen ? View.INVISIBLE : View.VISIBLE);

		dueRemarkTv.setVisibility(alreadyServicedOpen ? View.INVISIBLE : View.VISIBLE);

		return rootView;
	}

	public void otherSettings() {

		// The form needs all of: a network connection, no location rows with id 0, and a non-empty
		// station array. The else-if condition is the exact negation of this one, so one of the
		// two branches always runs, and call booking stays visible either way.
		if (Utils.isNetworkConnected(context) && locationDataSource.getLocationIdsWith0() == false && StaticConfig.LOCS_SERVICE_STATIONS != null && StaticConfig.LOCS_SERVICE_STATIONS.length > 0) {

			bookServiceLyt.setVisibility(View.VISIBLE);
			bookByCallLyt.setVisibility(View.VISIBLE);
			no_internetLyt.setVisibility(View.GONE);
		} else if (Utils.isNetworkConnected(context) == false || locationDataSource.getLocationIdsWith0() == true || StaticConfig.LOCS_SERVICE_STATIONS == null || StaticConfig.LOCS_SERVICE_STATIONS.length <= 0) {

			bookServiceLyt.setVisibility(View.GONE);
			bookByCallLyt.setVisibility(View.VISIBLE);
			no_internetLyt.setVisibility(View.VISIBLE);

		}

		// An empty or missing station array triggers ServiceLocations.setLocations to load it
		// again.
		if (StaticConfig.LOCS_SERVICE_STATIONS == null || StaticConfig.LOCS_SERVICE_STATIONS.length == 0) {
			ServiceLocations.setLocations(getActivity());
		}

		// With an empty in-memory car list, the stored car count decides between the booking block
		// and the no-car text.
		if (StaticConfig.myCarList.isEmpty()) {
			if (carDetailDataSource.getCarList() > 0) {

				service_book_llyt.setVisibility(View.VISIBLE);
				textNoCar.setVisibility(View.GONE);
			} else {
				service_book_llyt.setVisibility(View.GONE);
				textNoCar.setVisibility(View.VISIBLE);
				textNoCar.setText(R.string.no_car_added);
			}

		} else {
			// When cars are loaded but no stations are known, the current visibility of the
			// booking block and the no-car text is left as it was.
			if (StaticConfig.LOCS_SERVICE_STATIONS != null && StaticConfig.LOCS_SERVICE_STATIONS.length > 0) {

				service_book_llyt.setVisibility(View.VISIBLE);
				textNoCar.setVisibility(View.GONE);
			}

		}
		
		// With more than one station the center field gets a dropdown arrow. With exactly one it
		// is pre-filled with that name, so the submit check for a chosen center passes without a
		// picker.
		if (StaticConfig.LOCS_SERVICE_STATIONS != null) {
			if (StaticConfig.LOCS_SERVICE_STATIONS.length > 1) {
				pickServiceCenterDropTv.setOnClickListener(this);
				pickServiceCenterDropTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down, 0);
			} else if (StaticConfig.LOCS_SERVICE_STATIONS.length == 1) {
				pickServiceCenterDropTv.setText(StaticConfig.LOCS_SERVICE_STATIONS[0].trim());

			}
		}
		

	}

	public void setSpinnerData() {

		// Re-selects StaticConfig.position, which the selection listener and other code keep in
		// step with StaticConfig.myCar.
		if (StaticConfig.myCarListNames.size() > 0) {
			dataAdapter.notifyDataSetChanged();
			carList.setSelection(StaticConfig.position);

		}
		// Hides the spinner and its row when there are no cars; this method never makes them
		// visible again when the list later fills.
		if (StaticConfig.myCarListNames.size() <= 0) {
			carList.setVisibility(View.GONE);
			carSpinnerLL.setVisibility(View.GONE);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		cleverTap.event.push("Opened Book Service Screen");
		setSpinnerData();
		otherSettings();
		// The data source is recreated only after setSpinnerData and otherSettings have already
		// run against the previous instance.
		carDetailDataSource = new CarDetailsDatasource(getActivity());

		tracker.send(GATrackerMaps.VIEW_SERVICE);
		toolbarListener.setText("Book Service");
		// Clears the posted notification with tag "ServiceDue" and id 1 whenever this screen comes
		// to the front.
		NotificationManager mNotificationManager = (NotificationManager) ((FragmentActivity) parentActivity).getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel("ServiceDue", 1);
		refreshData();
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		final DatabaseHelper db = new DatabaseHelper(getActivity());
		UserDetailsDataSource source = new UserDetailsDataSource(getActivity());
		// Only the manual next-date case fills these values before writing them to the car row.
		ContentValues cv = new ContentValues();
		switch (v.getId()) {

		case R.id.retry_button:
			if (Utils.isNetworkConnected(context)) {
				// Calls fetchLocations with the fragment's own context, so it shows a progress
				// dialog and refreshes the sections when the result arrives.
				fetchLocations(context);

			} else
				Toast.makeText(getActivity(), getResources().getString(R.string.network_msg), Toast.LENGTH_LONG).show();

			break;
		case R.id.already_qtv:

			// The flag is flipped before the animation starts because animListener reads it in
			// both callbacks.
			alreadyServicedOpen = !alreadyServicedOpen;

			Animation panelAnimation = null;
			if (alreadyServicedOpen == true) {
				tracker.send(GATrackerMaps.EVENT_SERVICE_ALREADY_SERVICED);
				panelAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.open);
			} else {
				panelAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.close);
			}
			panelAnimation.setAnimationListener(animListener);
			alreadyExpanded.startAnimation(panelAnimation);

			break;
		case R.id.submit_manual_next_date:
			tracker.send(GATrackerMaps.EVENT_SERVICE_SET_DATE_SERVICE);
			// A raw value is required; the text view alone is not checked.
			if (manualNextServDateRawResultFromDialog.equalsIgnoreCase("")) {
				Toast.makeText(getActivity(), "Next Service Date can't be blank!", Toast.LENGTH_LONG).show();

			} else {
				String lastServicedAt = "";
				// lastServicedAt stays empty when neither radio button is checked, and that empty
				// string is still saved.
				switch (lastServicedAtRG.getCheckedRadioButtonId()) {
				case R.id.radio_advaith:
					lastServicedAt = "Example Motors";
					break;
				case R.id.radio_non_advaith:
					lastServicedAt = "Non Example Motors";
					break;
				default:
				}

				cv.put("next_service_date", MyJSONData.getServerFormatFromChosen(manualNextServDateRawResultFromDialog));
				cv.put("service_provider", lastServicedAt);
				// updateCarDetails returns the number of changed rows. Only when that is above 0
				// is the due date redrawn, the panel collapsed through performClick (which flips
				// the flag back and plays the close animation), and the car details pushed to the
				// server.
				if (carDetailDataSource.updateCarDetails(cv, StaticConfig.myCar.getCarId()) > 0) {
					refreshData();
					alreadyServiced.performClick();
					MyCarBaseFragment.pingInsuPUCUpdateToServer(carDetailDataSource.getDetailsOfCarId(), getActivity());
				}
			}

			break;
		case R.id.choose_service_center_tv:
			// The picker opens only when none is already showing and stations exist. With no
			// stations the user is told a fetch is under way; if a picker is already open, nothing
			// happens.
			if (!MyPickerDialogFrag.isPickerDialogOpen() && StaticConfig.LOCS_SERVICE_STATIONS != null && StaticConfig.LOCS_SERVICE_STATIONS.length > 0) {
				DialogFragment newFragment = MyPickerDialogFrag.newInstance(MyPickerDialogFrag.TYPE_SERVICE_LIST_PICKER);
				newFragment.setTargetFragment(ServiceBaseFragment.this, REQUEST_CODE_SERVICE_CENTER_CHOICE);
				newFragment.show(getActivity().getSupportFragmentManager(), "listPicker");
			} else if (StaticConfig.LOCS_SERVICE_STATIONS == null || StaticConfig.LOCS_SERVICE_STATIONS.length == 0) {
				Toast.makeText(getActivity(), "Fetching locations..Please wait for sometime", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.choose_service_date_tv:
			if (!MyPickerDialogFrag.isPickerDialogOpen()) {
				DialogFragment newFragment = MyPickerDialogFrag.newInstance(MyPickerDialogFrag.TYPE_DATE_PICKER);
				newFragment.setTargetFragment(ServiceBaseFragment.this, REQUEST_CODE_SERVICE_BOOKING_DATE);
				newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
			break;
		case R.id.choose_service_time_tv:
			if (!MyPickerDialogFrag.isPickerDialogOpen()) {
				DialogFragment newFragment = MyPickerDialogFrag.newInstance(MyPickerDialogFrag.TYPE_TIME_PICKER);
				newFragment.setTargetFragment(ServiceBaseFragment.this, REQUEST_CODE_SERVICE_BOOKING_TIME);
				newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
			}
			break;
		case R.id.next_serv_date_input:
			if (!MyPickerDialogFrag.isPickerDialogOpen()) {
				DialogFragment newFragment = MyPickerDialogFrag.newInstance(MyPickerDialogFrag.TYPE_DATE_PICKER);
				newFragment.setTargetFragment(ServiceBaseFragment.this, REQUEST_CODE_MANUAL_NEXT_SERV_DATE);
				newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
			break;
		case R.id.submit_book_service_request:
			// Checks run in order: center, date, time text, validTime, then Utils.validBooking.
			// The first failure stops the submit with break.
			if (pickServiceCenterDropTv.getVisibility() == View.VISIBLE && pickServiceCenterDropTv.getText().toString().trim().equalsIgnoreCase("")) {
				Toast.makeText(getActivity(), "Please select a service center of your choice before proceeding!", Toast.LENGTH_LONG).show();
				break;
			} else if (pickServiceCenterDropTv.getVisibility() == View.VISIBLE && pickServiceCenterDropTv.getText().toString().trim().equalsIgnoreCase("") == false) {
				selected_loc = pickServiceCenterDropTv.getText().toString();
			} else if (pickServiceCenterDropTv.getVisibility() == View.INVISIBLE) {
				// An INVISIBLE center field means a single station, so its name is used directly.
				selected_loc = StaticConfig.LOCS_SERVICE_STATIONS[0];
			}

			if (manualBookServDateRawResultFromDialog.trim().equalsIgnoreCase("")) {
				Toast.makeText(getActivity(), "Please set a service appointment date before proceeding!", Toast.LENGTH_LONG).show();
				break;
			} else if (selectAppointmentTimeTv.getText().toString().trim().equalsIgnoreCase("")) {
				Toast.makeText(getActivity(), "Please set a service appointment time before proceeding!", Toast.LENGTH_LONG).show();
				break;
			} else if (!validTime) {
				showDialog(REQUEST_CODE_SERVICE_BOOKING_TIME);
				break;
			}

			else {

				// Example: a result of 2 shows the availability alert asking for a date after 2
				// days, and a result of 0 falls through to the network request.
				CHECK_BOOKING_STATUS = Utils.validBooking(manualBookServDateRawResultFromDialog.trim());
				if (CHECK_BOOKING_STATUS != 0) {
					handleCheckBooking(CHECK_BOOKING_STATUS);
					break;
				}

			}

			tracker.send(GATrackerMaps.EVENT_SERVICE_BOOK_INAPP);
			if (Utils.isNetworkConnected(getActivity()) == true) {

				cleverTap.event.push("Clicked Book Service button - Book Service Screen");
				// The dialog is cancelable, so the user can dismiss it before the response
				// arrives; the callback still dismisses it afterwards.
				progressDialog = ProgressDialog.show(getActivity(), "Booking your Service", "Please wait for a moment");
				progressDialog.setCancelable(true);
				String serverChosenDate = MyJSONData.getServerFormatFromChosen(manualBookServDateRawResultFromDialog);
				// The location id is looked up by the trimmed center name in the local locations
				// table.
				int locationId = locationDataSource.getLocationId(selected_loc.trim());

				try {
					MultipartEntity params = new MultipartEntity();

					System.out.println("SERVICE FOR CAR: " + StaticConfig.myCar.getModelName() + "CAR ID: " + StaticConfig.myCar.getCarId());
					// If building a part throws UnsupportedEncodingException, the parts after it
					// are missing but the request is still sent.
					try {
						params.addPart("phone", new StringBody(source.getUserOwnNumber() + ""));
						params.addPart("car_id", new StringBody(StaticConfig.myCar.getCarId() + ""));
						params.addPart("location_id", new StringBody(locationId + ""));
						params.addPart("date", new StringBody(serverChosenDate + ""));
						params.addPart("time", new StringBody(selectAppointmentTimeTv.getText().toString().trim() + ""));
						params.addPart("mms", new StringBody((marutiMobileSupport.isChecked() ? 1 : 0) + ""));
						params.addPart("pick_up", new StringBody((myCarPickUp.isChecked() ? 1 : 0) + ""));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					AsyncInvokeURLTask urlTask = new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {

						@Override
						public void onPostExecute(String result) {
							progressDialog.dismiss();
							String msg = "";
							System.out.println("CAR ID:  " + StaticConfig.myCar.getCarId());
							System.out.println("SERVICE RESPONSE:" + result);
							try {

								JSONObject jsonObject = new JSONObject(result);
								// The server reports "error" as a string. "false" means success
								// and stores the booking, "true" shows the server's text, any
								// other value shows nothing, and unparseable JSON shows the retry
								// message.
								if (jsonObject.has("error") && jsonObject.getString("error").equalsIgnoreCase("false")) {
									cleverTap.event.push("Service Booked Successfully");
									msg = "Your service booking request has been received. We will get back to you with the confirmation shortly.";
									Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
									updateToDB(jsonObject);

								} else if (jsonObject.has("error") && jsonObject.getString("error").equalsIgnoreCase("true")) {
									msg = jsonObject.getString("text");
									Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), R.string.try_msg, Toast.LENGTH_LONG).show();
							}

						}
					}, AsyncInvokeURLTask.REQUEST_TYPE_POST, params);

					// The form is cleared right after the request starts, before the response, so
					// a refused booking has to be filled in again.
					urlTask.execute(new String[] { "https://dashboard.dealerapp.example/dealer/apis/v2/bookservicewithcancellation?" + StaticConfig.getCMSPass() });
					selectAppointmentDateTv.setText("");
					manualBookServDateRawResultFromDialog = "";
					selectAppointmentTimeTv.setText("");
					pickServiceCenterDropTv.setText("");
				} catch (Exception e) {

				}

			} else
				Toast.makeText(getActivity(), getResources().getString(R.string.network_msg), Toast.LENGTH_LONG).show();

			break;
		case R.id.book_by_call_button:
			tracker.send(GATrackerMaps.EVENT_SERVICE_BOOK_BY_CALL);
			cleverTap.event.push("Clicked Book by Call button - Book Service Screen");
			Intent phone = new Intent(Intent.ACTION_CALL);
			// With one hotline the call starts directly. With several, a hotline picker opens
			// under request code 528, and onSendResult passes its result to the superclass. If
			// hotlines are fetched but the list is empty, nothing happens.
			if (StaticConfig.HOTLINE_FETCHED == true && StaticConfig.SERVICE_HOTLINE_SELECTOR != null && StaticConfig.SERVICE_HOTLINE_SELECTOR.isEmpty() == false) {
				if (StaticConfig.SERVICE_HOTLINE_SELECTOR.size() == 1) {
					phone.setData(Uri.parse("tel:" + StaticConfig.SERVICE_HOTLINE_SELECTOR.get(0).getNumber()));
					this.startActivity(phone);
				} else {
					if (!HotlinePickerDialogFrag.isPickerDialogOpen()) {
						DialogFragment newFragment = HotlinePickerDialogFrag.newInstance("Book Service", StaticConfig.SERVICE_HOTLINE_SELECTOR);
						newFragment.setTargetFragment(ServiceBaseFragment.this, 528);
						newFragment.show(getActivity().getSupportFragmentManager(), "hotlinePicker");
					}
				}

			} else if (StaticConfig.HOTLINE_FETCHED == false) {
				Toast.makeText(getActivity(), "Fetching hotlines.. please wait", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Cases REQUEST_CODE_MANUAL_NEXT_SERV_DATE and REQUEST_CODE_SERVICE_CENTER_CHOICE show nothing; any
	 * other value shows no dialog either.
	 */
	public void showDialog(int dialogId) {
		// Every case except the time alert uses this instance; the time case builds a fresh one.
		AlertDialog alert = new AlertDialog.Builder(context).create();
		switch (dialogId) {

		case REQUEST_CODE_MANUAL_NEXT_SERV_DATE:
			break;
		case REQUEST_CODE_SERVICE_BOOKING_DATE:
			alert.setCancelable(false);
			alert.setTitle("Service Date Alert");
			alert.setMessage("Service is closed on a Sunday." + "Please select a weekday between Monday - Saturday or use our Hotline facility to contact Service Booking team of the concerned branch. ");
			// The refused date's raw value was already reset; the shown fields are cleared here.
			alert.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					selectAppointmentDateTv.setText("");
					selectAppointmentTimeTv.setText("");
					arg0.dismiss();
				}
			});
			alert.show();
			break;

		case REQUEST_CODE_SERVICE_BOOKING_TIME:
			alert = new AlertDialog.Builder(context).create();
			alert.setCancelable(false);
			alert.setTitle("Service Time Alert");
			alert.setMessage("Service time should be between 9 am - 5 pm");
			alert.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					selectAppointmentTimeTv.setText("");
					arg0.dismiss();
				}
			});
			alert.show();
			break;
		case REQUEST_CODE_SERVICE_CENTER_CHOICE:
			break;
		case REQUEST_CODE_SERVICE_BOOKING_AVAILABILITY:
			alert.setCancelable(false);
			alert.setTitle("Service Availability Alert");
			alert.setMessage("Please select a date after 2 days as this slot is not available " + "or use our Hotline facility to contact Service Booking team of the concerned branch. ");
			alert.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					arg0.dismiss();
				}
			});
			alert.show();
			break;
		case REQUEST_CODE_SERVICE_BOOKING_TODAY:
			alert.setCancelable(false);
			alert.setTitle("Service Availability Alert");
			alert.setMessage("If you want to book a service for today, please use our Hotline facility to contact Service Booking team of the concerned branch. ");
			alert.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					selectAppointmentDateTv.setText("");
					selectAppointmentTimeTv.setText("");
					arg0.dismiss();
				}
			});
			alert.show();
			break;
		}
	}

	@Override
	public void onSendResult(String rawDate, int requestCode) {

		switch (requestCode) {

		case REQUEST_CODE_MANUAL_NEXT_SERV_DATE:
			// The raw value is kept for saving while a display-formatted copy is shown.
			manualNextServDateRawResultFromDialog = rawDate;
			nextServDateInputTv.setText(MyJSONData.formatDateDialogToDisplay(rawDate));
			break;
		case REQUEST_CODE_SERVICE_CENTER_CHOICE:
			pickServiceCenterDropTv.setText(rawDate);
			tracker.send(GATrackerMaps.getServiceWorkshopChooseEvent(rawDate));
			break;
		case REQUEST_CODE_SERVICE_BOOKING_DATE:
			// A date check result of 1 shows the Sunday alert and 2 the same-day alert; in both
			// cases no date is kept, not even one chosen before.
			manualBookServDateRawResultFromDialog = "";
			if (Utils.validDate(rawDate) == 1) {
				showDialog(REQUEST_CODE_SERVICE_BOOKING_DATE);
			} else if (Utils.validDate(rawDate) == 2) {
				showDialog(REQUEST_CODE_SERVICE_BOOKING_TODAY);
			} else {
				manualBookServDateRawResultFromDialog = rawDate;
				selectAppointmentDateTv.setText(MyJSONData.formatDateDialogToDisplay(rawDate));
			}
			break;
		case REQUEST_CODE_SERVICE_BOOKING_TIME:
			// The time is shown even when invalid; the alert's OK button then clears it.
			selectAppointmentTimeTv.setText(rawDate);
			if (!validTime) {
				showDialog(REQUEST_CODE_SERVICE_BOOKING_TIME);
			}
			break;
		// Hotline choices are handled by the superclass's onSendResult.
		case 528:
			super.onSendResult(rawDate, requestCode);
		}

	}

	/**
	 * Copies only the keys present in the response, renaming message_id and car_id. The row is
	 * inserted even if no key is found, and a JSONException skips the insert.
	 */
	private void updateToDB(JSONObject jsonObj) {
		ContentValues cv = null;
		cv = new ContentValues();
		ServiceBookingDataSource sbds = new ServiceBookingDataSource(getActivity());
		try {
			if (jsonObj.has("message_id")) {
				cv.put("booking_msg_id", jsonObj.getString("message_id"));
			}
			if (jsonObj.has("service_booking_id")) {
				cv.put("service_booking_id", jsonObj.getString("service_booking_id"));
			}
			if (jsonObj.has("car_id")) {
				cv.put("car_id_booked", jsonObj.getString("car_id"));
			}

			sbds.insertBookingDetails(cv);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void refreshData() {

		// Only a car id above 0 shows the due-date row. An empty date or "0000-00-00" counts as
		// unset, showing "---" and a "Set Date " label instead of "Already Serviced?".
		if (StaticConfig.myCar.getCarId() > 0) {
			alreadyHolder.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.VISIBLE);
			String date = carDetailDataSource.getNextServiceDate(StaticConfig.myCar.getCarId());
			if (date.trim().equalsIgnoreCase("") || date.equalsIgnoreCase("0000-00-00")) {
				dueDateTv.setText("---");
				alreadyServiced.setText("Set Date ");
			} else {
				dueDateTv.setText(MyJSONData.formatDateServerToDisplay(date));
				alreadyServiced.setText("Already Serviced?");
			}
		} else {
			alreadyHolder.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);

		}
	}

	/**
	 * Only status 2 has a dialog; other nonzero statuses end the submit with no message.
	 */
	private void handleCheckBooking(int checkValid) {
		switch (checkValid) {
		case 2:
			showDialog(REQUEST_CODE_SERVICE_BOOKING_AVAILABILITY);
			break;

		default:
			break;
		}
	}

	public void fetchLocations(Context cxt) {

		// The progress dialog is shown only when the caller passes the fragment's own context; the
		// same reference check decides whether otherSettings runs after the result.
		if (cxt == context) {
			progressDialog = ProgressDialog.show(getActivity(), "Setting locations", "Please wait for a moment");
		}
		String serviceLocationsUrl = "https://dashboard.dealerapp.example/dealer/apis/v2/getalllocations?" + StaticConfig.getCMSPass();
		try {

			AsyncInvokeURLTask urlTask = new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {

				private org.json.JSONObject jsonObj = null;
				private org.json.JSONObject jSonText = null;
				private int new_change_set = 0;
				private JSONArray JsonLocationsArray = null;
				// Created with the caller's context when the listener is built, before the request
				// runs.
				LocationsDataSource locDatasource = new LocationsDataSource(cxt);
				ContentValues cv = null;

				@Override
				public void onPostExecute(String result) {

					if (result != null) {
						try {
							System.out.println("LOCATIONS RESULT" + result);
							jsonObj = new JSONObject(result);
							if (jsonObj.has("error") && jsonObj.getString("error").equalsIgnoreCase("false")) {
								jSonText = jsonObj.getJSONObject("text");
								// change_set is read as a string and parsed; the locations array
								// is taken only on success.
								new_change_set = Integer.parseInt(jSonText.optString("change_set"));
								JsonLocationsArray = jSonText.getJSONArray("locations");

							} else
							{
								jSonText = jsonObj.optJSONObject("text");
							}

							if (jsonObj.has("error") && jsonObj.getString("error").equalsIgnoreCase("false")) {

								// only rebuild the location table when the server has a newer change set
								if (locDatasource.getSavedLocChangedSet() < new_change_set) {
									locDatasource.deleteLocDb();
									for (int i = 0; i < JsonLocationsArray.length(); i++) {
										JSONObject jsonObject = JsonLocationsArray.getJSONObject(i);
										try {
											cv = new ContentValues();
											cv.put("loc_name", jsonObject.optString("name".trim()));
											// Every flag is parsed from its string form, so each
											// location must carry all these keys as integer text.
											cv.put("loc_id", Integer.parseInt(jsonObject.optString("id".trim())));
											cv.put("loc_service", Integer.parseInt(jsonObject.optString("service_enabled".trim())));
											cv.put("loc_chat_ceo", Integer.parseInt(jsonObject.optString("chat_ceo_enabled".trim())));
											cv.put("loc_chat_advisor", Integer.parseInt(jsonObject.optString("chat_advisor_enabled".trim())));
											cv.put("loc_enquiry", Integer.parseInt(jsonObject.optString("enquiry_enabled".trim())));
											cv.put("loc_payment", Integer.parseInt(jsonObject.optString("payment_enabled".trim())));
											cv.put("loc_test_drive", Integer.parseInt(jsonObject.optString("test_drive_enabled".trim())));
											cv.put("loc_test_drive", Integer.parseInt(jsonObject.optString("test_drive_enabled".trim())));
											cv.put("loc_change_set", new_change_set);
											locDatasource.insertLocations(cv);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
									// Reloads the static station list from the rebuilt table so
									// the form and the picker see the new locations.
									ServiceLocations.setLocations(cxt);
								}
							}
							if (context == cxt) {
								otherSettings();
							}

							// The dialog is dismissed only after a non-null result has parsed
							// without a JSONException.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}
			}, AsyncInvokeURLTask.REQUEST_TYPE_GET);
			urlTask.execute(new String[] { serviceLocationsUrl });
		} catch (Exception e) {
		}
	}

}

/*
 * Shows an enquiry form: the user picks an enquiry type and a location from picker dialogs, types
 * a query, and sends it as a request built from URL-encoded parameters. onCreateView fills the
 * shared StaticConfig location list when it is empty and shows the form only when both the
 * location and type lists have entries. A list with exactly one entry hides its picker, and that
 * entry is used without asking. Pickers report back through onSendResult, keyed by the request
 * code given to setTargetFragment. The send button checks the fields, builds the query string and
 * starts AsyncInvokeURLTask, whose callback dismisses the progress dialog and toasts the server's
 * "text" field.
 */
package fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;

import config.StaticConfig;

import dialog.MyPickerDialogFrag;

import googleAnalytics.GATrackerMaps;

import java.net.URLEncoder;

import myJsonData.MyJSONData;

import org.json.JSONException;
import org.json.JSONObject;

import service.AsyncInvokeURLTask;
import service.ServiceLocations;

import utils.Utils;

public class EnquiryFragment extends MyHotlineMultiSelectFragment implements
		View.OnClickListener, MyPickerDialogFrag.onSendResultListener {

	/**
	 * Request codes handed to setTargetFragment so onSendResult can tell which picker replied; the
	 * two values must differ.
	 */
	private static final int REQUEST_CODE_ENQUIRY_TYPE_CHOICE = 55;
	private static final int REQUEST_CODE_WORKSHOP_CENTER_CHOICE = 66;
	TextView tvEnquiryFor, tvLocationEnquiry, tvSendMsgButton,
			tvEnquiryCallButton, tvNoData;
	EditText edtQueryBox;
	/**
	 * Both values are resolved at send time and kept between sends; when enquiry_loc is empty at
	 * send time the enquiry_loc parameter is left out.
	 */
	private String enquiryFor = "", enquiry_loc = "";
	ProgressDialog progressDialog;
	LinearLayout datll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		tracker.send(GATrackerMaps.VIEW_ENQUIRY);

		View view = inflater.inflate(R.layout.frag_enquiry_home, container,
				false);

		tvEnquiryFor = (TextView) view
				.findViewById(R.id.enquiry_about_tv);
		tvLocationEnquiry = (TextView) view
				.findViewById(R.id.enquiry_location_tv);
		tvSendMsgButton = (TextView) view
				.findViewById(R.id.enquiry_send_message_btn);
		tvEnquiryCallButton = (TextView) view
				.findViewById(R.id.enquiry_by_call_button);
		tvNoData = (TextView) view
				.findViewById(R.id.textNoLocsType);
		datll = (LinearLayout) view.findViewById(R.id.dataLL);
		// The location list is loaded only when it is absent or empty, so a list that is already
		// filled is reused.
		if (StaticConfig.LOCS_ENQUIRY == null
				|| StaticConfig.LOCS_ENQUIRY.length == 0)
			ServiceLocations.setLocations(getActivity());

		// Both shared lists must be non-null and non-empty for the form to show; otherwise only
		// the retry message is visible.
		if (StaticConfig.LOCS_ENQUIRY != null
				&& StaticConfig.ENQUIRY_TYPE_LIST != null
				&& StaticConfig.LOCS_ENQUIRY.length != 0
				&& StaticConfig.ENQUIRY_TYPE_LIST.length != 0) {
			tvNoData.setVisibility(View.GONE);
			datll.setVisibility(View.VISIBLE);
		} else {
			tvNoData.setVisibility(View.VISIBLE);
			tvNoData.setText(R.string.try_msg);
			datll.setVisibility(View.GONE);
		}
		edtQueryBox = (EditText) view
				.findViewById(R.id.enquiry_edit_message);

		// A single location leaves nothing to choose, so its picker is hidden and the send handler
		// uses LOCS_ENQUIRY[0] instead.
		if (StaticConfig.LOCS_ENQUIRY != null
				&& StaticConfig.LOCS_ENQUIRY.length == 1)
			tvLocationEnquiry.setVisibility(View.GONE);
		// Likewise, a single type hides its picker; onResume then titles the toolbar with it, so a
		// sole type "Service" gives "Service Enquiry".
		if (StaticConfig.ENQUIRY_TYPE_LIST != null
				&& StaticConfig.ENQUIRY_TYPE_LIST.length == 1)
			tvEnquiryFor.setVisibility(View.GONE);
		else if (StaticConfig.ENQUIRY_TYPE_LIST != null
				&& StaticConfig.ENQUIRY_TYPE_LIST.length > 1)
			tvEnquiryFor.setVisibility(View.VISIBLE);

		tvEnquiryFor.setOnClickListener(this);
		tvLocationEnquiry.setOnClickListener(this);
		tvSendMsgButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		// When the type picker is hidden, the title is built from the first configured type;
		// otherwise the generic title is shown.
		if (tvEnquiryFor.getVisibility() == View.GONE)
			toolbarListener.setText(StaticConfig.ENQUIRY_TYPE_LIST[0]
					+ " Enquiry");
		else
			toolbarListener.setText("Enquiry");

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		DialogFragment listPicker;
		String query_url = "";
		// Dispatches on the clicked view's id: the first two cases open pickers and the third
		// validates and sends.
		switch (v.getId()) {
		case R.id.enquiry_about_tv:
			tracker.send(GATrackerMaps.EVENT_ENQUIRY_ABOUT_DIALOG);
			listPicker = new MyPickerDialogFrag();
			listPicker = MyPickerDialogFrag
					.newInstance(MyPickerDialogFrag.TYPE_ENQUIRY_LIST_PICKER);

			// The picker returns the chosen string to this fragment through onSendResult, tagged
			// with this request code.
			listPicker.setTargetFragment(this, REQUEST_CODE_ENQUIRY_TYPE_CHOICE);
			listPicker.show(getActivity().getSupportFragmentManager(),
					"enquiryListPicker");
			break;

		case R.id.enquiry_location_tv:
			tracker.send(GATrackerMaps.EVENT_ENQUIRY_LOCATION_DIALOG);
			listPicker = MyPickerDialogFrag
					.newInstance(MyPickerDialogFrag.TYPE_ENQUIRY_LOC_LIST_PICKER);

			listPicker.setTargetFragment(this,
					REQUEST_CODE_WORKSHOP_CENTER_CHOICE);
			listPicker.show(getActivity().getSupportFragmentManager(),
					"workshoplistPicker");
			break;
		case R.id.enquiry_send_message_btn:
			tracker.send(GATrackerMaps.EVENT_ENQUIRY_TEXT_SEND);
			// The type is required: a visible picker with empty text stops the send with a toast,
			// while a hidden picker falls back to the sole configured type.
			if (tvEnquiryFor.getVisibility() == View.VISIBLE
					&& tvEnquiryFor.getText().toString().trim()
							.equalsIgnoreCase("")) {
				Toast.makeText(getActivity(),
						"Please fill all fields before proceeding!",
						Toast.LENGTH_LONG).show();
				return;
			} else if (tvEnquiryFor.getVisibility() == View.VISIBLE
					&& !tvEnquiryFor.getText().toString().trim()
							.equalsIgnoreCase(""))
				enquiryFor = tvEnquiryFor.getText().toString().trim();
			else if (tvEnquiryFor.getVisibility() == View.GONE)
				enquiryFor = StaticConfig.ENQUIRY_TYPE_LIST[0];

			// The location is optional: a visible but empty picker leaves enquiry_loc as it was,
			// which is empty unless an earlier send set it.
			if (tvLocationEnquiry.getVisibility() == View.VISIBLE
					&& !tvLocationEnquiry.getText().toString()
							.equalsIgnoreCase(""))
				enquiry_loc = tvLocationEnquiry.getText().toString().trim();
			else if (tvLocationEnquiry.getVisibility() == View.GONE)
				enquiry_loc = StaticConfig.LOCS_ENQUIRY[0];

			if (edtQueryBox.getText().toString().trim().equalsIgnoreCase("")) {
				Toast.makeText(getActivity(), "Your query box is empty",
						Toast.LENGTH_LONG).show();
				return;
			}

			// Without a network connection nothing is sent and no message is shown, and the form
			// keeps its text.
			if (Utils.isNetworkConnected(getActivity())) {
				progressDialog = ProgressDialog.show(getActivity(),
						"Sending your Query", "Please wait for a moment");
				progressDialog.setCancelable(true);

				new MyJSONData(getActivity(), 0);

				try {

					// to send to server
					query_url = "?phone=" + StaticConfig.LOGGED_PHONE_NUMBER;
					// Encoding url
					query_url = query_url
							+ "&enquiry_about="
							+ URLEncoder.encode(enquiryFor.trim(), "UTF-8");
					// Each user value is URL-encoded as UTF-8, so a query such as "oil change" is
					// sent as "oil+change"; the phone number is appended as it is.
					query_url = query_url
							+ "&query="
							+ URLEncoder.encode(edtQueryBox.getText()
									.toString().trim(), "UTF-8");
					// The location parameter is added only when non-empty, giving for example
					// "?phone=…&enquiry_about=…&query=…" with no enquiry_loc.
					if (!enquiry_loc.equalsIgnoreCase(""))
						query_url = query_url
								+ "&enquiry_loc="
								+ URLEncoder.encode(enquiry_loc.trim(),
										"UTF-8");

					Log.d("", "Enquiry :- query url ------- " + query_url);
					// The getCMSPass string is appended after the debug log line, so the logged
					// URL does not contain it.
					query_url = query_url + "&" + StaticConfig.getCMSPass();
					// The reply may come after the user has left the screen, so it is toasted on
					// the application's context.
					final Context appContext = getActivity().getApplicationContext();
					// The request runs in the background, and the listener is called with the
					// reply text once it arrives.
					new AsyncInvokeURLTask(
							new AsyncInvokeURLTask.OnPostExecuteListener() {

								@Override
								public void onPostExecute(String output) {
									JSONObject obj;
									// The dialog is dismissed before parsing, so a malformed reply
									// still clears it. A malformed reply or one without "text" shows
									// the generic retry message.
									progressDialog.dismiss();
									try {
										obj = new JSONObject(output);

										if (obj.has("text"))
											Toast.makeText(appContext,
													obj.getString("text"),
													Toast.LENGTH_LONG).show();
										else
											Toast.makeText(appContext,
													R.string.try_msg,
													Toast.LENGTH_LONG).show();
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(appContext, R.string.try_msg,
												Toast.LENGTH_LONG).show();
									}

								}
							}, 1).execute(
							"https://dashboard.example/dealer/apis/v2/enquiry" + query_url);
					// The inputs are cleared as soon as the request is started, not when the reply
					// comes back.
					tvEnquiryFor.setText("");
					edtQueryBox.setText("");
					tvLocationEnquiry.setText("");
				} catch (Exception e) {
				}
			}
			break;
		}

	}

	@Override
	public void onSendResult(String result, int request_code) {
		// Routes the picked string to the label that matches the request code; any other code is
		// ignored.
		if (request_code == REQUEST_CODE_ENQUIRY_TYPE_CHOICE) {
			tvEnquiryFor.setText(result);
		} else if (request_code == REQUEST_CODE_WORKSHOP_CENTER_CHOICE) {
			tvLocationEnquiry.setText(result);
		}
	}
}

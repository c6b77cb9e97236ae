/*
 * Shows up to nine hotline buttons, places a phone call when one is tapped, and keeps the stored
 * hotline tables in step with the server. When online, onCreateView fetches the hotline list and
 * rebuilds the local helper and hotline tables only when the reply carries a higher change set. It
 * then fills the shared StaticConfig selectors from those tables through update9Hotlines and
 * updateOtherHotlines. Offline, it goes straight to the stored tables. Each single-number call is
 * logged to the server when online; offline it raises a local log_count, and a confirmed server
 * log lowers that count by one.
 */
package fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;

import config.ConfigInfo;
import config.StaticConfig;

import db.HotlinesDataSource;

import googleAnalytics.GATrackerMaps;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.AsyncInvokeURLTask;

import utils.Utils;

public class HotlinesFragment extends MyHotlineMultiSelectFragment implements View.OnClickListener {

	HotlinesDataSource hotlineDatasource;
	Context context;
	View v;
	/**
	 * Filled by setView with the buttons it made visible, so only those get this fragment as click
	 * listener.
	 */
	List<RelativeLayout> hotlineButtons = new ArrayList<RelativeLayout>();
	TextView tvTitle, tvExtra;
	ProgressDialog progressDialog;

	/**
	 * Order matters: a button's index in this list is the hotline position used by both setView
	 * and getHotlineFromViewId, so hotline_1 maps to position 0 and hotline_9 to position 8.
	 */
	List<Integer> _hotlineButtonIds = new ArrayList<Integer>() {
		private static final long serialVersionUID = 1L;
		{
			add(R.id.hotline_1);
			add(R.id.hotline_2);
			add(R.id.hotline_3);
			add(R.id.hotline_4);
			add(R.id.hotline_5);
			add(R.id.hotline_6);
			add(R.id.hotline_7);
			add(R.id.hotline_8);
			add(R.id.hotline_9);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		tracker.send(GATrackerMaps.VIEW_HOTLINES);
		v = inflater.inflate(R.layout.frag_hotlines, container, false);

		tvTitle = (TextView) v.findViewById(R.id.frag_list_title);
		tvExtra = (TextView) v.findViewById(R.id.frag_list_extra);
		tvExtra.setVisibility(View.GONE);
		tvTitle.setText("Hotlines");

		tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hotlines, 0, 0, 0);
		context = getActivity();

		// Online, the view is built inside the fetch callback once the reply arrives; offline, it
		// is built at once from whatever the local tables already hold.
		if (Utils.isNetworkConnected(context)) {
			progressDialog = ProgressDialog.show(getActivity(),
					"Fetching Hotlines", "Please wait for a moment");

			fetchHotlinesFromServer(context);

		} else {
			// Refills the shared StaticConfig lists before setView reads StaticConfig, so this
			// order has to stay.
			update9Hotlines(context);
			setView();
			updateOtherHotlines(context);
		}

		return v;
	}

	/**
	 * Walks the nine button ids with a running position. Positions below the configured hotline
	 * count get their label, icon and visibility; the rest are made INVISIBLE, which keeps their
	 * layout space. With a count of 3, hotline_1 to hotline_3 show and hotline_4 to hotline_9 are
	 * hidden.
	 */
	private void setView() {

		RelativeLayout b;
		int i = 0;
		for (int id : _hotlineButtonIds) {
			b = (RelativeLayout) v.findViewById(id);

			if (i < StaticConfig.getHotlinesCount()) {
				hotlineButtons.add(b);

				TextView tv = (TextView) b.findViewById(R.id.hotline_label);
				ImageView iv = (ImageView) b.findViewById(R.id.hotline_icon);

				ConfigInfo.Hotline h = StaticConfig.getHotlineAtPosition(i);
				tv.setText(h.getLabel());
				iv.setImageDrawable(getResources().getDrawable(
						h.getIconDrawableId()));
				b.setVisibility(View.VISIBLE);
			} else
				b.setVisibility(View.INVISIBLE);

			i++;
		}

		// A count of zero leaves all nine buttons hidden, so the toast is the only feedback.
		if (StaticConfig.getHotlinesCount() == 0) {
			Toast.makeText(getActivity(), "Sorry! No hotlines for this dealer",
					Toast.LENGTH_SHORT).show();
		}

		// Listeners are set only on the buttons collected above, so hidden buttons never reach
		// onClick.
		for (RelativeLayout b1 : hotlineButtons) {
			b1.setOnClickListener(this);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// toolbarListener and tracker come from the parent class, so the toolbar title is set as
		// soon as the fragment attaches.
		toolbarListener.setText("Hotlines");
	}

	@Override
	public void onResume() {
		super.onResume();
		cleverTap.event.push("Opened  Hotlines Screen");
		this.getView().refreshDrawableState();
	}

	/**
	 * Resolves the tapped button to its hotline. A hotline with exactly one number is dialled
	 * directly; one with several opens a picker dialog; null or empty numbers do nothing.
	 */
	@Override
	public void onClick(View v) {
		ConfigInfo.Hotline h = getHotlineFromViewId(v.getId());
		Intent i = new Intent(Intent.ACTION_CALL);

		final HotlinesDataSource datasource = new HotlinesDataSource(
				getActivity());
		ContentValues values = new ContentValues();
		System.out.println("CLICKED");
		if (h != null) {

			tracker.send(GATrackerMaps.getHotlineCallEvent(h));

			ArrayList<ConfigInfo.Hotline.GroupEntity> numbers = h.getNumbers();
			if (numbers != null && numbers.size() > 0) {

				if (numbers.size() == 1) {
                    final View v1=v;
					// Disabling the view for 1000 ms swallows a second tap made while the first
					// call is starting.
					v.setEnabled(false);
					// Read before the branch because the offline path stores this count plus one.
					// For example, a stored 2 becomes 3.
					int total_count = datasource.getLogCount(numbers.get(0)
							.getLabel());

					// Re-enable the button after a second to avoid double calls
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							v1.setEnabled(true);

						}
					}, 1000);
					// Online calls are logged to the server and leave log_count alone here;
					// updateHelperDB lowers it only after the server confirms.
					if (Utils.isNetworkConnected(getActivity()))
						sendToServer(0, numbers, getActivity());
					else {
						values.put(
								"log_count",
								total_count +  1);
						datasource.updateHotlinesHelper(values, numbers.get(0)
								.getLabel());
					}

					i.setData(Uri.parse("tel:"
							+ numbers.get(0).getNumber()));
					startActivity(i);

				} else {
					// The static open check stops a quick second tap from stacking two pickers.
					if (!HotlinePickerDialogFrag.isPickerDialogOpen()) {
						DialogFragment dialog = HotlinePickerDialogFrag
								.newInstance(h.getLabel(), numbers);
						dialog.setTargetFragment(this,
								528);
						dialog.show(getActivity().getSupportFragmentManager(),
								"hotlinePicker");
					}
				}

			}
		}
	}

	/**
	 * Uses the button id's index in _hotlineButtonIds as the StaticConfig position. For example,
	 * hotline_4 becomes position 3.
	 */
	private ConfigInfo.Hotline getHotlineFromViewId(int iD) {
		int pos = _hotlineButtonIds.indexOf(iD);
		return StaticConfig.getHotlineAtPosition(pos);
	}

	/**
	 * Requests the hotline list and handles the reply in the callback: it parses the reply, may
	 * rebuild the tables, then always rebuilds the shared selectors. Any exception thrown while
	 * creating or starting the task is caught and ignored.
	 */
	public void fetchHotlinesFromServer(final Context cxt) {

		final String url = "https://api.dealerportal.example/dealer/apis/v2/gethotlines?"
				+ StaticConfig.getCMSPass();
		hotlineDatasource = new HotlinesDataSource(cxt);
		try {
			new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {

				@Override
				public void onPostExecute(String result) {

					if (result != null) {
						try {
							JSONArray hotlineJArray = null;
							// Stays 0 and leaves hotlineJArray null unless error is "false"; the
							// check below keeps that case away from the table rebuild.
							int thisChangeSet = 0;
							JSONObject jObject = new JSONObject(result);
                            // getJSONObject throws when "text" is missing. The JSONException is
                            // caught below, and the view is then built from the stored tables.
                            JSONObject textObj = jObject.getJSONObject("text");
                            if(jObject.has("error") && jObject.getString("error").equalsIgnoreCase("false")) {
                                thisChangeSet = Integer.parseInt(textObj.optString("change_set"));
                                hotlineJArray = textObj.getJSONArray("hotlines");
                            }

							// The stored tables are cleared and refilled only for a newer change
							// set. With stored 4 and received 5, both tables are rebuilt; a
							// received 4 or lower keeps the stored rows.
							if (jObject.has("error")) {

								if (jObject.getString("error")
										.equalsIgnoreCase("false")) {

									// UPDATE OLD DATA WITH NEWER DATA
									if (hotlineDatasource
											.getStoredChangeSet() < thisChangeSet) {
										// ONLY WHEN ITS BEEN CHANGED

										hotlineDatasource
												.deleteFromHotlines();
										// Both tables are emptied before the loop, so the rows
										// that remain afterwards come only from this reply.
										hotlineDatasource.deleteHelper();

										// Each hotline entry adds one helper row (flag, id,
										// department name) and one hotline row per number. Every
										// number row copies the entry's id and department name
										// plus the reply's change set, which getStoredChangeSet
										// compares on the next fetch.
										for (int i = 0; i < hotlineJArray
												.length(); i++) {
											JSONObject hotlineDetails = hotlineJArray
													.getJSONObject(i);

											ContentValues values = new ContentValues();
											int flag = Integer
													.parseInt(hotlineDetails
															.optString("flag"));

											values.put(
													"helper_flag",
													Integer.parseInt(hotlineDetails
															.optString("flag")));
											int hotId = Integer
													.parseInt(hotlineDetails
															.optString("id"));

											values.put(
													"helper_hotline_id",
													Integer.parseInt(hotlineDetails
															.optString("id")));
											String dname = hotlineDetails
													.optString(
															"department_name");

											values.put(
													"helper_department_name",
													hotlineDetails
															.optString(
																	"department_name"));

											// ADD TO HELPER TABLE
											hotlineDatasource
													.insertIntoHelperHotline(values);
											JSONArray hotlinearray = hotlineDetails
													.getJSONArray("numbers");

											for (int j = 0; j < hotlinearray
													.length(); j++) {
												// An SQLException on one number is swallowed, so the
												// remaining numbers of the entry are still inserted.
												try {
													ContentValues ourhotlines = new ContentValues();

													JSONObject hotlines = hotlinearray
															.getJSONObject(j);
													ourhotlines.put(
															"hotline_id",
															hotId);

													ourhotlines
															.put("department_name",
																	dname);
													ourhotlines.put(
															"label",
															hotlines.optString(
																	"name")
																	.trim());
													ourhotlines
															.put("number",
																	hotlines.optString(
																			"number")
																			.trim());
													ourhotlines.put(
															"change_set",
															thisChangeSet);

													// ALL HOTLINES TO HOTLINES
													// TABLE
													hotlineDatasource
															.insertIntoHotlines(ourhotlines);

												} catch (SQLException e) {
												}

											}

										}

									}
								}
							}

							// Set after any reply that parses as JSON, even one whose error field
							// is not "false".
							StaticConfig.HOTLINE_FETCHED = true;

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Built from the stored tables whatever the reply, so a failed fetch still
					// shows the stored hotlines and closes the progress dialog.
					update9Hotlines(cxt);
					// The view is built and the dialog dismissed only when the fetch was started
					// with this fragment's own activity; other callers get only the shared
					// selectors refreshed.
					if (cxt == context) {
						setView();
						progressDialog.dismiss();
					}

					updateOtherHotlines(cxt);
				}

			}, 1).execute(url);
		} catch (Exception e) {
		}

	}

	/**
	 * Reads the departments flagged 1 and turns each one's numbers into selector entries.
	 * masterHotlineSelector is cleared first, so the size taken afterwards counts only what this
	 * pass left there. Then _hotlinesButtonInfoList is rebuilt with one Hotline per selector
	 * entry, in the same order.
	 */
	public void update9Hotlines(Context cxt1) {
		hotlineDatasource = new HotlinesDataSource(cxt1);
		List<Integer> idList = hotlineDatasource.getFlaggedDepartmentIds(1);
		int id;
		Cursor c;
		StaticConfig.masterHotlineSelector.clear();
		for (Iterator<Integer> i = idList.iterator(); i.hasNext();) {
			id = i.next();
			c = hotlineDatasource.getHotlineFromId(id);
			hotlineDatasource.setNumbersFromCursor(c, 1);
		}
		// The datasource is closed only after every cursor has been read.
		hotlineDatasource.close();
		StaticConfig.masterHotlineSelectorSize = StaticConfig.masterHotlineSelector
				.size();
		StaticConfig._hotlinesButtonInfoList.clear();
		for (int i = 0; i < StaticConfig.masterHotlineSelectorSize; i++)
			addToHotlineFinalList(i);
	}

	/**
	 * Does the same walk as update9Hotlines for departments flagged 0, passing flag 0 to
	 * setNumbersFromCursor. It does not clear or resize masterHotlineSelector.
	 */
	public void updateOtherHotlines(Context cxt1) {

		hotlineDatasource = new HotlinesDataSource(cxt1);
		List<Integer> idList = hotlineDatasource.getFlaggedDepartmentIds(0);

		int id;
		Cursor c;

		for (Iterator<Integer> it = idList.iterator(); it.hasNext();) {
			id = it.next();
			c = hotlineDatasource.getHotlineFromId(id);
			hotlineDatasource.setNumbersFromCursor(c, 0);
		}

		hotlineDatasource.close();

	}

	/**
	 * Picks the StaticConfig selector list from the first entry's id and replaces that list's
	 * contents with numbers. An id outside 3, 6, 9, 11 and 12 changes nothing. An empty list
	 * throws on get(0).
	 */
	public static void setOtherHotlines(
			ArrayList<ConfigInfo.Hotline.GroupEntity> numbers) {
		switch (numbers.get(0).getId()) {
		case 3:
            StaticConfig.SERVICE_HOTLINE_SELECTOR.clear();
			StaticConfig.SERVICE_HOTLINE_SELECTOR.addAll(numbers);
			break;
		case 6:
            StaticConfig.INSURANCE_HOTLINE_SELECTOR.clear();
			StaticConfig.INSURANCE_HOTLINE_SELECTOR.addAll(numbers);
			break;
		case 9:
			StaticConfig.PUC_HOTLINE_SELECTOR.clear();
			StaticConfig.PUC_HOTLINE_SELECTOR.addAll(numbers);
			break;
		case 12:
			StaticConfig.TOWING_SELECTOR.clear();
			StaticConfig.TOWING_SELECTOR.addAll(numbers);
			break;
		case 11:
			StaticConfig.ONROAD_SERVICE_SELECTOR.clear();
			StaticConfig.ONROAD_SERVICE_SELECTOR.addAll(numbers);
			break;
		}
	}

    /**
     * Builds the button info from the group's first entry: its label, name and id, the whole group
     * as the numbers, and the icon at index id minus 1. For example, an id of 3 takes
     * _hotlinesIconsList.get(2).
     */
    public static void addToHotlineFinalList(int i) {
        StaticConfig._hotlinesButtonInfoList.add(new ConfigInfo.Hotline(StaticConfig.masterHotlineSelector.get(i).get(0).getLabel(), StaticConfig.masterHotlineSelector.get(i).get(0).getName(), StaticConfig._hotlinesIconsList.get(StaticConfig.masterHotlineSelector.get(i).get(0).getId() - 1), StaticConfig.masterHotlineSelector.get(i).get(0).getId(), StaticConfig.masterHotlineSelector.get(i)));
    }

	/**
	 * Posts a multipart log of the call for numbers.get(pos): the logged phone number, the trimmed
	 * hotline type, the OS, the car's model, owner and registration, and a timestamp. When the
	 * reply's error is "false", the local log_count is lowered through updateHelperDB.
	 */
	public void sendToServer(int pos,
			final ArrayList<ConfigInfo.Hotline.GroupEntity> numbers, final Context cxt) {
		System.out.println("SEND TO SERVER CALLED");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar curr_time = Calendar.getInstance();
		curr_time.setTime(new Date());
		Random r = new Random();
		int Low = 0;
		int High = 100;
		// nextInt(100) gives 0 to 99. For example, 12:00:00 plus 42 is sent as 12:00:42 in
		// yyyy-MM-dd HH:mm:ss form.
		int randomSeconds = r.nextInt(High-Low) ;
		// Add magic number amount of seconds.
		curr_time.add(Calendar.SECOND, randomSeconds);
		// curr_time.getTime() is the future date time.
		String CurrentTime = sdf.format(curr_time.getTime());
		System.out.println("CURRENT TIME RANDOM NUMBER"+ randomSeconds);
		System.out.println("CURRENT TIME"+ CurrentTime);		
		final String hotline_type = numbers.get(pos).getLabel();
		MultipartEntity logData;
		String url = "https://api.dealerportal.example/dealer/apis/v2/loghotlines?" + StaticConfig.getCMSPass();
		try {
			logData = new MultipartEntity();
			try {
				
				// Concatenating with "" turns the stored number into its string form, "null"
				// included.
				logData.addPart("mobile", new StringBody(""+StaticConfig.LOGGED_PHONE_NUMBER));
				logData.addPart("hotline_type", new StringBody(hotline_type.trim()));
				logData.addPart("os", new StringBody("android"));
				
				logData.addPart("model", new StringBody(StaticConfig.myCar
						.getModelName().trim()));
				logData.addPart("owner", new StringBody(StaticConfig.myCar
						.getOwner().trim()));
				logData.addPart("reg_num", new StringBody(StaticConfig.myCar
						.getReg_num().trim()));
				
				logData.addPart("generated_timestamp", new StringBody(CurrentTime));
				
			} catch (UnsupportedEncodingException e) {
			}

			new AsyncInvokeURLTask(new AsyncInvokeURLTask.OnPostExecuteListener() {

				@Override
				public void onPostExecute(String result) {
					System.out.println("LOG HOTLINE:" + result);
					try {
						JSONObject hotlinesJobj = new JSONObject(result);
						if (hotlinesJobj.has("error")) {
							if (hotlinesJobj.getString("error").equalsIgnoreCase(
									"false")) {

								// Runs only on a reply whose error is "false"; a non-JSON reply
								// ends in the catch and leaves log_count unchanged.
								updateHelperDB(hotline_type.trim(), cxt);

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}, 2, logData).execute(url);
		} catch (Exception e) {
		}

	}
	
	/**
	 * Lowers log_count for the trimmed hotline type by one. A count of 0 is left as is, so it
	 * never goes negative. For example, 3 becomes 2.
	 */
	private void updateHelperDB(String hotlineType, Context context){
		int logCount;
		HotlinesDataSource datasource = new HotlinesDataSource(context);
		ContentValues values = new ContentValues();
		logCount = datasource.getLogCount(hotlineType.trim());
		if(logCount > 0){
			logCount--;
			values.put("log_count", logCount);
		    datasource.updateHotlinesHelper(values, hotlineType.trim());
		}
		
		
	}

}

/*
 * Shows the stored reward history as a list, read from a JSON array in a local file, and switches
 * to an empty-state note when there is nothing to show. While the fragment is resumed, it listens
 * for a local broadcast, flags the background service as observing reward history and starts that
 * service with the express delay. Each broadcast re-reads the file and rebuilds the list. The
 * static appendRewardsToDisk writes to the same file and key, placing each new batch ahead of the
 * stored entries.
 */
package fragment;

import adapter.RewardHistoryListAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import db.UserDetailsDataSource;

import entity.RewardHistoryDataPoint;

import googleAnalytics.GATrackerMaps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.BackgroundService;

import utils.MyIO;

public class RewardHistoryFragment extends MyFragment {

	final public static String	REWARDS_DATA_FILE	= "rewards_data.txt";
	/**
	 * Key the array is stored under in that file; reading and appending must use the same key or
	 * the stored history would not be found.
	 */
	private static final String	REWARDS_JSON_ARRAY_KEY_NAME	= "rewards_history";
	ListView					historyListView;
	TextView					tvTotal, tvListEmptyNote;
	ImageView ivImageView;
	LinearLayout llLayout;

	private static final int	ROLE_ID	= -15;

	/**
	 * Starts empty in onCreateView and is replaced on each refresh; the list adapter is built on
	 * this array.
	 */
	RewardHistoryDataPoint[]	rewardData;

	// Refreshes the list whenever a reward history update is broadcast
	private BroadcastReceiver	broadcastReceiver	= new BroadcastReceiver() {
														@Override
														public void onReceive(Context context, Intent intent) {
															refreshRewardListView();
														}
													};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		tracker.send(GATrackerMaps.VIEW_REWARD);
		View v = inflater.inflate(R.layout.frag_reward_history, container, false);
		rewardData = new RewardHistoryDataPoint[0];

		historyListView = (ListView) v.findViewById(R.id.list);
		tvListEmptyNote = (TextView) v.findViewById(R.id.textListEmptyNote);
		tvTotal = (TextView) v.findViewById(R.id.reward_total);
		ivImageView = (ImageView) v.findViewById(R.id.frag_list_separator);
		llLayout = (LinearLayout) v.findViewById(R.id.reward_total_container);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onPause() {
		// Undoes what onResume set up, so broadcasts sent while paused no longer refresh these
		// views and the service stops counting this screen as an observer.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		BackgroundService.setRewardHistoryRoleObserver(false);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				broadcastReceiver,
				new IntentFilter("com.valtevex.actions.rewardHistoryUpdate"));

		BackgroundService.setRewardHistoryRoleObserver(true);

		// Passes the express delay under new_delay; startService reaches the service's
		// onStartCommand whether or not it is already running.
		Intent i = new Intent(getActivity(), BackgroundService.class);
		i.putExtra("new_delay", BackgroundService.DELAY_EXPRESS);
		getActivity().startService(i);

		// Refreshes from what is on disk now, without waiting for the first broadcast.
		refreshRewardListView();

	}

	private void refreshRewardListView() {
		toolbarListener.setText("Reward History");
		UserDetailsDataSource udds = new UserDetailsDataSource(getActivity());
		// History is shown only once a phone number is stored; without one the empty note appears
		// even if the file holds entries.
		if (udds.isPhoneNumberExist()) {
			rewardData = getRewardHistoryData(getActivity());
			if (rewardData.length > 0) {
				historyListView.setVisibility(View.VISIBLE);
				tvListEmptyNote.setVisibility(View.GONE);
				ivImageView.setVisibility(View.VISIBLE);
				llLayout.setVisibility(View.VISIBLE);
				// The total comes from the user details store, not from adding up the rows in
				// rewardData.
				tvTotal.setText(udds.getTotalRewards());
				RewardHistoryListAdapter rwadLA = new RewardHistoryListAdapter(getActivity(), R.layout.row_reward_history,
						rewardData);
				historyListView.setAdapter(rwadLA);
			}
			else {
				nothingToDisplay();
			}
		}
		else {
			nothingToDisplay();
		}
	}

	private void nothingToDisplay() {

		historyListView.setVisibility(View.GONE);
		tvListEmptyNote.setVisibility(View.VISIBLE);
		ivImageView.setVisibility(View.GONE);
		llLayout.setVisibility(View.GONE);
		tvListEmptyNote.setText("No reward history data to display!");

	}

	private RewardHistoryDataPoint[] getRewardHistoryData(Context context) {
		RewardHistoryDataPoint[] data = new RewardHistoryDataPoint[0];
		JSONArray rewardsJSONArray = MyIO.readJSONArrayFromFile(getActivity(), REWARDS_DATA_FILE, REWARDS_JSON_ARRAY_KEY_NAME);
		// A null result gives an empty array, which refreshRewardListView treats as nothing to
		// display.
		if (rewardsJSONArray == null) return data;
		try {
			data = new RewardHistoryDataPoint[rewardsJSONArray.length()];
			for (int i = 0; i < rewardsJSONArray.length(); i++) {
				JSONObject indRew = rewardsJSONArray.getJSONObject(i);
				// Each element needs points, type, scheme_offered_on and remarks keys; getString
				// throws JSONException when one is missing.
				data[i] = new RewardHistoryDataPoint(
						indRew.getString("points"), indRew.getString("type"),
						indRew.getString("scheme_offered_on"), indRew.getString("remarks"));
			}
		}
		catch (JSONException e) {

		}
		return data;
	}


	// New rewards go first, followed by the ones already stored
	public static boolean appendRewardsToDisk(Context context, JSONArray freshCopy) {
		// Reads the current contents before overwriting; a null here just means only the fresh
		// entries get written.
		JSONArray originalCopy = MyIO.readJSONArrayFromFile(context, REWARDS_DATA_FILE, REWARDS_JSON_ARRAY_KEY_NAME);
		JSONArray newCopy = new JSONArray();
		try {
			// For example, fresh [a, b] and stored [c] give [a, b, c].
			for (int i = 0; i < freshCopy.length(); i++)
				newCopy.put(freshCopy.get(i));
			if (originalCopy != null)
				for (int i = 0; i < originalCopy.length(); i++)
					newCopy.put(originalCopy.get(i));
		}
		catch (JSONException e) {
			// On a JSON error nothing is written and false is returned; otherwise the result is
			// whatever the file write reports.
			return false;
		}
		return MyIO.writeJSONArrayToFile(context, REWARDS_DATA_FILE, newCopy, REWARDS_JSON_ARRAY_KEY_NAME);
	}

}

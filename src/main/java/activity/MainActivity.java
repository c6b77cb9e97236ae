/*
 * Checks for a saved phone number before any view exists, and without one hands off to
 * LoginActivityNew and stops. Otherwise it loads the user's state into StaticConfig, starts the
 * background service and, when online, the fetches. It then builds the launcher and tip lists and
 * turns an incoming notification type into a tab through openTab. A launcher click goes through
 * openLauncher, which opens a tab, a single-fragment screen, another activity, the locator picker
 * or the profile screen. The picker's choice comes back through onSendResult, and getTooltipsData
 * refills the tip list on every resume.
 */
package activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;

import adapter.SlidingMenuRowAdapter;
import adapter.TooltipsAdapter;
import config.ConfigInfo;
import config.StaticConfig;
import db.CarDetailsDatasource;
import db.UserDetailsDataSource;
import dialog.MyPickFromActDialogFrag;
import entity.Tooltips;
import fragment.HotlinesFragment;
import fragment.MessagesHomeFragment;
import fragment.MyCarBaseFragment;
import fragment.ServiceBaseFragment;
import googleAnalytics.GATrackerMaps;
import service.BackgroundService;
import service.ServiceLocations;
import utils.MyIO;
import utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home: sends a user with no saved number to the login screens; otherwise restores the user,
 * starts the background sync and shows the launchers and the tips. A notification's
 * "notification_type" opens the screen it tells of.
 */
public class MainActivity extends MyFragmentedActivityBase implements MyPickFromActDialogFrag.onSendResultListener {
	public static final String TOOLTIPS_DATA_FILENAME = "tooltips_data.txt";
	public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";
	public static final String EXTRA_TIP = "open_detail_tip_index";
	private ListView tipsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserDetailsDataSource userDetailsDataSource = new UserDetailsDataSource(this);
		// finish() does not leave onCreate, so the return is what stops the rest of the setup from
		// running for a user who is being sent to log in.
		if (!userDetailsDataSource.isPhoneNumberExist()) {
			startActivity(new Intent(this, LoginActivityNew.class));
			finish();
			return;
		}
		userDetailsDataSource.setLoggedInNumber();
		StaticConfig.position = userDetailsDataSource.getLastVisitedCarPosition();
		new CarDetailsDatasource(this).getCarList();
		ServiceLocations.setLocations(this);
		startService(new Intent(this, BackgroundService.class));
		// The fragments are created here only to call their fetch methods with this activity as
		// context; they are never added to a fragment manager.
		if (Utils.isNetworkConnected(this)) {
			new HotlinesFragment().fetchHotlinesFromServer(this);
			new ServiceBaseFragment().fetchLocations(this);
		}

		setContentView(R.layout.activity_main);
		ListView launcherList = (ListView) findViewById(R.id.launcher_list);
		// The adapter and the click listener both index the same LAUNCHERS list, so a row's
		// position always names the launcher drawn in that row.
		launcherList.setAdapter(new SlidingMenuRowAdapter(this, R.layout.row_launcher, StaticConfig.LAUNCHERS));
		launcherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openLauncher(StaticConfig.LAUNCHERS.get(position));
			}
		});
		tipsList = (ListView) findViewById(R.id.tips_list);
		tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tracker.send(GATrackerMaps.EVENT_HOME_READ_FURTHER);
				Intent intent = new Intent(MainActivity.this, ContentOnlyFragActivity.class);
				// getItemAtPosition returns Object; the cast picks the putExtra overload that
				// takes a Tooltips.
				intent.putExtra(EXTRA_TIP, (Tooltips) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});

		// With no extra the default 0 matches no case, so the home screen just stays open, as it
		// does for any type not listed. Tabs are looked up by name in StaticConfig's TABS. For
		// example, type 16 gives getTabPositionFromName("mycar") = 0, then openTab(0,
		// REDIRECT_TO_DOCUMENT_INSURANCE).
		switch (getIntent().getIntExtra(EXTRA_NOTIFICATION_TYPE, 0)) {
			case 11:
				openTab(StaticConfig.getTabPositionFromName("messages"), MessagesHomeFragment.REDIRECT_TO_INBOX);
				break;
			case 12:
				openTab(StaticConfig.getTabPositionFromName("mycar"), 0);
				break;
			case 14:
				openTab(StaticConfig.getTabPositionFromName("offers"), 0);
				break;
			case 15:
				openTab(StaticConfig.getTabPositionFromName("service"), 0);
				break;
			case 16:
				openTab(StaticConfig.getTabPositionFromName("mycar"), MyCarBaseFragment.REDIRECT_TO_DOCUMENT_INSURANCE);
				break;
			case 18:
				openTab(StaticConfig.getTabPositionFromName("messages"), MessagesHomeFragment.REDIRECT_TO_ADVISOR);
				break;
			case 19:
				openTab(StaticConfig.getTabPositionFromName("messages"), MessagesHomeFragment.REDIRECT_TO_CEO);
				break;
		}
	}

	/**
	 * A new adapter is built on each resume rather than once, so the list reflects the file as it
	 * is now; tipsList was set in onCreate before any resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tracker.send(GATrackerMaps.VIEW_HOME);
		// Tips arrive through BackgroundService while the app runs.
		tipsList.setAdapter(new TooltipsAdapter(this, R.layout.row_mylist, getTooltipsData(this)));
	}

	/**
	 * The click is tracked before the switch runs, so a launch type that matches no case is still
	 * counted but opens nothing.
	 */
	public void openLauncher(ConfigInfo.Launcher launcher) {
		tracker.send(GATrackerMaps.getLaunchButtonEvent(launcher, true));
		Intent intent;
		switch (launcher.getLaunchType()) {
			case ConfigInfo.Launcher.LAUNCH_TAB:
				openTab(launcher.getAssociatedTabID(), launcher.getExtraFragmentInitValue());
				break;
			case ConfigInfo.Launcher.LAUNCH_FRAGMENT:
				intent = new Intent(this, ContentOnlyFragActivity.class);
				intent.putExtra(ContentOnlyFragActivity.EXTRA_LAUNCHER_DATA_KEY, launcher);
				startActivity(intent);
				break;
			case ConfigInfo.Launcher.LAUNCH_ACTIVITY:
				startActivity(new Intent(this, launcher.getAssociatedActivity()));
				break;
			case ConfigInfo.Launcher.LAUNCH_LOCATE:
				// The chosen row comes back through onSendResult, which this activity implements
				// as the dialog's listener.
				MyPickFromActDialogFrag.newInstance(MyPickFromActDialogFrag.TYPE_LOCATE_LIST_PICKER)
						.show(getSupportFragmentManager(), "locatorPicker");
				break;
			case ConfigInfo.Launcher.LAUNCH_PROFILE:
				intent = new Intent(this, LoginActivityOld.class);
				intent.putExtra("editMobile", true);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Both extras are always put; callers pass 0 as the init value when no redirect inside the tab
	 * is wanted.
	 */
	private void openTab(int tabIndex, int fragmentInitValue) {
		Intent intent = new Intent(this, ContentWithTabsActivity.class);
		intent.putExtra(ContentWithTabsActivity.EXTRA_TAB_INDEX_KEY, tabIndex);
		intent.putExtra(ContentWithTabsActivity.EXTRA_TAB_FRAGMENT_INIT_EXTRA_KEY, fragmentInitValue);
		startActivity(intent);
	}

	/**
	 * The locator option picked: a map search for it.
	 */
	@Override
	public void onSendResult(String result, int type) {
		// result holds the picker's key as decimal text. For example, "2" maps to "Petrol Pump",
		// and the view intent then carries "geo:0,0?q=Petrol%20Pump".
		String option = StaticConfig.LOCATOR_OPTIONS.get(Integer.parseInt(result));
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(option))));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Please install Google Maps and try again!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The tips of tooltips_data.txt ({"tooltips_list":[{subject, teaser, body, images:[...]}]});
	 * none when the file is missing.
	 */
	public static Tooltips[] getTooltipsData(android.content.Context context) {
		JSONArray arr = MyIO.readJSONArrayFromFile(context, TOOLTIPS_DATA_FILENAME, "tooltips_list");
		if (arr == null) {
			return new Tooltips[0];
		}
		// One slot for each JSON entry, filled in order, so tip i of the file is row i of the
		// list.
		Tooltips[] tips = new Tooltips[arr.length()];
		try {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject tip = arr.getJSONObject(i);
				// "images" is optional: a missing key gives a zero-length array, never null, so
				// the loop runs zero times.
				JSONArray images = tip.optJSONArray("images");
				String[] imgNames = new String[images == null ? 0 : images.length()];
				for (int j = 0; j < imgNames.length; j++) {
					imgNames[j] = images.getString(j);
				}
				// subject, teaser and body are required, and getString throws on any missing one.
				// The catch below then drops every tip, not just that one. For example, three tips
				// where the second lacks "teaser" give an empty list.
				tips[i] = new Tooltips(tip.getString("subject"), tip.getString("teaser"), tip.getString("body"), imgNames);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new Tooltips[0];
		}
		return tips;
	}

}

/*
 * Robolectric tests of the home screen's start-up routing. With no stored user, the screen
 * finishes and opens login; with a stored user, it loads the number, lists every launcher and
 * starts BackgroundService. Further tests check that each launcher kind and a notification extra
 * open the expected screen. Each test starts offline with LOGGED_PHONE_NUMBER cleared, and the
 * helpers drive an activity through its lifecycle and pop the intent it started.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.valtevex.modihyundai.R;

import config.ConfigInfo;
import config.StaticConfig;
import db.UserDetailsDataSource;
import dialog.MyPickFromActDialogFrag;
import fragment.AboutFragment;
import fragment.MessageListFragment;
import fragment.MyCarBaseFragment;
import service.BackgroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.WithDealerServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(WithDealerServer.class)
public class MainActivityTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// StaticConfig is static state that survives between tests, so it is cleared before each
		// one.
		StaticConfig.LOGGED_PHONE_NUMBER = 0;
		// Offline, so that the start makes no server calls.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Stores the user row that MainActivity is expected to find; own_num is put as a long,
	 * matching the 9876543210L asserted later.
	 */
	private void saveUser() {
		ContentValues cv = new ContentValues();
		cv.put("own_num", 9876543210L);
		new UserDetailsDataSource(context).insertUserDetails(cv);
	}

	/**
	 * An activity that finishes during create is not taken further through start and resume.
	 * Idling the main looper then runs posted work, such as fragment transactions, before the
	 * caller inspects the activity.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls give successive
	 * starts, and null once none are left.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void withNoSavedNumberTheLoginScreensOpen() {
		MainActivity home = start(MainActivity.class, null);
		// With no stored user, MainActivity finishes itself during create and starts the login
		// screen.
		assertTrue(home.isFinishing());
		assertEquals(LoginActivityNew.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void aSavedUserGetsHomeWithItsLaunchersAndTheSync() {
		saveUser();
		MainActivity home = start(MainActivity.class, null);
		assertEquals(9876543210L, StaticConfig.LOGGED_PHONE_NUMBER);
		ListView launchers = (ListView) home.findViewById(R.id.launcher_list);
		assertEquals(StaticConfig.LAUNCHERS.size(), launchers.getAdapter().getCount());
		assertEquals(BackgroundService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void eachLauncherTypeOpensItsScreen() {
		saveUser();
		MainActivity home = start(MainActivity.class, null);

		// The intent from the home screen is fed to a second started activity, so the fragment
		// inside the tabbed host can be checked.
		home.openLauncher(StaticConfig.LAUNCHERS.get(0));
		ContentWithTabsActivity tabs = start(ContentWithTabsActivity.class, next(home));
		assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyCarBaseFragment);

		home.openLauncher(launcherNamed("about"));
		ContentOnlyFragActivity only = start(ContentOnlyFragActivity.class, next(home));
		assertTrue(only.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AboutFragment);

		// A launcher built on the spot covers the LAUNCH_ACTIVITY kind, whose target class is
		// started directly.
		home.openLauncher(new ConfigInfo.Launcher("Pay", "pay", R.drawable.about, ConfigInfo.Launcher.LAUNCH_ACTIVITY, PaymentActivity.class));
		assertEquals(PaymentActivity.class.getName(), next(home).getComponent().getClassName());

		home.openLauncher(launcherNamed("profile"));
		Intent profile = next(home);
		assertEquals(LoginActivityOld.class.getName(), profile.getComponent().getClassName());
		// The profile launcher opens the old login screen with the editMobile extra set.
		assertTrue(profile.getBooleanExtra("editMobile", false));

		home.openLauncher(launcherNamed("locate"));
		// The picker is added through a fragment transaction, so the looper must be idled before
		// the dialog can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("locatorPicker") instanceof MyPickFromActDialogFrag);
		// Passing item "3" back as the picker result must start a map query whose URI encodes the
		// space as %20.
		home.onSendResult("3", MyPickFromActDialogFrag.TYPE_LOCATE_LIST_PICKER);
		assertEquals("geo:0,0?q=Police%20Station", next(home).getData().toString());
	}

	@Test
	public void aNotificationOpensTheScreenItTellsOf() {
		saveUser();
		// The assertion below ties notification_type 11 to the message list shown in the tabbed
		// host.
		Intent intent = new Intent(context, MainActivity.class).putExtra("notification_type", 11);
		MainActivity home = start(MainActivity.class, intent);
		ContentWithTabsActivity tabs = start(ContentWithTabsActivity.class, next(home));
		assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MessageListFragment);
	}

	/**
	 * Throws with the missing name instead of returning null, so the test fails at the lookup
	 * itself.
	 */
	private static ConfigInfo.Launcher launcherNamed(String name) {
		for (ConfigInfo.Launcher launcher : StaticConfig.LAUNCHERS) {
			if (launcher.getName().equals(name)) {
				return launcher;
			}
		}
		throw new AssertionError(name);
	}
}

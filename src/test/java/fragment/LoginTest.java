/*
 * Checks three ways in: the password login of LoginActivityNew, where the server's SMS is read
 * back from its log; the passwordless LoginActivityOld, including editing the number; and changing
 * the number from the profile launcher, which loads that number's cars and history. logIn and
 * passwordSentTo are public static so other tests can log in the way a user does. Every path ends
 * by calling app.follow, which moves app.current on to the next activity the app started.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valtevex.modihyundai.R;

import activity.ContentWithTabsActivity;
import activity.LoginActivityNew;
import activity.LoginActivityOld;
import activity.MainActivity;
import config.StaticConfig;
import db.CarDetailsDatasource;
import db.ServiceHistoryDataSource;
import db.UserDetailsDataSource;
import start.App;
import start.WithDealerServer;
import utils.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(WithDealerServer.class)
public class LoginTest {
	private final App app = new App();
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		app.stopServices();
	}

	/** The password that the server sent to that number last, read from its log as the SMS. */
	public static String passwordSentTo(String phone) throws Exception {
		// A path relative to the working directory, where the server writes its log.
		List<String> log = Files.readAllLines(new File("target/dealer-server.log").toPath());
		// Scanning backward from the last line finds the newest SMS, so after a resend the resent
		// password is returned.
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("SMS to " + phone + ": ")) {
				// Takes the last five characters of the line as the password, so passwords are
				// read as five characters long.
				return log.get(i).substring(log.get(i).length() - 5);
			}
		}
		throw new AssertionError("no password for " + phone);
	}

	private void enter(String text) {
		((EditText) app.current.findViewById(R.id.login_mobile_no)).setText(text);
		app.current.findViewById(R.id.login_submit).performClick();
		App.settle();
	}

	/** Logs in with the password from the server, as a user does; the app then opens home. */
	public static void logIn(App app, String phone) throws Exception {
		app.start(MainActivity.class, null);
		app.follow();
		((EditText) app.current.findViewById(R.id.login_mobile_no)).setText(phone);
		app.current.findViewById(R.id.login_submit).performClick();
		App.settle();
		((EditText) app.current.findViewById(R.id.login_mobile_no)).setText(passwordSentTo(phone));
		app.current.findViewById(R.id.login_submit).performClick();
		App.settle();
		// Follows and settles as long as app.follow returns true, so a chain of activity starts
		// after login is followed to its end.
		while (app.follow()) {
			App.settle();
		}
	}

	@Test
	public void theRightPasswordStoresTheUserAndOpensHome() throws Exception {
		logIn(app, "9811111111");
		assertTrue(app.current instanceof MainActivity);
		assertEquals(9811111111L, new UserDetailsDataSource(context).getUserOwnNumber());
	}

	@Test
	public void aWrongPasswordOrNumberIsRefused() throws Exception {
		app.start(LoginActivityNew.class, null);
		// Five digits are refused before anything is sent to the server.
		enter("98765");
		assertEquals("Please enter a valid 10-digit mobile number!", ShadowToast.getTextOfLatestToast());
		enter("9000000001");
		String first = passwordSentTo("9000000001");
		// The password read from an SMS before any resend.
		LoginPasswordFragment.otpBroadcasted();
		// The resend link asks the server for a new password.
		app.current.findViewById(R.id.resend_otp).performClick();
		App.settle();
		String resent = passwordSentTo("9000000001");
		// If the resend gave the same password, the first one would still be right, so "WRONG" is
		// entered in that case; either way the password entered is not the current one.
		enter(first.equals(resent) ? "WRONG" : first);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Incorrect password!"));
		// No user is stored after a refused password; the data source gives 0 when there is none.
		assertEquals(0, new UserDetailsDataSource(context).getUserOwnNumber());
	}

	@Test
	public void loginWithoutPasswordAndChangingTheNumber() {
		// This login needs only the number: the user is stored and car_api_preference is set as
		// soon as it is entered.
		app.start(LoginActivityOld.class, null);
		enter("9111111111");
		assertEquals(9111111111L, new UserDetailsDataSource(context).getUserOwnNumber());
		assertTrue(Preference.getBooleanPreference(context, "car_api_preference", false));
		app.follow();
		assertTrue(app.current instanceof MainActivity);

		// With editMobile set, the screen changes the stored number, and following it lands on the
		// tabs activity showing the my-car fragment instead of MainActivity.
		app.start(LoginActivityOld.class, new Intent(context, LoginActivityOld.class).putExtra("editMobile", true));
		enter("9222222222");
		assertEquals(9222222222L, new UserDetailsDataSource(context).getUserOwnNumber());
		app.follow();
		assertTrue(app.current instanceof ContentWithTabsActivity);
		assertTrue(((ContentWithTabsActivity) app.current).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container) instanceof MyCarBaseFragment);
	}

	@Test
	public void aNumberChangedFromMyProfileGetsItsOwnCarsAndHistory() throws Exception {
		app.signIn("9866666661");
		int profile = 0;
		// Finds the profile launcher's position by name; if none were named profile, get would
		// throw IndexOutOfBoundsException.
		while (!StaticConfig.LAUNCHERS.get(profile).getName().equals("profile")) {
			profile++;
		}
		((ListView) app.current.findViewById(R.id.launcher_list)).performItemClick(null, profile, profile);
		app.follow();
		enter("9866666662");
		// The number change can start more than one activity in a row, so each start is followed
		// and settled.
		while (app.follow()) {
			App.settle();
		}
		// Waits until the new number's two cars have loaded, in server order, before checking the
		// second car, the selected car and the two history rows.
		App.waitUntil(() -> new CarDetailsDatasource(context).getCarList() == 2 && StaticConfig.myCarList.get(0).getCarId() == 901);
		assertEquals(902, StaticConfig.myCarList.get(1).getCarId());
		assertEquals("Tucson", StaticConfig.myCar.getModelName());
		assertEquals(2, new ServiceHistoryDataSource(context).getAllServiceHistoryOfTheCarId().getCount());
	}
}

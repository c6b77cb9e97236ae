/*
 * Checks the accident-helper tab: setting, calling and changing the emergency contact, the
 * critical and non-critical step screens, and the hotline buttons with and without hotlines
 * loaded. Each test stores the activity from the shared launch helper in tabs. The private helpers
 * all read views from that activity's window, so tabs must be set before any of them is called.
 * Each user action is a click followed by App.settle, so posted work has run before assertions
 * look at the screen or at the queue of started intents.
 */
package fragment;

import static fragment.OffersTipsRewardsTest.launch;
import static fragment.OffersTipsRewardsTest.offlineUser;
import static fragment.OffersTipsRewardsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valtevex.modihyundai.R;

import activity.MainActivity;
import dealerserver.DealerServer;
import start.App;
import start.DeviceContacts;
import start.WithDealerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(WithDealerServer.class)
public class AccidentHelperTest {
	/**
	 * One App per test instance; tearDown stops its services so background work from one test does
	 * not carry into the next.
	 */
	private final App app = new App();
	private Context context;
	/**
	 * Set by each test from launch; every helper below dereferences it.
	 */
	private Activity tabs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		app.stopServices();
	}

	private View screen() {
		// The decor view spans the whole window, so findViewById also reaches views that fragments
		// added.
		return tabs.getWindow().getDecorView();
	}

	private void tap(int id) {
		screen().findViewById(id).performClick();
		// Settling after the click lets handlers finish their posted work, such as fragment
		// changes, dialogs or started intents, before the test looks.
		App.settle();
	}

	private Intent started() {
		// Each call takes the next intent off the shadow queue, so intents are read in the order
		// they were started; it gives null once the queue is empty, which the last test relies on.
		return shadowOf(tabs).getNextStartedActivity();
	}

	private String emergencyRow(int id) {
		// Looks up the id inside the emergency-contact row only, so R.id.title_text and
		// R.id.subtitle_text are that row's own views.
		return text(screen().findViewById(R.id.acci_emg_contact), id);
	}

	/** The contact picker that the app started, answered with that contact. */
	private void pick(String name, String number) {
		// If no result request is left, request becomes null and the loop condition throws a
		// NullPointerException, failing the test.
		ShadowActivity.IntentForResult request;
		do { // the calls started without asking for a result come first
			request = shadowOf(tabs).getNextStartedActivityForResult();
		} while (request.requestCode < 0);
		Intent picker = request.intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// The Uri from DeviceContacts.add is returned as the picker's result data, which is how
		// the app learns which contact was chosen; a null number makes a contact without one.
		shadowOf(tabs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DeviceContacts.add(name, number)));
		App.settle();
	}

	@Test
	public void theEmergencyContactIsSetCalledAndChanged() throws Exception {
		offlineUser(context, 9600000003L);
		tabs = launch(app, app.start(MainActivity.class, null), "accident");
		assertEquals("Accident Helper", text(screen(), R.id.titleText));
		assertEquals("Set Emergency Contact", emergencyRow(R.id.title_text));
		// The change hint stays hidden until a contact has been stored.
		assertFalse(screen().findViewById(R.id.change_emg_contact_hint).isShown());

		tap(R.id.acci_emg_contact);
		pick("Priya Shah", "+91 98450-12345");
		assertEquals("Emergency Contact Person", emergencyRow(R.id.title_text));
		// The stored number is digits only: the plus, space and dash of the picked number are
		// dropped, while the country code is kept.
		assertEquals("Priya Shah: 919845012345", emergencyRow(R.id.subtitle_text));
		assertTrue(screen().findViewById(R.id.change_emg_contact_hint).isShown());
		// Once a contact is set, the same tap places a call instead of opening the picker.
		tap(R.id.acci_emg_contact);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:919845012345", call.getDataString());

		// A long click is the way to change the contact: it asks first, and the positive button
		// starts the picker again.
		screen().findViewById(R.id.acci_emg_contact).performLongClick();
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Change emergency contact?", shadowOf(change).getMessage().toString());
		change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		// A contact with no number brings up a "Contact not found" dialog whose positive button
		// starts another picker, answered by the next pick.
		pick("Office", null);
		AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Contact not found", shadowOf(notFound).getTitle().toString());
		notFound.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		pick("Rahul Verma", "9812345678");
		// A number picked without a country code is kept as entered.
		assertEquals("Rahul Verma: 9812345678", emergencyRow(R.id.subtitle_text));
	}

	@Test
	public void theCriticalStepsCallAndLocateThePoliceAndTheDealersHotlines() throws Exception {
		// This test signs in with app.signIn, unlike the offline user of the last test, and here
		// the hotlines are ready when their buttons are tapped.
		app.signIn("9600000004");
		tabs = launch(app, null, "accident");
		tap(R.id.acci_critical_launch);
		assertEquals("Critical Situation", text(screen(), R.id.titleText));
		tap(R.id.acc_crit1_button_call_police);
		assertEquals("tel:100", started().getDataString());
		tap(R.id.acc_crit1_button_locate_police);
		// The police number and the map search are fixed, so they appear without any dealer data.
		assertEquals("geo:0,0?q=Police+Station", started().getDataString());

		tap(R.id.button_next);
		// This hotline has one number, so the tap calls it straight away.
		tap(R.id.acc_crit2_button_call_wheels_stuck);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02240001012", call.getDataString());
		// This hotline has two numbers, so a picker dialog fragment tagged hotlinePicker is shown.
		// Choosing row 1 calls the second number and reports the choice to the server's
		// loghotlines call.
		tap(R.id.acc_crit2_button_call_mos);
		HotlinePickerDialogFrag picker = (HotlinePickerDialogFrag) ((FragmentActivity) tabs).getSupportFragmentManager()
				.findFragmentByTag("hotlinePicker");
		AlertDialog numbers = (AlertDialog) picker.getDialog();
		assertEquals(2, numbers.getListView().getAdapter().getCount());
		numbers.getListView().performItemClick(null, 1, 1);
		App.settle();
		assertEquals("tel:18001230022", started().getDataString());
		assertTrue(DealerServer.start().received("loghotlines").stream()
				.anyMatch(sent -> sent.get("mobile").equals("9600000004") && sent.get("hotline_type").equals("On-Road Assistance")));

		tap(R.id.button_next);
		assertEquals("Final Steps", text(screen(), R.id.acc_crit3_steps_title));
		// Two taps on Next opened two more step screens after the first. Three back presses leave
		// all three, so the accident home with its non-critical tile is shown again.
		tabs.onBackPressed();
		tabs.onBackPressed();
		tabs.onBackPressed();
		App.settle();
		tap(R.id.acci_noncritical_launch);
		assertEquals("Non Critical Situation", text(screen(), R.id.titleText));
		// The non-critical screen reuses the steps title view of the third critical step, with its
		// own text.
		assertEquals("Next Steps", text(screen(), R.id.acc_crit3_steps_title));
	}

	@Test
	public void beforeTheHotlinesArriveTheUserIsAskedToWait() throws Exception {
		offlineUser(context, 9600000003L);
		tabs = launch(app, app.start(MainActivity.class, null), "accident");
		tap(R.id.acci_critical_launch);
		tap(R.id.button_next);
		tap(R.id.acc_crit2_button_call_mos);
		assertEquals("Fetching hotlines.. please wait", ShadowToast.getTextOfLatestToast());
		// Resetting the toast record makes the second assertion prove that a new toast was shown.
		ShadowToast.reset();
		tap(R.id.acc_crit2_button_call_wheels_stuck);
		assertEquals("Fetching hotlines.. please wait", ShadowToast.getTextOfLatestToast());
		// While hotlines are missing, neither button starts any activity.
		assertNull(started());
	}
}

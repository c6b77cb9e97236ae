/*
 * Robolectric tests of the service tab: booking, the next-service form and booking by call. They
 * also cover the enquiry and hotlines screens, which open through launchers. setUp signs in one
 * number, so each test starts as that user. screen holds the activity that openService or open
 * started, and the tap and text helpers act on it. The dialog helpers take the latest dialog
 * shown, so each step must first open the dialog it expects. Dates are built from today with
 * day(), because the booking rules depend on the weekday.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valtevex.modihyundai.R;

import activity.ContentOnlyFragActivity;
import config.ConfigInfo;
import config.StaticConfig;
import db.CarDetailsDatasource;
import db.HotlinesDataSource;
import db.ServiceBookingDataSource;
import dealerserver.DealerServer;
import start.App;
import start.WithDealerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(WithDealerServer.class)
public class ServiceEnquiryHotlinesTest {
	private static final String PHONE = "9877777777";
	private final App app = new App();
	private Context context;
	private FragmentActivity screen;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		app.signIn(PHONE);
	}

	@After
	public void tearDown() {
		app.stopServices();
	}

	private void openService() {
		screen = app.openTab("service", 0);
	}

	/**
	 * Every launcher is checked; a name with no match leaves screen as it was.
	 */
	private void open(String launcherName) {
		for (ConfigInfo.Launcher launcher : StaticConfig.LAUNCHERS) {
			if (launcher.getName().equals(launcherName)) {
				// The launcher object goes in as the intent extra that ContentOnlyFragActivity
				// reads to pick its content.
				screen = app.start(ContentOnlyFragActivity.class, new Intent(context, ContentOnlyFragActivity.class)
						.putExtra(ContentOnlyFragActivity.EXTRA_LAUNCHER_DATA_KEY, launcher));
			}
		}
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
		App.settle();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void pickRow(int row) {
		((AlertDialog) dialog()).getListView().performItemClick(null, row, row);
		App.settle();
	}

	/** A day from today on, the first one that is (or is not) a Sunday. */
	private static Calendar day(int fromToday, boolean sunday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		while ((c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) != sunday) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c;
	}

	private void chooseDate(int id, Calendar c) {
		tap(id);
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// Calendar months and DatePicker months both count from 0, so the value passes through
		// unchanged.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	private void chooseTime(int hour, int quarter) {
		tap(R.id.choose_service_time_tv);
		TimePickerDialog picker = (TimePickerDialog) dialog();
		// The dialog gives no direct access to its picker, so the picker is searched for in the
		// dialog's view tree.
		TimePicker time = findTimePicker(picker.getWindow().getDecorView());
		time.setCurrentHour(hour);
		// The second argument is set as the minute, yet the test below expects chooseTime(10, 2)
		// to show 10:30, so here it works as a step of 15 minutes: 2 × 15 = 30.
		time.setCurrentMinute(quarter);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	/**
	 * Searches the view tree depth-first and returns the first TimePicker found, or null if there
	 * is none.
	 */
	private static TimePicker findTimePicker(android.view.View view) {
		if (view instanceof TimePicker) {
			return (TimePicker) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				TimePicker found = findTimePicker(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String dialogTitle() {
		return shadowOf((AlertDialog) dialog()).getTitle().toString();
	}

	@Test
	public void aServiceIsBookedAtTheChosenCentreDateAndTime() throws Exception {
		openService();
		tap(R.id.choose_service_center_tv);
		// Row 1 of the centre list; the field must then show that centre's name.
		pickRow(1);
		assertEquals("Thane", text(R.id.choose_service_center_tv));
		Calendar date = day(3, false);
		chooseDate(R.id.choose_service_date_tv, date);
		chooseTime(10, 2);
		assertEquals("10:30", text(R.id.choose_service_time_tv));
		((CheckBox) screen.findViewById(R.id.pick_up_car_check_box)).setChecked(true);
		tap(R.id.submit_book_service_request);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your service booking request has been received."));
		// The changesets sent with this request are set so that the reply lists the inbox
		// messages, among them the booking message.
		String inbox = App.askDealer("appdata?phone=" + PHONE + "&changeset=9&offers_changeset=9&rewards_changeset=9&chat_changeset=0");
		// Takes the numeric id of the message whose subject starts with Service booking; if
		// nothing matches, replaceAll returns the whole reply unchanged.
		String messageId = inbox.replaceAll(".*\"id\":(\\d+),\"subject\":\"Service booking.*", "$1");
		assertTrue(inbox.contains("booked for service at Thane on "
				+ new java.text.SimpleDateFormat("dd-MM-yyyy").format(date.getTime()) + " at 10:30, with pick-up."));
		android.database.Cursor booking = new ServiceBookingDataSource(context).getDetails(messageId);
		booking.moveToFirst();
		// The booking stored for that message must name car 701.
		assertEquals("701", booking.getString(booking.getColumnIndex("car_id_booked")));
	}

	@Test
	public void theBookingRulesStopABadDateOrTime() throws Exception {
		openService();
		tap(R.id.choose_service_center_tv);
		pickRow(0);
		chooseDate(R.id.choose_service_date_tv, day(3, false));
		// A Sunday chosen after a valid date raises the date alert and clears the date, so the
		// submit below asks for one.
		chooseDate(R.id.choose_service_date_tv, day(1, true));
		assertEquals("Service Date Alert", dialogTitle());
		tap(R.id.submit_book_service_request);
		assertEquals("Please set a service appointment date before proceeding!", ShadowToast.getTextOfLatestToast());
		Calendar today = Calendar.getInstance();
		// Choosing today is checked only when today is not a Sunday; the availability alert shows
		// and the date field is left empty.
		if (today.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			chooseDate(R.id.choose_service_date_tv, today);
			assertEquals("Service Availability Alert", dialogTitle());
			assertEquals("", text(R.id.choose_service_date_tv));
		}
		// An 8:00 start is outside booking hours and raises the time alert.
		chooseTime(8, 0);
		assertEquals("Service Time Alert", dialogTitle());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Skipped when tomorrow is a Sunday; otherwise the tomorrow booking at 11:00 is refused on
		// submit with the availability alert.
		if (tomorrow.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			tap(R.id.choose_service_center_tv);
			pickRow(0);
			chooseDate(R.id.choose_service_date_tv, tomorrow);
			chooseTime(11, 0);
			tap(R.id.submit_book_service_request);
			assertEquals("Service Availability Alert", dialogTitle());
		}
	}

	@Test
	public void theNextServiceDateIsStoredAndSent() throws Exception {
		openService();
		// This opens the form for entering a next service date by hand; submitting it with no date
		// gives the blank-date toast.
		tap(R.id.already_qtv);
		tap(R.id.submit_manual_next_date);
		assertEquals("Next Service Date can't be blank!", ShadowToast.getTextOfLatestToast());
		Calendar next = day(40, false);
		String date = new java.text.SimpleDateFormat("dd-MM-yyyy").format(next.getTime());
		chooseDate(R.id.next_serv_date_input, next);
		tap(R.id.radio_advaith);
		tap(R.id.submit_manual_next_date);
		// The date is stored for car 701 as day-month-year text and is also sent in the dealer
		// buffer.
		assertEquals(date, new CarDetailsDatasource(context).getNextServiceDate(701));
		assertEquals("Details Updated Successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(App.askDealer("appbuffer?phone=" + PHONE).contains("\"next_service_date\":\"" + date + "\""));
	}

	@Test
	public void bookingByCallDialsTheServiceNumberPicked() throws Exception {
		openService();
		tap(R.id.book_by_call_button);
		// Row 1 of the number picker is dialled with ACTION_CALL.
		pickRow(1);
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02240001033", call.getDataString());
	}

	@Test
	public void anEnquiryReachesTheDealer() throws Exception {
		open("enquiry");
		assertEquals("Enquiry", text(R.id.titleText));
		tap(R.id.enquiry_about_tv);
		pickRow(2);
		tap(R.id.enquiry_location_tv);
		pickRow(1);
		((EditText) screen.findViewById(R.id.enquiry_edit_message)).setText("Is the renewal due this year?");
		screen.findViewById(R.id.enquiry_send_message_btn).performClick();
		// The user leaves before the reply comes; it is still shown.
		screen.onBackPressed();
		app.follow();
		App.settle();
		assertEquals("Thank you! Your Insurance enquiry has been received. Our team will call you on "
				+ PHONE + " shortly.", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> enquiries = DealerServer.start().received("enquiry");
		// The last enquiry the dealer received must carry the chosen location and the typed query.
		Map<String, String> last = enquiries.get(enquiries.size() - 1);
		assertEquals("Thane", last.get("enquiry_loc"));
		assertEquals("Is the renewal due this year?", last.get("query"));
	}

	@Test
	public void hotlinesCallTheNumberAndLogTheCall() throws Exception {
		open("hotlines");
		assertEquals("New Car", ((TextView) screen.findViewById(R.id.hotline_1).findViewById(R.id.hotline_label)).getText().toString());
		// Only the configured hotlines are shown; the sixth slot stays invisible.
		assertEquals(android.view.View.INVISIBLE, screen.findViewById(R.id.hotline_6).getVisibility());
		int logged = DealerServer.start().received("loghotlines").size();
		tap(R.id.hotline_1);
		assertEquals("tel:02240001001", shadowOf(screen).getNextStartedActivity().getDataString());
		// Each call from a hotline sends exactly one loghotlines request.
		assertEquals(logged + 1, DealerServer.start().received("loghotlines").size());

		// On-road assistance has two numbers: the picker's choice is called.
		tap(R.id.hotline_5);
		// This hotline has two numbers, so a picker opens and row 0 is dialled.
		pickRow(0);
		assertEquals("tel:18001230011", shadowOf(screen).getNextStartedActivity().getDataString());

		// Offline, the call is counted on the phone until it can be logged.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(R.id.hotline_1);
		assertEquals("tel:02240001001", shadowOf(screen).getNextStartedActivity().getDataString());
		// Offline, the call is still placed, and the store counts one unsent log for that label.
		assertEquals(1, new HotlinesDataSource(context).getLogCount("New Car"));
	}

	@Test
	public void aRefusedHotlineFetchShowsTheStoredHotlines() throws Exception {
		// The dealer refuses the request: its error reply carries no hotlines.
		System.setProperty("dealer.cms.pass", "cms_user=dealerapp&cms_key=wrong");
		try {
			open("hotlines");
		} finally {
			System.clearProperty("dealer.cms.pass");
		}
		// The refused fetch must leave no dialog showing, and the labels come from the hotlines
		// already stored.
		assertTrue(!dialog().isShowing());
		assertEquals("New Car", ((TextView) screen.findViewById(R.id.hotline_1).findViewById(R.id.hotline_label)).getText().toString());
	}
}

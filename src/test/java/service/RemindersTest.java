/*
 * Drives the reminder part of the background sync through a shifted phone clock. The dealer first
 * records service and insurance dates for two cars. Whole sync passes are then run at different
 * hours and days, and the tests check the inbox messages, their call-for-action numbers, the
 * notification types and the unread count. A pass is detected by counting appdata requests in the
 * dealer server's log. The clock is moved by replacing the JVM's default time zone, which tearDown
 * restores.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import activity.ContentWithTabsActivity;
import entity.Messages;
import fragment.MessagesHomeFragment;
import myJsonData.MessagesData;
import start.App;
import start.WithDealerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(WithDealerServer.class)
public class RemindersTest {
	/**
	 * The number whose cars get dates recorded and whose appdata requests syncs() counts.
	 */
	private static final String PHONE = "9700000006";
	private final App app = new App();
	private Context context;
	/**
	 * The default zone from before the test; clock() replaces it JVM-wide, so tearDown puts it
	 * back.
	 */
	private TimeZone zone;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		zone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		app.stopServices();
		TimeZone.setDefault(zone);
	}

	/** Sets the phone's clock, through its time zone, to that day from now at hour:30. */
	private static void clock(int day, int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
		// The offset makes local time equal today's UTC date plus day days at hour:30. With UTC at
		// 15:10 (910 min), clock(0, 9) gives 540 + 30 − 910 = −340 min, so 09:30 local; clock(1,
		// 12) gives 1440 + 720 + 30 − 910 = 1280 min, so 12:30 the next day.
		TimeZone.setDefault(new SimpleTimeZone(((day * 24 + hour) * 60 + 30 - minutes) * 60000, "Phone"));
	}

	/**
	 * Reads the default zone, so the date follows whatever clock() last set.
	 */
	private static String inDays(int days) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, days);
		return new SimpleDateFormat("dd-MM-yyyy").format(date.getTime());
	}

	/** The dealer records the car's next service and insurance end, that many days away. */
	private static void dates(int carId, int service, int insurance) throws Exception {
		// Dates go in dd-MM-yyyy format; the PUC date is fixed at 300 days away.
		App.askDealer("datesrecord?phone=" + PHONE + "&car_id=" + carId + "&date_serv=" + inDays(service) + "&date_insu="
				+ inDays(insurance) + "&date_puc=" + inDays(300) + "&insurance_provider=Acme&service_provider=Sample");
	}

	private static long syncs() throws Exception {
		// Counts the lines in which the server logged an appdata GET for this phone; this count is
		// how pass() detects that a sync has reached its appdata call.
		return Files.readAllLines(new File("target/dealer-server.log").toPath()).stream()
				.filter(line -> line.startsWith("GET appdata ") && line.contains("phone=" + PHONE)).count();
	}

	/** One whole pass of the background sync (its reminder check comes before its appdata call). */
	private void pass() throws Exception {
		long before = syncs();
		app.sync();
		// Returns once a new appdata request has been logged; the reminder check comes earlier in
		// the pass, so its messages are already stored.
		App.waitUntil(() -> syncs() > before);
	}

	private int typeOf(String tag) {
		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, 1);
		// Reads the notification_type extra of the notification's content intent; 0 means the
		// extra is absent.
		return shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("notification_type", 0);
	}

	@Test
	public void aDueServiceOrInsuranceGetsAMessageToCallTheHotlineAndANotificationOnceADay() throws Exception {
		// Day 0 at 09:30, before the hour at which reminders may appear.
		clock(0, 9);
		dates(706, 30, 75);
		dates(707, 16, 200);
		// Captured under the day-0 clock, so the expected subjects name the same dates the dealer
		// stored, even after the clock moves.
		String service706 = inDays(30), insurance706 = inDays(75), service707 = inDays(16);
		app.signIn(PHONE);
		pass();
		pass();
		assertEquals("nothing before 10:00", 0, MessagesData.getMessagesFromFile(context).length);

		clock(0, 12);
		// At 12:30 a single pass yields two messages for car 706, whose service is 30 days and
		// insurance 75 days away; car 707's service, 16 days away, yields none yet.
		pass();
		Messages[] inbox = MessagesData.getMessagesFromFile(context);
		assertEquals(2, inbox.length);
		assertEquals("Your Car Insurance for Verna EX, MH20AA0006 is about to expire on " + insurance706 + ".", inbox[0].getSubject());
		assertEquals("02240001006", inbox[0].getCFA().getDetails());
		assertEquals("Your car service for Verna EX, MH20AA0006 is due on " + service706 + ".", inbox[1].getSubject());
		assertEquals(1, inbox[1].getCFA().getType());
		assertEquals("02240001003", inbox[1].getCFA().getDetails());
		// The service reminder's notification carries type 15 and the insurance one type 16.
		assertEquals(15, typeOf("ServiceDue"));
		assertEquals(16, typeOf("InsuranceDue"));
		// A second pass on the same day must add nothing.
		pass();
		assertEquals("once a day", 2, MessagesData.getMessagesFromFile(context).length);

		// Next day at 12:30, car 707's service is 15 days away, and its message is expected at the
		// top of the list.
		clock(1, 12);
		pass();
		ContentWithTabsActivity tabs = app.openTab("messages", MessagesHomeFragment.REDIRECT_TO_INBOX);
		ListView list = (ListView) tabs.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Your car service for Alcazar S, MH20AA0007 is due on " + service707 + ".",
				((Messages) list.getAdapter().getItem(0)).getSubject());
		// Opens the newest message, then presses its call-for-action button; the dial goes to the
		// same service hotline that car 706's message named.
		list.performItemClick(null, 0, 0);
		App.settle();
		tabs.findViewById(R.id.buttCFAction).performClick();
		assertEquals("tel:02240001003", shadowOf(tabs).getNextStartedActivity().getDataString());
		tabs.onBackPressed();
		App.settle();
		// Opening the message marks it read, while the two from day 0 stay unread.
		assertEquals("yesterday's two stay unread", "2 New", ((TextView) tabs.findViewById(R.id.frag_list_extra)).getText().toString());
	}
}

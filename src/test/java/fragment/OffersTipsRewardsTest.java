/*
 * Robolectric tests of the offers, tips, rewards, about and contact screens, run against the
 * dealer server. A test signs in and waits until the sync has stored the data, or it saves an
 * offline user row instead. It then enters the app either from a notification's saved intent or by
 * tapping a launcher row. app.follow moves on to the activity that a tap started, and app.current
 * holds it. Going offline means setting a null active network on the shadow ConnectivityManager.
 * The helpers are static and take their activity or context as arguments, so they use no test
 * field.
 */
package fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import activity.ContentOnlyFragActivity;
import activity.MainActivity;
import config.StaticConfig;
import db.UserDetailsDataSource;
import dealerserver.DealerServer;
import start.App;
import start.WithDealerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(WithDealerServer.class)
public class OffersTipsRewardsTest {
	private final App app = new App();
	private Context context;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		app.stopServices();
	}

	/** Taps a row of a list as a user would. */
	static void item(Activity activity, int list, int row) {
		ListView view = (ListView) activity.findViewById(list);
		// getView with a null convertView inflates a fresh row, so the listener receives a real
		// row view with position and id both equal to row.
		view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
		App.settle();
	}

	/** Taps the launcher of that name on home (the screen that the app shows now when null) and opens its screen. */
	static Activity launch(App app, Activity home, String name) {
		// Row i of launcher_list is taken to be entry i of StaticConfig.LAUNCHERS; a name not
		// found there raises an AssertionError that carries the name.
		for (int i = 0; i < StaticConfig.LAUNCHERS.size(); i++) {
			if (StaticConfig.LAUNCHERS.get(i).getName().equals(name)) {
				item(home != null ? home : app.current, R.id.launcher_list, i);
				app.follow();
				// follow has moved on to the screen the launcher opened, so the caller gets that
				// activity.
				return app.current;
			}
		}
		throw new AssertionError(name);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String rowText(Activity activity, int list, int row, int id) {
		ListView view = (ListView) activity.findViewById(list);
		// Inflates its own row view, so a row that is not on screen can be read too.
		return text(view.getAdapter().getView(row, null, view), id);
	}

	/** Waits for Picasso's threads to put a picture of the stand-in's size (120 x 80) into the view. */
	private static void waitForPicture(ImageView view) throws Exception {
		App.waitUntil(() -> {
			// Picasso's dispatcher batches what it decoded for 200 ms of the device's clock
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Drawable d = view.getDrawable();
			// Checking the exact 120 by 80 size tells the decoded picture apart from a placeholder
			// drawable.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 120
					&& ((BitmapDrawable) d).getBitmap().getHeight() == 80;
		});
	}

	private Intent notificationIntent(String tag, String title) throws Exception {
		// Notifications are posted by background work, so the test polls for the tag with id 1 and
		// then checks its title extra.
		App.waitUntil(() -> shadowOf(notifications).getNotification(tag, 1) != null);
		Notification notification = shadowOf(notifications).getNotification(tag, 1);
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		// The saved intent of the content PendingIntent is what tapping the notification would
		// start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/** A user row saved on the phone, as after a login, with the phone offline. */
	static void offlineUser(Context context, long phone) {
		ContentValues cv = new ContentValues();
		// Only own_num is set, which is enough for the home screen to open without any synced
		// data.
		cv.put("own_num", phone);
		new UserDetailsDataSource(context).insertUserDetails(cv);
		offline(context);
	}

	static void offline(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void offersSignedIn() throws Exception {
		app.signIn("9600000001");
		// The sync has finished storing offers once three of them can be read.
		App.waitUntil(() -> OffersListFragment.getOffersData(context).length == 3);
	}

	private static int resource(ImageView view) {
		// The resource id the shadow recorded shows which drawable the screen chose for the view.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void offersArriveWithTheirNotificationWhichOpensTheListThenTheDetailAndAvail() throws Exception {
		offersSignedIn();
		Intent tap = notificationIntent("NewOffers", "Offers Updated");
		// Type 14 in the tap intent sends MainActivity on to the offers list.
		assertEquals(14, tap.getIntExtra(MainActivity.EXTRA_NOTIFICATION_TYPE, 0));

		app.start(MainActivity.class, tap);
		app.follow();
		Activity tabs = app.current;
		View screen = tabs.getWindow().getDecorView();
		assertEquals("Offers (3)", text(screen, R.id.titleText));
		assertEquals("3", text(screen, R.id.frag_list_extra));
		assertEquals("Free car wash", rowText(tabs, R.id.list, 0, R.id.text_offers_title));
		assertEquals("10% OFF", rowText(tabs, R.id.list, 2, R.id.text_offers_ribbon_txt));
		// After the list opens from the notification, the notification must be gone.
		assertNull(shadowOf(notifications).getNotification("NewOffers", 1));

		item(tabs, R.id.list, 0);
		assertEquals("Free car wash", text(screen, R.id.titleText));
		assertEquals("Get a free foam wash with any periodic service this month.", text(screen, R.id.textOffersDetailBody));
		assertEquals("NEW", text(screen, R.id.textOffersRibbonTxt));
		waitForPicture((ImageView) screen.findViewById(R.id.imgOffersDetail));
		// Of its three call-for-actions, the two buttons show the first two.
		assertTrue(screen.findViewById(R.id.buttOffersCFA1).isShown());
		// The offer has three call-for-action entries; only the first two get a button.
		assertEquals("Refer a Friend", text(screen, R.id.buttOffersCFA2));

		screen.findViewById(R.id.buttOffersAvail).performClick();
		App.settle();
		assertEquals("Your request has been received. We will get back to you shortly.", ShadowToast.getTextOfLatestToast());
		// The dealer's log of received logoffers requests must hold one for this number and offer
		// 1.
		assertTrue(DealerServer.start().received("logoffers").stream()
				.anyMatch(sent -> sent.get("phone").equals("9600000001") && sent.get("offer_id").equals("1")));
	}

	@Test
	public void aPdfOfferIsDownloadedOnceAndOpensInAReader() throws Exception {
		offersSignedIn();
		Activity tabs = launch(app, null, "offers");
		item(tabs, R.id.list, 1);
		View screen = tabs.getWindow().getDecorView();
		// Row 1 is an offer whose PDF is saved under OffersPdf on external storage; its bytes must
		// equal the served file.
		File pdf = new File(Environment.getExternalStorageDirectory(), "OffersPdf/accessories-brochure.pdf");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/offers/accessories-brochure.pdf").toPath()),
				Files.readAllBytes(pdf.toPath()));
		ImageView icon = (ImageView) screen.findViewById(R.id.pdfOffersDetail);
		assertEquals(R.drawable.pdf_view, resource(icon));
		assertFalse(screen.findViewById(R.id.progressBar1).isShown());

		icon.performClick();
		Intent reader = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, reader.getAction());
		assertEquals("application/pdf", reader.getType());
		assertEquals(pdf.getPath(), reader.getData().getPath());

		// opened again: the file on the phone is used, nothing is fetched
		long saved = pdf.lastModified();
		tabs.onBackPressed();
		App.settle();
		item(tabs, R.id.list, 1);
		// On the second opening the icon is the dummy_document drawable and no download indicator
		// shows.
		assertEquals(R.drawable.dummy_document, resource((ImageView) screen.findViewById(R.id.pdfOffersDetail)));
		assertFalse(screen.findViewById(R.id.downloading_image).isShown());
		assertEquals(saved, pdf.lastModified());
	}

	@Test
	public void offlineTheDetailWarnsAndFetchesThePdfWhenOnlineAgain() throws Exception {
		offersSignedIn();
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online NetworkInfo is kept here so that it can be restored later in the test.
		NetworkInfo online = network.getActiveNetworkInfo();
		offline(context);
		Activity tabs = launch(app, null, "offers");
		View screen = tabs.getWindow().getDecorView();
		item(tabs, R.id.list, 0);
		// Opening a detail while offline warns that images need the network, and Avail gives the
		// general network message.
		assertEquals(context.getString(R.string.network_msg_img), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.buttOffersAvail).performClick();
		assertEquals(context.getString(R.string.network_msg), ShadowToast.getTextOfLatestToast());

		tabs.onBackPressed();
		App.settle();
		// The reset clears earlier toasts, so the check below reads a toast from this visit only.
		ShadowToast.reset();
		item(tabs, R.id.list, 1);
		assertEquals(context.getString(R.string.network_msg_img), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.dummy_document, resource((ImageView) screen.findViewById(R.id.pdfOffersDetail)));
		screen.findViewById(R.id.pdfOffersDetail).performClick();
		assertEquals(context.getString(R.string.network_msg), ShadowToast.getTextOfLatestToast());
		// Offline, tapping the PDF icon gives only the network message and starts no reader.
		assertNull(shadowOf(tabs).getNextStartedActivity());

		// the empty file left behind is fetched at the next visit online
		shadowOf(network).setActiveNetworkInfo(online);
		tabs.onBackPressed();
		App.settle();
		item(tabs, R.id.list, 1);
		assertEquals(R.drawable.pdf_view, resource((ImageView) screen.findViewById(R.id.pdfOffersDetail)));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "OffersPdf/accessories-brochure.pdf").length() > 0);
	}

	@Test
	public void tipsArriveWithTheirNotificationAndHomeListsThemAndOpensOne() throws Exception {
		app.signIn("9600000001");
		// The sync has stored the tips once two of them can be read.
		App.waitUntil(() -> MainActivity.getTooltipsData(context).length == 2);
		Intent tap = notificationIntent("TooltipsUpdate", "Tooltips");
		// Type 13 in the tap intent opens home with its tips list.
		assertEquals(13, tap.getIntExtra(MainActivity.EXTRA_NOTIFICATION_TYPE, 0));

		Activity home = app.start(MainActivity.class, tap);
		assertEquals("Check your tyre pressure", rowText(home, R.id.tips_list, 0, R.id.row_list_subject));
		assertEquals("Clean terminals, longer life", rowText(home, R.id.tips_list, 1, R.id.row_list_detail));
		item(home, R.id.tips_list, 1);
		app.follow();
		View screen = app.current.getWindow().getDecorView();
		assertTrue(app.current instanceof ContentOnlyFragActivity);
		assertEquals("Keep your battery healthy", text(screen, R.id.titleText));
		assertEquals("Keep your battery healthy", text(screen, R.id.textTipsDetailSubject));
		assertEquals("Keep the battery terminals clean and tight, and drive at least once a week.", text(screen, R.id.textTipsDetailBody));
		waitForPicture((ImageView) screen.findViewById(R.id.imgTipsDetailImg1));
		waitForPicture((ImageView) screen.findViewById(R.id.imgTipsDetailImg2));
		// This tip has two pictures, so the third image view stays empty.
		assertNull(((ImageView) screen.findViewById(R.id.imgTipsDetailImg3)).getDrawable());

		// the next pass asks only for tips and offers newer than those stored
		int seen = appdataAsked("9600000001").size();
		app.sync();
		App.waitUntil(() -> appdataAsked("9600000001").size() > seen);
		String asked = appdataAsked("9600000001").get(seen);
		// Because \b needs a word boundary and "_" counts as a word character, the second pattern
		// matches only the standalone changeset key. The [,}] after the digit requires the value
		// to be exactly 1, so 10 would not match.
		assertTrue(asked, asked.matches(".*\\boffers_changeset=1[,}].*") && asked.matches(".*\\bchangeset=1[,}].*"));
	}

	/** The appdata requests of that number in the stand-in's log, oldest first. */
	private static List<String> appdataAsked(String phone) throws Exception {
		List<String> asked = new ArrayList<String>();
		for (String line : Files.readAllLines(new File("target/dealer-server.log").toPath())) {
			if (line.matches("GET appdata \\{.*\\bphone=" + phone + "[,}].*")) {
				asked.add(line.substring(0, line.indexOf('}') + 1));
			}
		}
		return asked;
	}

	@Test
	public void rewardsShowWithTheTotalAndANewOneShowsWhileOpen() throws Exception {
		app.signIn("9600000002");
		// The stored total is polled until the sync has saved it, before the screen is opened.
		App.waitUntil(() -> "400".equals(new UserDetailsDataSource(context).getTotalRewards()));
		Activity rewards = launch(app, null, "rewards");
		View screen = rewards.getWindow().getDecorView();
		assertEquals("Reward History", text(screen, R.id.titleText));
		assertEquals("400", text(screen, R.id.reward_total));
		assertEquals(2, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("100", rowText(rewards, R.id.list, 0, R.id.row_list_reward));
		// Row 0 is the credit of 100; the other row carries the remark of the first service.
		assertEquals("( Credit )", rowText(rewards, R.id.list, 0, R.id.row_list_reward_action));
		assertEquals("First service", rowText(rewards, R.id.list, 1, R.id.row_list_reward_remark));

		// A debit of 50 is added at the dealer while the screen is open, so the total must go from
		// 400 to 350.
		DealerServer.start().award("9600000002", -50, "Debit", "Redeemed on accessories");
		app.follow(); // the screen asked the sync for a pass every 10 s
		App.waitUntil(() -> ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount() == 3);
		// The new entry appears at row 0, above the two older ones.
		assertEquals("-50", rowText(rewards, R.id.list, 0, R.id.row_list_reward));
		assertEquals("Redeemed on accessories", rowText(rewards, R.id.list, 0, R.id.row_list_reward_remark));
		App.waitUntil(() -> "350".equals(text(screen, R.id.reward_total)));
	}

	@Test
	public void beforeAnySyncHomeOpensAboutContactUsAndTheEmptyRewardsAndOffers() throws Exception {
		offlineUser(context, 9600000005L);
		// No sync has run for this offline user; passing home to each launch taps rows on that
		// same home activity, even though app.current changes.
		Activity home = app.start(MainActivity.class, null);
		View screen = launch(app, home, "about").getWindow().getDecorView();
		assertEquals("About Accessbox", text(screen, R.id.titleText));
		screen.findViewById(R.id.about_accessbox_weblink).performClick();
		assertEquals("http://www.accessbox.example/", shadowOf(app.current).getNextStartedActivity().getData().toString());

		screen = launch(app, home, "contact_us").getWindow().getDecorView();
		assertEquals("Contact Us", text(screen, R.id.titleText));
		assertEquals("09876543211", text(screen, R.id.about_dealer_telephone_showroom));
		assertEquals("contact@dealer.example", text(screen, R.id.about_dealer_email_workshop));

		screen = launch(app, home, "rewards").getWindow().getDecorView();
		assertEquals("No reward history data to display!", text(screen, R.id.textListEmptyNote));
		// With no rewards stored, the list shows its empty note and the total container stays
		// hidden.
		assertFalse(screen.findViewById(R.id.reward_total_container).isShown());

		screen = launch(app, home, "offers").getWindow().getDecorView();
		assertEquals("Offers", text(screen, R.id.titleText));
		// Without stored offers, the title has no count and the list shows its fetching note.
		assertEquals("Fetching Offers...", text(screen, R.id.textListEmptyNote));
	}
}

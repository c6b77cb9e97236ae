/*
 * Checks the messages hub, inbox, message detail and the action of each message type against the
 * dealer server: new-message notifications, unread counts on the hub tiles, bold unread rows,
 * pictures and PDF attachments, calls, web pages, referrals, payments, service ratings, and what
 * is refused for a contact without a number, a missing rating or no network. Messages arrive after
 * sign-in, so signInWithMessages waits until the file read by MessagesData holds the expected
 * count. The view helpers read from app.current, so they always look at whichever activity App
 * last moved to. Requests the app sent are checked through the server's received log, filtered by
 * phone or taken from its last entry.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import activity.ContentWithTabsActivity;
import activity.MainActivity;
import db.ChatDataSource;
import db.PSFDataSource;
import dealerserver.Dealer;
import dealerserver.DealerServer;
import entity.Messages;
import myJsonData.MessagesData;
import start.App;
import start.DeviceContacts;
import start.WithDealerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(WithDealerServer.class)
public class MessagesTest {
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

	private Notification notification(String tag) {
		// Notifications are looked up by tag with id 1; null means none was posted, or it has been
		// cleared.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, 1);
	}

	private void signInWithMessages(String phone, int count) throws Exception {
		app.signIn(phone);
		// The count is how many messages the server holds for that phone; waiting on the stored
		// file makes later screens list all of them.
		App.waitUntil(() -> MessagesData.getMessagesFromFile(context).length == count);
	}

	private void openMessages(int redirect) {
		app.openTab("messages", redirect);
	}

	private Object content() {
		// Casts app.current, so it is valid only while the tabs activity is the current one.
		return ((ContentWithTabsActivity) app.current).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * The return type is inferred at the call site, so asking for the wrong view type fails with
	 * ClassCastException there.
	 */
	private <T extends View> T view(int id) {
		return app.current.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void tap(int id) {
		view(id).performClick();
		App.settle();
	}

	private ListView list() {
		return view(R.id.list);
	}

	/** Opens the inbox and taps the message with that subject. */
	private void openMessage(String subject) {
		openMessages(MessagesHomeFragment.REDIRECT_TO_INBOX);
		// The list is looked up again on each pass, and the first row whose subject matches is
		// opened; AssertionError if there is none.
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (((Messages) list().getAdapter().getItem(i)).getSubject().equals(subject)) {
				list().performItemClick(null, i, i);
				App.settle();
				return;
			}
		}
		throw new AssertionError("no message " + subject);
	}

	/** The contact picker that the app started last, or null. */
	private ShadowActivity.IntentForResult picker() {
		ShadowActivity.IntentForResult pick;
		// Drains the result requests until one has request code 1, the contact picker's; each call
		// consumes what it reads, so a null result means no picker was started since the queue was
		// last drained.
		do {
			pick = shadowOf(app.current).getNextStartedActivityForResult();
		} while (pick != null && pick.requestCode != 1);
		return pick;
	}

	/** The contact picker hands back that contact. */
	private void pickContact(Uri contact) {
		// Expects a picker to be waiting; with none, picker() gives null and this throws a
		// NullPointerException.
		shadowOf(app.current).receiveResult(picker().intent, Activity.RESULT_OK, new Intent().setData(contact));
		App.settle();
	}

	private static List<Map<String, String>> kept(String call) throws Exception {
		// Every request to that call since the server started, as parameter maps; it is not
		// cleared per test, hence the filtering by phone below.
		return DealerServer.start().received(call);
	}

	@Test
	public void newMessagesReachTheInboxOnceWithTheNotificationThatOpensItAndTheInboxBroadcast() throws Exception {
		app.signIn("9876543210");
		App.waitUntil(() -> notification("NewMessages") != null);
		assertEquals(7, MessagesData.getMessagesFromFile(context).length);
		Notification shown = notification("NewMessages");
		// The notification's number shows the count of new messages, and its text shows one
		// message's subject.
		assertEquals(7, shown.number);
		assertEquals("How was your service?", shown.extras.getString(Notification.EXTRA_TEXT));

		// Starting MainActivity with the notification's saved intent, then following, lands on the
		// inbox.
		app.start(MainActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
		app.follow();
		assertTrue(content() instanceof MessageListFragment);
		assertEquals(7, list().getAdapter().getCount());

		// The dealer books a service; its message reaches the open inbox with the next sync.
		String booking = new JSONObject(App.askDealer("bookservicewithcancellation?phone=9876543210&car_id=101&location_id=1"
				+ "&date=20-12-2026&time=10:30&pick_up=0")).getString("service_booking_id");
		app.follow();
		App.waitUntil(() -> list().getAdapter().getCount() == 8);
		// The new message is listed first and counted in both the "New" label and the stored file.
		assertEquals("Service booking " + booking + " received", ((Messages) list().getAdapter().getItem(0)).getSubject());
		assertEquals("8 New", text(R.id.frag_list_extra));
		assertEquals(8, MessagesData.getMessagesFromFile(context).length);
	}

	@Test
	public void theHubCountsWhatIsUnreadAndEachTileOrRedirectOpensItsScreen() throws Exception {
		signInWithMessages("9700000001", 1);
		Dealer dealer = DealerServer.start();
		// Ids -1 and -2 are the CEO and advisor chats; two advisor replies make the advisor tile
		// count two unread quotes.
		dealer.reply("9700000001", -1, "Thank you for your feedback.");
		dealer.reply("9700000001", -2, "A new bumper is 2500.");
		dealer.reply("9700000001", -2, "Paint is 1800 more.");
		app.sync();
		App.waitUntil(() -> new ChatDataSource(context).getUnreadCountForRole(-2) == 2);

		// Redirect 0 opens the hub itself, whereas the named redirects below go straight to one
		// screen.
		openMessages(0);
		assertEquals("Your Messages", text(R.id.titleText));
		assertEquals("1 New message from CEO", tile(R.id.msg_ceo_chat_launch));
		assertEquals("2 Unread repair quotes from Service Advisor", tile(R.id.msg_sa_chat_launch));
		assertEquals("1 Unread messages", tile(R.id.msg_inbox_launch));
		tap(R.id.msg_ceo_chat_launch);
		assertTrue(content() instanceof ChatCEOFragment);
		app.current.onBackPressed();
		App.settle();
		// Opening the CEO chat reads its reply, so the tile falls back to its prompt text.
		assertEquals("Send your feedback directly to the CEO!", tile(R.id.msg_ceo_chat_launch));
		tap(R.id.msg_sa_chat_launch);
		assertTrue(content() instanceof ChatAdvisorFragment);
		app.current.onBackPressed();
		App.settle();
		tap(R.id.msg_inbox_launch);
		assertTrue(content() instanceof MessageListFragment);

		openMessages(MessagesHomeFragment.REDIRECT_TO_CEO);
		assertTrue(content() instanceof ChatCEOFragment);
		openMessages(MessagesHomeFragment.REDIRECT_TO_INBOX);
		assertTrue(content() instanceof MessageListFragment);
		openMessages(MessagesHomeFragment.REDIRECT_TO_ADVISOR);
		assertTrue(content() instanceof ChatAdvisorFragment);
	}

	private String tile(int id) {
		return ((TextView) view(id).findViewById(R.id.subtitle_text)).getText().toString();
	}

	private boolean bold(int row) {
		View shown = list().getAdapter().getView(row, null, list());
		// Unread rows set Typeface.DEFAULT_BOLD; compared by reference because that typeface is
		// one shared constant.
		return ((TextView) shown.findViewById(R.id.row_list_subject)).getTypeface() == Typeface.DEFAULT_BOLD;
	}

	@Test
	public void theInboxMarksWhatIsUnreadAndATapOpensTheMessage() throws Exception {
		signInWithMessages("9700000002", 2);
		openMessages(MessagesHomeFragment.REDIRECT_TO_INBOX);
		// Opening the inbox clears the new-messages notification.
		assertNull("the inbox clears its notification", notification("NewMessages"));
		assertEquals("Inbox (2)", text(R.id.titleText));
		assertEquals("2 New", text(R.id.frag_list_extra));
		assertTrue(bold(0) && bold(1));

		// Opening row 1 marks it read: afterwards the count drops to one and only row 0 stays
		// bold.
		list().performItemClick(null, 1, 1);
		App.settle();
		assertTrue(content() instanceof MessageDetailFragment);
		assertEquals("Your service is due", text(R.id.textMessageDetailSubject));
		app.current.onBackPressed();
		App.settle();
		assertEquals("1 New", text(R.id.frag_list_extra));
		assertTrue(bold(0));
		assertFalse(bold(1));
	}

	@Test
	public void theDetailShowsTheMessageItsPictureAndItsPdfFetchedOnceAndDeletes() throws Exception {
		signInWithMessages("9700000003", 2);
		openMessage("Our new showroom");
		assertEquals("Our new showroom", text(R.id.titleText));
		assertEquals("Dec 03, 2026", text(R.id.textMsgDetailDate));
		assertEquals("Visit our new showroom in Thane.", text(R.id.textMessageDetailBody));
		ImageView picture = view(R.id.imgMessageDetailImg);
		// welcome.png from the dealer is 120 pixels wide (the placeholder 96); Picasso hands its
		// pictures over in batches, 200 ms apart on the phone's clock.
		App.waitUntil(() -> {
			// Each poll moves the main looper's clock on by 200 ms so the next batch of pictures
			// is delivered; the image is checked against the 120-pixel width.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120;
		});

		openMessage("Your service menu");
		ImageView pdf = view(R.id.pdfMessageDetailImg);
		// A message with a PDF shows the pdf_view drawable in place of a picture.
		assertEquals(R.drawable.pdf_view, shadowOf(pdf.getDrawable()).getCreatedFromResId());
		tap(R.id.pdfMessageDetailImg);
		// Tapping it saves the PDF to a file and starts a viewer of type application/pdf on it;
		// the saved size must equal the server's file.
		Intent viewer = shadowOf(app.current).getNextStartedActivity();
		assertEquals("application/pdf", viewer.getType());
		File saved = new File(viewer.getData().getPath());
		assertEquals(new File("stubs/server/files/messages/service-menu.pdf").length(), saved.length());
		// After the file is overwritten, opening the message again leaves "kept" in it, which
		// shows that a PDF already on the device is not fetched again.
		Files.write(saved.toPath(), "kept".getBytes());
		openMessage("Your service menu");
		assertEquals(R.drawable.pdf_view, shadowOf(((ImageView) view(R.id.pdfMessageDetailImg)).getDrawable()).getCreatedFromResId());
		assertEquals("kept", new String(Files.readAllBytes(saved.toPath())));

		tap(R.id.buttMsgDelete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		assertTrue(content() instanceof MessageListFragment);
		assertEquals(1, list().getAdapter().getCount());
		assertEquals(1, MessagesData.getMessagesFromFile(context).length);
	}

	@Test
	public void eachActionDoesWhatItsTypeTells() throws Exception {
		signInWithMessages("9700000004", 5);
		openMessage("Talk to our service desk");
		// A call message dials its number with ACTION_CALL.
		tap(R.id.buttCFAction);
		Intent call = shadowOf(app.current).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02240001003", call.getDataString());

		openMessage("New Creta launch");
		// A web message shows its page in the web view and hides the message text.
		tap(R.id.buttCFAction);
		WebView page = view(R.id.message_webView);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, view(R.id.message_layout).getVisibility());
		assertEquals("http://www.accessbox.example/creta", shadowOf(page).getLastLoadedUrl());

		openMessage("Refer a friend");
		tap(R.id.buttCFAction);
		// A referral sends referafriend with the referrer's phone, the contact's name, its number
		// as digits only and source_id 27.
		pickContact(DeviceContacts.add("Meena Rao", "+91 98450-12345"));
		assertEquals("Friend referal request successfully sent... Thanks!", ShadowToast.getTextOfLatestToast());
		Map<String, String> referral = kept("referafriend").get(kept("referafriend").size() - 1);
		assertEquals("9700000004", referral.get("referer"));
		assertEquals("Meena Rao", referral.get("referee_name"));
		assertEquals("919845012345", referral.get("referee_num"));
		assertEquals("27", referral.get("source_id"));

		openMessage("Invoice INV1002");
		tap(R.id.buttCFAction);
		// An invoice message opens the payment fragment.
		assertTrue(content() instanceof PaymentFragmentCitrus);

		openMessage("How was your service?");
		((RatingBar) view(R.id.ratingBar)).setRating(4);
		((EditText) view(R.id.edtRateRemark)).setText("Quick and clean");
		// A rating of 4 with a remark is sent as logpsfratings carrying "4.0" and the message's
		// PSF log id, then stored locally as 4 for PSF id 29; the action button hides once it is
		// done.
		tap(R.id.buttCFAction);
		assertEquals("Thank you for rating our service!", ShadowToast.getTextOfLatestToast());
		Map<String, String> rating = kept("logpsfratings").get(kept("logpsfratings").size() - 1);
		assertEquals("9700000004", rating.get("phone"));
		assertEquals("4.0", rating.get("rating"));
		assertEquals("PSF-3002", rating.get("psf_log_id"));
		assertEquals("Quick and clean", rating.get("remarks"));
		assertEquals(4.0f, new PSFDataSource(context).getPsfRating(29), 0);
		assertEquals(View.GONE, view(R.id.buttCFAction).getVisibility());

		// Talk to CEO opens the CEO chat with the message's subject already typed in.
		tap(R.id.buttTalkToCEO);
		assertTrue(content() instanceof ChatCEOFragment);
		assertEquals("How was your service?", text(R.id.chat_message_edit));
	}

	@Test
	public void aContactWithNoNumberNoRatingAndNoNetworkAreToldAndSendNothing() throws Exception {
		signInWithMessages("9700000005", 3);
		openMessage("Refer a friend");
		tap(R.id.buttCFAction);
		// A contact without a number shows "Contact not found"; its positive button closes the
		// dialog and starts the picker again.
		pickContact(DeviceContacts.add("No Number", null));
		AlertDialog notFound = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Contact not found", shadowOf(notFound).getTitle());
		notFound.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		assertFalse(notFound.isShowing());
		assertNotNull("the picker opens again", picker());

		openMessage("How was your service?");
		// With no stars set, the rating is refused: nothing is stored for PSF id 31, the button
		// stays, and no request is logged for this phone.
		tap(R.id.buttCFAction);
		assertEquals("Please rate before you proceed", ShadowToast.getTextOfLatestToast());
		assertEquals(0f, new PSFDataSource(context).getPsfRating(31), 0);
		assertEquals(View.VISIBLE, view(R.id.buttCFAction).getVisibility());
		for (Map<String, String> sent : kept("referafriend")) {
			assertFalse("9700000005".equals(sent.get("referer")));
		}
		for (Map<String, String> sent : kept("logpsfratings")) {
			assertFalse("9700000005".equals(sent.get("phone")));
		}

		// With no active network, a set rating is still refused with a connection toast and stays
		// unsaved.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((RatingBar) view(R.id.ratingBar)).setRating(3);
		tap(R.id.buttCFAction);
		assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(0f, new PSFDataSource(context).getPsfRating(31), 0);
		assertEquals(View.VISIBLE, view(R.id.buttCFAction).getVisibility());
		openMessage("Welcome to Sample Motors");
		// Opening a message with a picture while offline toasts network_msg_img, but the picture
		// view stays visible.
		assertEquals(context.getString(R.string.network_msg_img), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.imgMessageDetailImg).getVisibility());
	}
}

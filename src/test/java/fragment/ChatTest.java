/*
 * Checks the CEO and service-advisor chats: text and photo sends, how a send reaches the dealer
 * server on sync, replies shown as new rows, the notification for a reply when no chat is open,
 * and resending a failed message. openChat sets the screen field that the view helpers read, while
 * rows reads the chat table directly for one role. Work that depends on syncing is awaited with
 * App.waitUntil rather than asserted right after app.sync.
 */
package fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.valtevex.modihyundai.R;

import activity.ContentWithTabsActivity;
import config.StaticConfig;
import db.ChatDataSource;
import dealerserver.DealerServer;
import entity.ChatMessages;
import start.App;
import start.DeviceMediaStore;
import start.WithDealerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(WithDealerServer.class)
public class ChatTest {
	/**
	 * Roles are negative ids, used in the server's chat log as the receiver, as in "1 -> -1",
	 * where the user is 1.
	 */
	private static final int CEO = -1;
	private static final int ADVISOR = -2;
	private final App app = new App();
	private Context context;
	private ContentWithTabsActivity screen;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		app.stopServices();
	}

	private void openChat(int redirect) {
		// The redirect picks which screen of the messages tab opens, and follow moves app to the
		// activity that was started.
		screen = app.openTab("messages", redirect);
		app.follow();
	}

	private void send(String text) {
		((EditText) screen.findViewById(R.id.chat_message_edit)).setText(text);
		screen.findViewById(R.id.chat_message_send).performClick();
		App.settle();
	}

	private ArrayList<ChatMessages> rows(int role) {
		// A new data source on each call, so every poll of waitUntil reads the table as it is now.
		return new ChatDataSource(context).selectForRole(role);
	}

	/** Taps the photo button and picks the camera (row 0) or the gallery (row 1); gives the intent started. */
	private Intent choosePhotoFrom(int row) {
		screen.findViewById(R.id.take_photo_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	private static void writePhoto(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A 64 by 48 bitmap compressed to JPEG at quality 90 is enough to make a readable
			// photo file.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private int shownRows() {
		return ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount();
	}

	@Test
	public void theCeoChatSendsTheTextAndShowsTheReply() throws Exception {
		app.signIn("9888888881");
		openChat(MessagesHomeFragment.REDIRECT_TO_CEO);
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChatCEOFragment);
		// Whitespace alone counts as an empty message and is refused with a toast.
		send("   ");
		assertEquals("Please enter your message to send!", ShadowToast.getTextOfLatestToast());
		send("The wash was great");
		// The sent message is listed right away, before any sync has delivered it.
		assertEquals(1, shownRows());
		app.sync();
		App.waitUntil(() -> DealerServer.start().chatOf("9888888881").contains("1 -> -1: The wash was great"));
		// Its state on the screen: the time it was delivered, in place of the not-yet-sent mark.
		App.waitUntil(() -> !rows(CEO).get(0).getDate().startsWith("00:00, 00 Xxx"));

		DealerServer.start().reply("9888888881", CEO, "Thank you, see you soon");
		app.sync();
		// The reply arrives on the first sync after the server has it and is listed as a second
		// row.
		App.waitUntil(() -> shownRows() == 2);
		// The test waits for the reply row to read as read only after this further sync.
		app.sync();
		App.waitUntil(() -> rows(CEO).size() == 2 && rows(CEO).get(1).isRead());
	}

	@Test
	public void aReplyWhileNoChatIsOpenIsNotified() throws Exception {
		app.signIn("9888888882");
		DealerServer.start().reply("9888888882", ADVISOR, "Your quote is ready");
		app.sync();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		App.waitUntil(() -> shadowOf(notifications).getNotification("NewChatByAdvisor", 1) != null);
		Notification notification = shadowOf(notifications).getNotification("NewChatByAdvisor", 1);
		// The notification's content intent carries notification_type 18 as an int extra.
		assertEquals(18, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("notification_type", 0));
		assertEquals("Your quote is ready", rows(ADVISOR).get(0).getMessage());
	}

	@Test
	public void theAdvisorGetsAPhotoAndItsReplyLeadsToBooking() throws Exception {
		app.signIn("9888888883");
		openChat(MessagesHomeFragment.REDIRECT_TO_ADVISOR);
		Intent camera = choosePhotoFrom(0);
		// The camera result carries no data, so the photo must already be at
		// FIELD_QUOTE_PHOTO_ATTEMPT_PATH, where the app reads it, before the result is returned.
		writePhoto(StaticConfig.FIELD_QUOTE_PHOTO_ATTEMPT_PATH);
		app.returnResult(camera, Activity.RESULT_OK, null);
		app.sync();
		// The server logs a photo message as "photo of" followed by the file, so only that prefix
		// is matched.
		App.waitUntil(() -> DealerServer.start().chatOf("9888888883").toString().contains("1 -> -2: photo of "));
		App.waitUntil(() -> shownRows() == 1);

		ListView list = (ListView) screen.findViewById(R.id.list);
		// getView builds the row so its image can be clicked; the click opens the full-size
		// ViewImageFragment.
		list.getAdapter().getView(0, null, list).findViewById(R.id.chat_message_image).performClick();
		App.settle();
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ViewImageFragment);
		// Android makes it anew from its class name when it restores the screen.
		android.support.v4.app.Fragment.instantiate(screen, ViewImageFragment.class.getName());
		screen.onBackPressed();
		App.settle();

		DealerServer.start().reply("9888888883", ADVISOR, "Replacing the bumper: Rs 6500");
		app.sync();
		App.waitUntil(() -> shownRows() == 2);
		// Looked up again after going back instead of reusing the earlier reference.
		list = (ListView) screen.findViewById(R.id.list);
		// The advisor's reply row has a book-service button, which opens the service screen.
		list.getAdapter().getView(1, null, list).findViewById(R.id.bookServiceFromChat).performClick();
		App.settle();
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServiceBaseFragment);
	}

	@Test
	public void aPhotoFromTheGalleryIsSentAndTheGalleryKeepsItsOwn() throws Exception {
		app.signIn("9888888885");
		openChat(MessagesHomeFragment.REDIRECT_TO_ADVISOR);
		Intent pick = choosePhotoFrom(1);
		File picture = new File(context.getCacheDir(), "IMG_0042.jpg");
		writePhoto(picture.getPath());
		// The picture's bytes are kept so the test can show that sending it leaves the gallery's
		// own file unchanged.
		byte[] original = Files.readAllBytes(picture.toPath());
		app.returnResult(pick, Activity.RESULT_OK, new Intent().setData(DeviceMediaStore.addToGallery(picture)));
		app.sync();
		App.waitUntil(() -> DealerServer.start().chatOf("9888888885").toString().contains("1 -> -2: photo of "));
		assertArrayEquals(original, Files.readAllBytes(picture.toPath()));
	}

	@Test
	public void aSendThatFailedIsSentAgain() throws Exception {
		app.signIn("9888888884");
		ChatDataSource chats = new ChatDataSource(context);
		ContentValues values = new ContentValues();
		values.put("message", "Are you open on Sunday?");
		values.put("sender", 1);
		values.put("receiver", CEO);
		values.put("type", 0);
		// The row is inserted straight into the table as an outgoing message to the CEO (sender 1,
		// type 0); insert gives a long row id, cast to int for update.
		int id = (int) chats.insert(values);
		ContentValues failed = new ContentValues();
		// A delivery_flag of -1 marks the send as failed. The next sync sends the message again,
		// and its date then changes from the not-yet-sent mark.
		failed.put("delivery_flag", -1);
		chats.update(id, failed);
		app.sync();
		App.waitUntil(() -> DealerServer.start().chatOf("9888888884").contains("1 -> -1: Are you open on Sunday?"));
		App.waitUntil(() -> !rows(CEO).get(0).getDate().startsWith("00:00, 00 Xxx"));
	}
}

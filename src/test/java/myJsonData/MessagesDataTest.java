/*
 * Exercises the inbox store in MessagesData against the Robolectric application context. Two
 * messages are appended in separate calls and read back, and the test expects the later append
 * first with its call-for-action fields intact. Marking one message read then lowers the unread
 * count, and deleting by id removes just that message. Each check builds on the state the previous
 * step left, so the steps must keep their order.
 */
package myJsonData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import entity.Messages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import start.WithDealerServer;
import org.robolectric.RuntimeEnvironment;

@RunWith(WithDealerServer.class)
public class MessagesDataTest {

	/**
	 * Builds one server-style message in which only id and subject vary; every message starts
	 * unread, with call-for-action type 1 and details "1800123".
	 */
	private static JSONObject message(int id, String subject) throws Exception {
		return new JSONObject().put("id", id).put("subject", subject).put("text", "Body of " + subject)
				.put("date", "Mar 05, 2027").put("read", false).put("cfa_type", 1).put("cfa_details", "1800123");
	}

	@Test
	public void theInboxFileKeepsNewestFirstAndTracksWhatIsRead() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Starts from an empty inbox, because the lengths and unread counts below assume no
		// earlier messages.
		assertEquals(0, MessagesData.getMessagesFromFile(context).length);
		MessagesData.appendMessages(context, new JSONArray().put(message(1, "Welcome")));
		MessagesData.appendMessages(context, new JSONArray().put(message(2, "Service offer")));

		// Index 0 is expected to hold id 2 and index 1 id 1, the reverse of the append order.
		Messages[] inbox = MessagesData.getMessagesFromFile(context);
		assertEquals(2, inbox.length);
		assertEquals("Service offer", inbox[0].getSubject());
		assertEquals(1, inbox[0].getCFA().getType());
		assertEquals("1800123", inbox[0].getCFA().getDetails());
		assertEquals(2, MessagesData.countUnread(context));

		// inbox[1] is the older "Welcome" message, id 1; the checks below re-read the file, so
		// they see the stored read flag, not this array.
		inbox[1].markAsRead(context);
		assertEquals(1, MessagesData.countUnread(context));
		assertTrue(MessagesData.getMessagesFromFile(context)[1].isRead());
		assertFalse(MessagesData.getMessagesFromFile(context)[0].isRead());

		// Removes id 2, the still-unread "Service offer", so the unread count falls from 1 to 0
		// and only id 1 remains.
		MessagesData.deleteMessage(context, 2);
		inbox = MessagesData.getMessagesFromFile(context);
		assertEquals(1, inbox.length);
		assertEquals(1, inbox[0].getUid());
		assertEquals(0, MessagesData.countUnread(context));
	}
}

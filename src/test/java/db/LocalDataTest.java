/*
 * Robolectric tests of the local SQLite data sources. They cover the user row keyed by the
 * logged-in number, the chat send queue, the single storage of server messages, and loading a car
 * into StaticConfig.myCar. The last test checks that reads leave no cursor or database unclosed.
 * LOGGED_PHONE_NUMBER is reset before each test because the user lookups depend on it.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import config.StaticConfig;
import entity.ChatMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import start.WithDealerServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;

@RunWith(WithDealerServer.class)
public class LocalDataTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		StaticConfig.LOGGED_PHONE_NUMBER = 0;
	}

	@Test
	public void theUserRowIsFoundByTheLoggedNumberAndUpdated() {
		UserDetailsDataSource users = new UserDetailsDataSource(context);
		// With nothing stored and the number at 0, no row matches.
		assertFalse(users.isPhoneNumberExist());
		ContentValues cv = new ContentValues();
		cv.put("own_num", 9876543210L);
		cv.put("own_referral_code", "FRIEND1");
		assertTrue(users.insertUserDetails(cv));
		// The insert of a number already stored fails on the key.
		assertFalse(users.insertUserDetails(cv));

		assertTrue(users.isPhoneNumberExist());
		// By this point the stored number has been copied into StaticConfig.LOGGED_PHONE_NUMBER,
		// which the update and reads below use to find the row.
		assertEquals(9876543210L, StaticConfig.LOGGED_PHONE_NUMBER);
		ContentValues update = new ContentValues();
		update.put("last_pos", 2);
		// Only last_pos is updated; the referral code from the insert must survive the update.
		assertTrue(users.updateUserDetails(update));
		assertEquals(2, users.getLastVisitedCarPosition());
		assertEquals("FRIEND1", users.getReferralCode());

		// Pointing the logged number at another value hides the existing row, which shows that
		// lookups go by that number.
		StaticConfig.LOGGED_PHONE_NUMBER = 1111111111L;
		assertFalse(users.isPhoneNumberExist());
	}

	@Test
	public void chatRowsWaitInTheSendQueueAndServerRowsAreKeptOnce() {
		ChatDataSource chats = new ChatDataSource(context);
		ContentValues mine = new ContentValues();
		mine.put("message", "Hello CEO");
		mine.put("sender", 1);
		// Receiver -1 is the same role id that the role queries below use.
		mine.put("receiver", -1);
		mine.put("read_flag", 1);
		mine.put("type", 0);
		// insert returns the new row id as a long; it is narrowed to int for update.
		int id = (int) chats.insert(mine);

		ArrayList<ChatMessages> queue = chats.selectForSending();
		assertEquals(1, queue.size());
		assertEquals("Hello CEO", queue.get(0).getMessage());
		assertEquals(-1, queue.get(0).getReceiverId());

		// Being sent just now: out of the queue; confirmed: out for good.
		ContentValues sending = new ContentValues();
		sending.put("delivery_flag", 0);
		sending.put("sending_started_at", ChatDataSource.getCurrentServerTime());
		chats.update(id, sending);
		assertTrue(chats.selectForSending().isEmpty());

		ContentValues reply = new ContentValues();
		reply.put("server_msg_id", 41);
		reply.put("message", "Thanks for writing");
		reply.put("sender", -1);
		reply.put("receiver", 1);
		reply.put("delivery_flag", 1);
		// The same server_msg_id is inserted twice. Role -1 must end up with two rows, the local
		// message and one copy of this reply, so the repeated insert adds nothing.
		chats.insertServerMessages(reply);
		chats.insertServerMessages(reply);
		assertEquals(2, chats.selectForRole(-1).size());
		// Only the reply is unread, because the local row was inserted with read_flag 1.
		assertEquals(1, chats.getUnreadCountForRole(-1));
		assertEquals(41, chats.getLargestServerMsgId());
		chats.markAllReadForRole(-1);
		assertEquals(0, chats.getUnreadCountForRole(-1));
	}

	@Test
	public void aLoadedCarKeepsItsServiceProviderAndInsuranceExpiry() {
		ContentValues car = new ContentValues();
		car.put("car_id", 7);
		car.put("service_provider", "City Motors");
		car.put("insurance_expiry", "15-08-2026");
		CarDetailsDatasource cars = new CarDetailsDatasource(context);
		cars.insertCarDetails(car);
		// Position 0 picks the first loaded car into StaticConfig.myCar; getCarList returns the
		// count of cars, here 1.
		StaticConfig.position = 0;
		assertEquals(1, cars.getCarList());
		assertEquals("City Motors", StaticConfig.myCar.getService_provider());
		assertEquals("15-08-2026", StaticConfig.myCar.getInsurance_expiry());
	}

	@Test
	public void readsCloseTheirCursorsAndTheDatabase() {
		ChatDataSource chats = new ChatDataSource(context);
		ContentValues reply = new ContentValues();
		reply.put("server_msg_id", 41);
		// Cleared first, so that only leaks from the calls below are recorded; an empty error list
		// prints as "[]".
		ShadowCloseGuard.reset();
		chats.insertServerMessages(reply);
		chats.selectForSending();
		chats.getLargestServerMsgId();
		new UserDetailsDataSource(context).getReferralCode();
		assertEquals("[]", ShadowCloseGuard.getErrors().toString());
	}
}

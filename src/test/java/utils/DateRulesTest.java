/*
 * Tests the app's booking-date rules and date conversions, feeding them dates built from today's
 * date in the picker's dd-MM-yyyy form so the expectations hold on any day.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import myJsonData.MyJSONData;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateRulesTest {
	private static final SimpleDateFormat DIALOG = new SimpleDateFormat("dd-MM-yyyy");

	private static String daysFromToday(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return DIALOG.format(c.getTime());
	}

	/**
	 * Steps a day at a time from today plus fromDays until whether the day is a Sunday equals the
	 * flag; so sunday true gives the next Sunday, and false the next day that is not a Sunday.
	 */
	private static String nextWeekday(int fromDays, boolean sunday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromDays);
		while ((c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) != sunday) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return DIALOG.format(c.getTime());
	}

	@Test
	public void bookingDatesFollowTheServiceRules() {
		assertEquals(1, Utils.validDate(nextWeekday(1, true)));
		assertEquals(0, Utils.validDate(nextWeekday(1, false)));
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			assertEquals(2, Utils.validDate(daysFromToday(0)));
		}
		assertEquals(2, Utils.validBooking(daysFromToday(1)));
		assertEquals(0, Utils.validBooking(daysFromToday(2)));
		assertEquals(0, Utils.validBooking(daysFromToday(30)));
	}

	@Test
	public void storedDatesAreShownAndParsed() {
		assertEquals("Mar 05, 2027", MyJSONData.formatDateServerToDisplay("05-03-2027"));
		assertEquals("Dec 31, 2026", MyJSONData.formatDateDialogToDisplay("31-12-2026"));
		assertEquals("05-03-2027", MyJSONData.getServerFormatFromChosen("5-3-2027"));
		// Date.getYear counts from 1900, so 2027 reads as 127.
		assertEquals(2027 - 1900, MyJSONData.parseFileDate("05-03-2027").getYear());
		assertNull(MyJSONData.parseFileDate("0000-00-00"));
		// 31 February must give null, not a date rolled over into March.
		assertNull(MyJSONData.parseFileDate("31-02-2027"));
	}
}

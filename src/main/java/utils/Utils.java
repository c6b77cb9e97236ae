package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Network check and the date rules of the service booking screen.
 */
public class Utils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which means offline.
        return info != null && info.isConnected();
    }

    /**
     * Checks a date picked for a booking, as "dd-MM-yyyy": 1 when it is a Sunday, 2 when it is
     * today, 0 otherwise (also when it can't be read).
     */
    public static int validDate(String rawDate) {
        Calendar chosen = parseDay(rawDate);
        if (chosen == null)
            return 0;
        // Sunday is checked first, so a Sunday that is also today returns 1, not 2.
        if (chosen.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            return 1;
        // Past days return 0 here; only validBooking rejects them.
        if (daysFromToday(chosen) == 0)
            return 2;
        return 0;
    }

    /**
     * Checks a booking date, as "dd-MM-yyyy": 2 when it is less than 2 days from today (today,
     * tomorrow or past), 0 otherwise (also when it can't be read).
     */
    public static int validBooking(String rawDate) {
        Calendar chosen = parseDay(rawDate);
        if (chosen == null)
            return 0;
        // Past dates give negative counts, so they return 2 as well; e.g. yesterday is -1.
        if (daysFromToday(chosen) < 2)
            return 2;
        return 0;
    }

    // "dd-MM-yyyy" to a Calendar at midnight, or null
    private static Calendar parseDay(String rawDate) {
        if (rawDate == null)
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        sdf.setLenient(false);
        String text = rawDate.trim();
        ParsePosition pos = new ParsePosition(0);
        Date date = sdf.parse(text, pos);
        if (date == null || pos.getIndex() != text.length())
            return null;
        // Calendar.getInstance and the parser both use the default time zone, so both midnights
        // are in the same zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    // whole calendar days from today's midnight to the given midnight
    private static int daysFromToday(Calendar day) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Both values are midnights. E.g. the next day across a 23-hour day is 82,800,000 ms,
        // which is 0.958 days and rounds to 1.
        long diff = day.getTimeInMillis() - today.getTimeInMillis();
        // rounding absorbs a daylight saving hour between the two midnights
        return (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
    }
}

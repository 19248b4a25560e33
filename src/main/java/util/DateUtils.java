/*
 * Compares and formats dates using the device's date and time formats.
 */
package util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	public static boolean isSameDay(Date a, Date b) {
		// Both calendars use the default zone, so days are compared by local calendar date; 23:30
		// and 00:10 on the next local day count as different days.
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	/** The time in the device's format; a null zone means the default one. */
	public static String formatTime(Context context, Date date, TimeZone zone) {
		return format(android.text.format.DateFormat.getTimeFormat(context), date, zone);
	}

	/**
	 * Date only, in the device's short date format; pair it with formatTime to show both.
	 */
	public static String formatDate(Context context, Date date, TimeZone zone) {
		return format(android.text.format.DateFormat.getDateFormat(context), date, zone);
	}

	private static String format(DateFormat format, Date date, TimeZone zone) {
		// The zone is set on the format object before each use, so every call formats in the zone
		// it was given.
		format.setTimeZone(zone != null ? zone : TimeZone.getDefault());
		return format.format(date);
	}
}

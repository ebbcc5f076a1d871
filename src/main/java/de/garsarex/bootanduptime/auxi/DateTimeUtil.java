package de.garsarex.bootanduptime.auxi;

import android.os.SystemClock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class with some date/time conversion utilities
 */
public class DateTimeUtil {


	// constants
	protected static final int MINUTES_PER_DAY = 60 * 24;


	// attributes // class variables
	protected static DateFormat sDateFormatShort = null;

	protected static DateFormat sDateFormatForFilename = null;

	protected static DateFormat sDateFormatJustTime = null;

	protected static DateFormat sDateFormatJustDate = null;

	// methods
	public static String getCurrentTimezone() {
		String result = TimeZone.getDefault().getID();
		return result;
	}


	public static long getCurrentUptimeSeconds() {
		// uptimeMillis does not count time spent in deep sleep. Integer division truncates, so
		// 1999 ms gives 1.
		long bootTimeSecs = SystemClock.uptimeMillis() / 1000;
		return bootTimeSecs;
	}

	/**
	 * returns the input number of minutes formatted for human-readable
	 * displaying
	 */
	public static String formatMinutesForDisplaying(int minutes) {
		String result = null;

		// Examples: 45 gives "45 min", 125 gives "2:05 h", 1500 gives "1d 1h". The day format
		// drops leftover minutes.
		if (minutes < 60) {
			result = minutes + " min";
		} else if (minutes < MINUTES_PER_DAY) {
			int hours = minutes / 60;
			minutes = minutes - hours * 60;
			// Pads minutes below 10 with a zero, so the result reads "2:05 h" and not "2:5 h".
			if (minutes > 9) {
				result = hours + ":" + minutes + " h";
			} else {
				result = hours + ":0" + minutes + " h";
			}
		} else {
			int days = minutes / MINUTES_PER_DAY;
			int hours = (minutes - days * MINUTES_PER_DAY) / 60;
			result = days + "d " + hours + "h";
		}

		return result;
	}


	/**
	 * returns the input number of seconds formatted for human-readable
	 * displaying
	 */
	public static String formatSecondsForDisplaying(long seconds) {
		String result = null;

		if (seconds < 60) {
			result = seconds + " sec";
		} else {
			// Seconds are cut to whole minutes, so 119 shows as "1 min". Only values of 60 or more
			// reach this branch.
			int minutes = (int) (seconds / 60);
			result = formatMinutesForDisplaying(minutes);
		}

		return result;
	}


	/**
	 * returns the input date formatted for human-readable
	 * displaying
	 */
	public static String formatDate(long secondsSince1970) {
		// Each formatter is built once on first use and then reused. It keeps the default locale
		// and time zone that were in effect at that moment.
		if (sDateFormatShort == null) {
			// lazy creation
			sDateFormatShort = new SimpleDateFormat (
		        "dd MMM yyyy"
			);
		}

		// The input is in seconds and Date expects milliseconds. formatDateForFilename is the one
		// formatter that takes milliseconds directly.
		Date date = new Date(secondsSince1970 * 1000);
		String dateString = sDateFormatShort.format(date);

		return dateString;
	}


	/**
	 * returns the input date in a format suited for including it in filenames 
	 */
	public static String formatDateForFilename(long milliSecsSince1970) {
		// The pattern has no colon or space, so the result can be put into a file name as it is.
		if (sDateFormatForFilename == null) {
			// lazy creation
			sDateFormatForFilename = new SimpleDateFormat (
		        "yyyy-MM-dd_HH.mm"
			);
		}

		Date date = new Date(milliSecsSince1970);
		String dateString = sDateFormatForFilename.format(date);

		return dateString;
	}


	/**
	 * returns just the time part of the input date formatted for human-readable
	 * displaying
	 */
	public static String formatJustHourAndMinutes(long secondsSince1970) {
		if (sDateFormatJustTime == null) {
			// lazy creation
			sDateFormatJustTime = new SimpleDateFormat (
		        "HH:mm"
			);
		}

		Date date = new Date(secondsSince1970 * 1000);
		String dateString = sDateFormatJustTime.format(date);

		return dateString;
	}


	/**
	 * returns just the date part of the input date formatted for
	 * human-readable displaying
	 */
	public static String formatJustDate(long secondsSince1970) {
		if (sDateFormatJustDate == null) {
			// lazy creation
			sDateFormatJustDate = new SimpleDateFormat (
		        "yyyy-MM-dd"
			);
		}

		Date date = new Date(secondsSince1970 * 1000);
		String dateString = sDateFormatJustDate.format(date);

		return dateString;
	}


}

package com.calbedor.dealers.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formats times (milliseconds since the epoch) for the screens, in the device's time zone.
 */
public class TimeUtil {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Day header of a group: "今天", "昨天", otherwise yyyy-MM-dd.
	 */
	public static String toFormatDate(long time) {
		long today = startOfToday();
		if (time >= today && time < today + DAY) {
			return "今天";
		}
		if (time >= today - DAY && time < today) {
			return "昨天";
		}
		return format("yyyy-MM-dd", time);
	}

	public static String toFormatDateTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String toFormatDay(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * Time of a list row: HH:mm for today, MM-dd HH:mm otherwise.
	 */
	public static String toFormatItemDateTime(long time) {
		long today = startOfToday();
		if (time >= today && time < today + DAY) {
			return format("HH:mm", time);
		}
		return format("MM-dd HH:mm", time);
	}

	/**
	 * Time of day, HH:mm.
	 */
	public static String toFormatTime(long time) {
		return format("HH:mm", time);
	}

	/**
	 * Whole days from time to now: 0 within the first 24 hours.
	 */
	public static long getTimeSpan(long time) {
		return (System.currentTimeMillis() - time) / DAY;
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
	}

	private static long startOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}

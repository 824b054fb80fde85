/*
 * Counts whole hours between timestamps in "yyyy-MM-dd HH:mm" form, truncating toward zero; if a
 * string fails to parse, the result stays 0.
 */
package com.telroria.ttmy.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCompare {
	private static final int hour = 3600000;

	/**
	 * Gives time2 minus time: 10:00 to 12:59 on the same day is 2, and the reverse order is -2.
	 */
	public static int compareHourTime(String time, String time2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int interval = 0;
		try {
			Date d1 = df.parse(time2);
			Date d2 = df.parse(time);
			long diff = d1.getTime() - d2.getTime();
			interval = (int) (diff / hour);

		} catch (Exception e) {

		}
		return interval;
	}

	/**
	 * Counts hours from time2 to now, so a time2 in the future gives a negative count.
	 */
	public static int compareHourTime(String time2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int interval = 0;
		try {
			Date d2 = df.parse(time2);
			long diff = System.currentTimeMillis() - d2.getTime();
			interval = (int) (diff / hour);

		} catch (Exception e) {

		}
		return interval;
	}
}

/*
 * Truncates a date to midnight of the same day, in the JVM's default time zone and calendar.
 */
package com.pelmevia.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * The same day at 00:00:00.000.
	 */
	public static Date getZeroTimeDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}

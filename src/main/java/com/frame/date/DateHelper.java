/*
 * Formats the current local time as zero-padded text, using one lazily created shared instance
 * that reuses a single Calendar. getDate stamps the calendar with the current time and builds the
 * date part. getDateTime calls getDate first, then reads hour, minute and second from that same
 * calendar, so both parts come from one instant.
 */
package com.frame.date;

import java.util.Calendar;

public final class DateHelper {

	private static DateHelper instance;

	public static DateHelper getInstance() {
		if (instance == null)
			instance = new DateHelper();
		return instance;
	}

	private Calendar calendar;

	private DateHelper() {
	}

	public final String getDateTime() {
		if (calendar == null)
			calendar = Calendar.getInstance();
		return new StringBuffer().append(getDate()).append(" ").append((calendar.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR_OF_DAY)).append(":").append((calendar.get(Calendar.MINUTE) < 10) ? "0" + calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE)).append(":").append((calendar.get(Calendar.SECOND) < 10) ? "0" + calendar.get(Calendar.SECOND) : calendar.get(Calendar.SECOND)).toString();
	}

	public final String getDate() {
		if (calendar == null)
			calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar months count from 0, so value 8 is shown as 09 and value 9 as 10, with no
		// padding.
		return new StringBuffer().append(calendar.get(Calendar.YEAR)).append("-").append((calendar.get(Calendar.MONTH) < 9) ? "0" + (calendar.get(Calendar.MONTH) + 1) : calendar.get(Calendar.MONTH) + 1).append("-").append((calendar.get(Calendar.DATE) < 10) ? "0" + calendar.get(Calendar.DATE) : calendar.get(Calendar.DATE)).toString();
	}

}

/*
 * Static helpers for time zones: a sorted list of the JVM's zone IDs, the default zone ID, and
 * formatting epoch milliseconds as a local timestamp in a chosen zone.
 */
package de.jallefen.app.i18n;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class FTimeZone {
	
	public static String[] getTimeZones() {
		String[] tTimezones = TimeZone.getAvailableIDs();
		Arrays.sort(tTimezones);
		return tTimezones;
	}
	
	public static String getDefault() {
		return TimeZone.getDefault().getID();
	}
	
	public static String getDate(long pDate, String pTimezone) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat tSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// TimeZone.getTimeZone falls back to GMT for an unknown ID, so a misspelled zone formats
		// in GMT instead of failing.
		TimeZone tTimeZone = TimeZone.getTimeZone(pTimezone);
		tSDF.setTimeZone(tTimeZone);		
		return tSDF.format(new Date(pDate));
	}

}

package de.jallefen.object.nmea;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Parsers for the fields of NMEA sentences. None throws: an empty or bad
 * field gives 0, or null for a date.
 */
public class GPS {

	private GPS() {
	}

	public static int parseInt(String field) {
		try {
			return Integer.parseInt(field.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static double parseDouble(String field) {
		try {
			return Double.parseDouble(field.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * @param field latitude as ddmm.mmmm
	 * @return the unsigned degrees
	 */
	public static double parseLatitude(String field) {
		return parseDegrees(field, 2);
	}

	/**
	 * @param field longitude as dddmm.mmmm
	 * @return the unsigned degrees
	 */
	public static double parseLongitude(String field) {
		return parseDegrees(field, 3);
	}

	private static double parseDegrees(String field, int digits) {
		if (field == null || field.trim().length() <= digits)
			return 0;
		String f = field.trim();
		return parseInt(f.substring(0, digits)) + parseDouble(f.substring(digits)) / 60.0;
	}

	/**
	 * @param time hhmmss[.sss], UTC
	 * @param date ddmmyy, or null for the time of day on 1970-01-01
	 * @return the date, or null if a field is bad
	 */
	public static Date getDate(String time, String date) {
		try {
			String t = time.trim();
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			c.clear();
			if (date != null) {
				String d = date.trim();
				int year = Integer.parseInt(d.substring(4, 6));
				c.set(year < 70 ? 2000 + year : 1900 + year, Integer.parseInt(d.substring(2, 4)) - 1,
						Integer.parseInt(d.substring(0, 2)));
			}
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.substring(0, 2)));
			c.set(Calendar.MINUTE, Integer.parseInt(t.substring(2, 4)));
			c.set(Calendar.SECOND, Integer.parseInt(t.substring(4, 6)));
			if (t.length() > 7)
				c.set(Calendar.MILLISECOND, (int) Math.round(Double.parseDouble("0" + t.substring(6)) * 1000));
			return c.getTime();
		} catch (RuntimeException e) {
			return null;
		}
	}
}

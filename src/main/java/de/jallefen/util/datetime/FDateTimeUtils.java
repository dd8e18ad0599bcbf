/*
 * Converts between epoch-millisecond timestamps and calendar days or text. Each call builds a
 * fresh Calendar or DateFormat set to the given time zone, so no formatter state is shared between
 * calls. Text output uses the locale's medium date-time style, a caller pattern, or
 * DEFAULT_FORMAT. Text input is parsed only in the medium style. The UTC helpers build a timestamp
 * from explicit fields, with start-of-day and end-of-day shortcuts.
 */
package de.jallefen.util.datetime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class FDateTimeUtils
{
   /**
    * Pattern used when neither a pattern nor a locale is passed, e.g. 05.03.2021 14:07:09 with a
    * 24-hour clock.
    */
   public static final String DEFAULT_FORMAT = "dd.MM.yyyy HH:mm:ss";

   public static int getDay(long pTimeStamp, TimeZone pTimeZone)
   {
      Calendar tCalendar = Calendar.getInstance(pTimeZone);
      tCalendar.setTimeInMillis(pTimeStamp);
      // The day is read in the given zone, so a timestamp just after midnight UTC can still give
      // the previous day in a zone west of UTC.
      return tCalendar.get(Calendar.DAY_OF_MONTH);
   }

   public static String convert(long pTimeStamp, TimeZone pTimeZone, Locale pLocale)
   {
      DateFormat tDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, pLocale);
      tDateFormat.setTimeZone(pTimeZone);
      return tDateFormat.format(new Date(pTimeStamp));
   }

   public static String convert(long pTimeStamp, String pFormat, TimeZone pTimeZone, Locale pLocale)
   {
      DateFormat tDateFormat = new SimpleDateFormat(pFormat, pLocale);
      tDateFormat.setTimeZone(pTimeZone);
      return tDateFormat.format(new Date(pTimeStamp));
   }

   public static String convert(long pTimeStamp, String pFormat, TimeZone pTimeZone)
   {
      // Without a locale argument, SimpleDateFormat takes the JVM default locale for month and day
      // names.
      DateFormat tDateFormat = new SimpleDateFormat(pFormat);
      tDateFormat.setTimeZone(pTimeZone);
      return tDateFormat.format(new Date(pTimeStamp));
   }

   public static String convert(long pTimeStamp, TimeZone pTimeZone)
   {
      DateFormat tDateFormat = new SimpleDateFormat(DEFAULT_FORMAT);
      tDateFormat.setTimeZone(pTimeZone);
      return tDateFormat.format(new Date(pTimeStamp));
   }

   public static long convert(String pDate, TimeZone pTimeZone, Locale pLocale)
   {
      // The parser must match the same medium style that the locale-only convert produces, so text
      // from one parses back with the other when locale and zone match.
      DateFormat tDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, pLocale);
      tDateFormat.setTimeZone(pTimeZone);
      try
      {
         return tDateFormat.parse(pDate).getTime();
      }
      catch (ParseException tException)
      {
      }
      // Any text that fails to parse ends up here instead of throwing, and the caller sees -1.
      return -1;
   }

   public static final long getUtcTimestamp(
      int pYear, int pMonth, int pDay,
      int pHour, int pMinute, int pSecond, int pMilliSecond)
   {
      Calendar tCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      // Clearing drops the current time that getInstance fills in, so the result depends only on
      // the fields set below.
      tCalendar.clear();
      tCalendar.set(Calendar.YEAR, pYear);
      // Calendar months are zero-based, so pMonth 0 is January and 11 is December.
      tCalendar.set(Calendar.MONTH, pMonth);
      tCalendar.set(Calendar.DAY_OF_MONTH, pDay);
      tCalendar.set(Calendar.HOUR_OF_DAY, pHour);
      tCalendar.set(Calendar.MINUTE, pMinute);
      tCalendar.set(Calendar.SECOND, pSecond);
      tCalendar.set(Calendar.MILLISECOND, pMilliSecond);
      // The calendar is lenient by default, so out-of-range fields roll over: day 32 of month 0
      // lands on 1 February.
      return tCalendar.getTimeInMillis();
   }

   public static final long getUtcFirstDayTimestamp(int pYear, int pMonth, int pDay)
   {
      return getUtcTimestamp(pYear, pMonth, pDay, 0, 0, 0, 0);
   }

   public static final long getUtcLastDayTimestamp(int pYear, int pMonth, int pDay)
   {
      // Gives the last millisecond of the day, so a whole day spans getUtcFirstDayTimestamp to
      // this value inclusive.
      return getUtcTimestamp(pYear, pMonth, pDay, 23, 59, 59, 999);
   }
}

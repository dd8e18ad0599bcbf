/*
 * Checks the string, number, date, comparison, password, checksum, cache and stop-watch helpers of
 * the util packages, each assertion pinning one input to its expected output. The date check
 * changes the JVM-wide default time zone and restores it in a finally block, so later checks see
 * the original zone. The stop-watch check runs on real time: it polls until ticks have arrived and
 * then asserts on the order of the recorded callbacks.
 */
package de.jallefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.jallefen.util.arithmetic.FNumber;
import de.jallefen.util.compare.FAlphaNumericComparator;
import de.jallefen.util.datetime.FDateTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

public class FUtilTest {

    @Test
    public void textHelpers() {
        assertEquals("abc", FUtil.cutLeadingDollar("$abc"));
        // Every occurrence counts, including the trailing comma: three in all.
        assertEquals(3, FUtil.countChar("a,b,c,", ','));
        assertEquals("abc", FUtil.removeQuotes("\"abc\""));
        assertEquals("a-b-c", FUtil.replace("a.b.c", ".", "-"));
        // The number is padded with leading zeros to the given width of 5.
        assertEquals("00042", FUtil.printf(42, 5));
        assertEquals("cba", FUtil.flip("abc"));
        assertEquals("1,5", FUtil.setDecimalSeparator("1.5", ","));
        // Each part between separators is trimmed.
        assertEquals(Arrays.asList("a", "b"), FUtil.parseStringToVector(" a ; b ", ";"));
        Vector<String> tLines = new Vector<String>(Arrays.asList("one \\", "two", "three"));
        // A trailing backslash joins a line with the next one; the space before the backslash is
        // kept.
        assertEquals(Arrays.asList("one two", "three"), FUtil.combineLines(tLines));
        // a last line that goes on is kept
        tLines.add("four \\");
        assertEquals(Arrays.asList("one two", "three", "four "), FUtil.combineLines(tLines));
        // The position is counted from 1, so field 2 of "a;b;c" is "b".
        assertEquals("b", FUtil.cutString("a;b;c", 2, ";"));
        // The gap is filled with spaces so that "xy" starts at index 4.
        assertEquals("ab  xy", FUtil.appendStringAt("ab", 4, 5, "xy"));
        // An empty search string puts the replacement between all characters and at both ends.
        assertEquals("-a-b-", FStringUtils.replace("ab", "", "-"));
        assertEquals("1,2,3", FStringUtils.arrayToCommaDelimitedString(new int[] {1, 2, 3}));
        // With true a null element is written as an empty field between the delimiters.
        assertEquals("a||c", FStringUtils.arrayToDelimitedString(new String[] {"a", null, "c"}, "|", true));
        assertEquals("&lt;a&gt; &amp;", FStringUtils.escapeXmlSpecialChars("<a> &"));
        assertEquals("<a> &", FStringUtils.resolveXmlEntities("&lt;a&gt; &amp;"));
        assertEquals("bold", FStringUtils.removeTags("<b>bold</b>"));
        assertEquals("Aepfel", FStringUtils.convertASCII("Äpfel"));
    }

    @Test
    public void roundingAndNumbers() {
        // The double 1.005 is stored slightly below 1.005, yet half-up rounding must still give
        // 1.01.
        assertEquals(1.01, FUtil.roundHalfUp(1.005, 2), 0.0);
        assertEquals(2.5, FUtil.roundHalfUp(2.45, 1), 0.0);
        assertEquals(-1.0, FUtil.roundHalfUp(-1.04, 1), 0.0);
        FNumber tNumber = new FNumber(5);
        assertTrue(tNumber.inRange(5, 6));
        // With true, the bound 5 no longer counts as inside the range.
        assertFalse(tNumber.inRange(5, 6, true));
        // The fraction is cut off, not rounded: 3.7 gives 3.
        assertEquals(3, new FNumber(3.7).getInteger());
    }

    @Test
    public void datesAreFormattedInGmt() {
        TimeZone tDefault = TimeZone.getDefault();
        // Berlin is UTC+1 in January, so local formatting of epoch 0 would read 01:00; the
        // expected strings show that GMT is used.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", FUtil.getDateInRFC1123(0L));
            Calendar tCalendar = Calendar.getInstance();
            tCalendar.setTimeInMillis(3600000L);
            assertEquals("Thu, 01 Jan 1970 01:00:00 GMT", FUtil.getDateInRFC1123(tCalendar));
            // Also GMT: epoch 0 gives 00:00 despite the Berlin default.
            assertEquals("00:00", FUtil.getDate("HH:mm", 0L));
            assertTrue(FUtil.getCurrDateInRFC1123().endsWith(" GMT"));
        }
        finally {
            TimeZone.setDefault(tDefault);
        }
        TimeZone tUtc = TimeZone.getTimeZone("UTC");
        // 307000 ms are 5 minutes and 7 seconds after the epoch.
        assertEquals("01.01.1970 00:05:07", FDateTimeUtils.convert(307000L, tUtc));
        // Formatting and parsing with the same zone and locale must give back the original
        // milliseconds.
        assertEquals(307000L, FDateTimeUtils.convert(FDateTimeUtils.convert(307000L, tUtc, Locale.GERMAN), tUtc, Locale.GERMAN));
        // Text that cannot be parsed yields -1.
        assertEquals(-1L, FDateTimeUtils.convert("no date", tUtc, Locale.GERMAN));
        assertEquals(1, FDateTimeUtils.getDay(0L, tUtc));
    }

    @Test
    public void comparatorPasswordsChecksumsAndCache() throws Exception {
        List<String> tNames = new ArrayList<String>(Arrays.asList("item10", "item2", "item1"));
        // Digit runs compare by value, so item2 comes before item10.
        Collections.sort(tNames, new FAlphaNumericComparator());
        assertEquals(Arrays.asList("item1", "item2", "item10"), tNames);
        TreeSet<String> tSorted = new TreeSet<String>(new FAlphaNumericComparator());
        tSorted.addAll(Arrays.asList("img12.png", "img12", "x1", "x"));
        // A string that is a prefix of another sorts first: img12 before img12.png, x before x1.
        assertEquals(Arrays.asList("img12", "img12.png", "x", "x1"), new ArrayList<String>(tSorted));
        // These digit runs exceed the int range (1765432100000 > 2147483647) and must still
        // compare by value.
        assertTrue(new FAlphaNumericComparator().compare("log1765432100000", "log1765432100001") < 0);

        assertTrue(FPasswordGenerator.generate(12).matches("[0-9a-zA-Z]{12}"));
        assertTrue(FPasswordGenerator.generate(20, FPasswordGenerator.EContent.DIGITS_1TO9).matches("[1-9]{20}"));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", FMD5Checksum.getByteArrayMD5Checksum("abc".getBytes("UTF-8")).toLowerCase());
        // 'a' (0x61) XOR 'b' (0x62) is 0x03, written as two hex digits.
        assertEquals("03", FStringUtils.xorChars("ab"));
        // An empty array yields null.
        assertNull(FStringUtils.xorChars(new byte[0]));

        // With access order, the get of "a" makes "b" the least recently used entry, so putting
        // "c" beyond the limit of 2 evicts "b".
        FLRUCache<String, Integer> tCache = new FLRUCache<String, Integer>(4, 0.75f, true);
        tCache.setMaxCacheEntries(2);
        tCache.put("a", 1);
        tCache.put("b", 2);
        tCache.get("a");
        tCache.put("c", 3);
        assertEquals(new ArrayList<String>(Arrays.asList("a", "c")), new ArrayList<String>(tCache.keySet()));
    }

    @Test
    public void stopWatchTellsItsEvents() throws Exception {
        // A stop watch without listener must not start a non-daemon thread with the
        // java.util.Timer default name "Timer-", which would keep the JVM running.
        Set<Thread> tBefore = Thread.getAllStackTraces().keySet();
        new FStopWatch();
        for (Thread tThread: Thread.getAllStackTraces().keySet()) {
            assertTrue(tThread.getName(), tBefore.contains(tThread) || tThread.isDaemon() || !tThread.getName().startsWith("Timer-"));
        }
        final List<String> tEvents = Collections.synchronizedList(new ArrayList<String>());
        FStopWatch tWatch = new FStopWatch(new ITimerEvent() {
            public void started(long pMS) {
                tEvents.add("started");
            }

            public void tick(long pMS) {
                tEvents.add("tick");
            }

            public void stopped(long pMS) {
                tEvents.add("stopped");
            }

            public void resetted() {
                tEvents.add("resetted");
            }
        });
        tWatch.start();
        long tStart = System.currentTimeMillis();
        // Waits until at least one tick has arrived and at least 150 ms have passed, giving up
        // after 5 seconds.
        while ((!tEvents.contains("tick") || System.currentTimeMillis() - tStart < 150) && System.currentTimeMillis() - tStart < 5000) {
            Thread.sleep(10);
        }
        tWatch.stop();
        // 100 ms leaves a margin below the 150 ms waited.
        assertTrue(tWatch.getTotalTime() >= 100);
        tWatch.reset();
        assertEquals(0, tWatch.getTotalTime());
        // A tick may be recorded ahead of started, so started may be in first or second place.
        assertEquals("started", tEvents.get(0).equals("tick") ? tEvents.get(1) : tEvents.get(0));
        assertTrue(tEvents.contains("tick"));
        // Stopped and resetted must be the last two events, so no tick arrives after stop.
        assertEquals(Arrays.asList("stopped", "resetted"), tEvents.subList(tEvents.size() - 2, tEvents.size()));
        // 65007 ms are 1 minute, 5 seconds and 7 ms.
        assertEquals("01:05.007", tWatch.format(65007));
    }
}

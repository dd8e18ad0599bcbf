/*
 * Tests the FLogger facade that FLoggerFactory hands out on top of log4j: placeholder formatting,
 * level checks, attached throwables, caller location, lookup by name prefix, and
 * FLoggingOutputStream turning printed lines into log events. Before each test FCollector is
 * attached to the log4j logger of the same name as the facade logger and set to INFO, and
 * afterwards it is detached, so the assertions read events straight from its list. FCollector is
 * public and static so other tests reuse it.
 */
package de.jallefen.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FLoggerTest {

    /** Collects the events of one logger. */
    public static class FCollector extends AppenderSkeleton {
        /**
         * Public so tests can read the events directly; events are only appended from the threads
         * that log.
         */
        public final List<LoggingEvent> mEvents = new ArrayList<LoggingEvent>();

        protected void append(LoggingEvent pEvent) {
            mEvents.add(pEvent);
        }

        public void close() {
        }

        /**
         * Returning false tells log4j that no layout is needed; tests read the rendered message
         * instead.
         */
        public boolean requiresLayout() {
            return false;
        }

        /**
         * Returns the rendered message of the newest event, or null when nothing has been logged
         * yet.
         */
        public String last() {
            return mEvents.isEmpty() ? null : mEvents.get(mEvents.size() - 1).getRenderedMessage();
        }
    }

    private final FCollector mCollector = new FCollector();
    /**
     * log4j returns one instance per name, so this is the logger behind the facade named
     * "test.facade".
     */
    private final Logger mLog4j = Logger.getLogger("test.facade");

    @Before
    public void attach() {
        mLog4j.addAppender(mCollector);
        // INFO filters debug and trace output until the test raises the level itself; detach does
        // not reset this level.
        mLog4j.setLevel(Level.INFO);
    }

    @After
    public void detach() {
        mLog4j.removeAppender(mCollector);
    }

    @Test
    public void placeholdersLevelsAndThrowables() {
        FLogger tLogger = FLoggerFactory.getLogger("test.facade");
        assertSame(tLogger, FLoggerFactory.getLogger("test.facade"));
        assertEquals("test.facade", tLogger.getName());

        // Each {} takes the next argument in order, and the surplus third argument is dropped.
        tLogger.info("a {} b {} c", 1, "x", "surplus");
        assertEquals("a 1 b x c", mCollector.last());
        // An explicit Object array is spread into the arguments, and a null element renders as
        // "null".
        tLogger.info("{} and {}", new Object[] {null, 2.5});
        assertEquals("null and 2.5", mCollector.last());
        tLogger.warn("only {}", "one", "two");
        assertEquals("only one", mCollector.last());
        // With too few arguments the unused {} stays literally in the message.
        tLogger.warn("missing {} {}", "one");
        assertEquals("missing one {}", mCollector.last());

        tLogger.debug("hidden {}", 1);
        // The size must be 4, from the four INFO and WARN calls above, so the debug call produced
        // no event.
        assertEquals(1, mCollector.mEvents.size() - 3);
        assertFalse(tLogger.isDebugEnabled());
        // The level is changed on the log4j logger directly, and the facade sees it, so its
        // enabled checks follow the logger's current level.
        mLog4j.setLevel(Level.TRACE);
        assertTrue(tLogger.isTraceEnabled());
        tLogger.trace("shown");
        assertEquals("shown", mCollector.last());

        Exception tError = new IllegalStateException("boom");
        // A trailing Throwable is attached to the event as throwable information and is not
        // formatted into the text.
        tLogger.error("failed", tError);
        LoggingEvent tEvent = mCollector.mEvents.get(mCollector.mEvents.size() - 1);
        assertEquals(Level.ERROR, tEvent.getLevel());
        assertSame(tError, tEvent.getThrowableInformation().getThrowable());
        // The cast picks the overload that takes a Throwable; with null it produces an event
        // without throwable information.
        tLogger.warn("no cause", (Throwable) null);
        assertNull(mCollector.mEvents.get(mCollector.mEvents.size() - 1).getThrowableInformation());

        // the location is the caller of the facade
        assertEquals(getClass().getName(), tEvent.getLocationInformation().getClassName());
    }

    @Test
    public void loggersByPrefix() {
        // The factory registry is static and shared by all tests; a prefix matches the name itself
        // and names below it at a dot, so "prefix.a" finds "prefix.a" and "prefix.a.b" but not
        // "prefix.ab", which gives 2.
        FLoggerFactory.getLogger("prefix.a");
        FLoggerFactory.getLogger("prefix.a.b");
        FLoggerFactory.getLogger("prefix.ab");
        List<FLogger> tLoggers = FLoggerFactory.getLoggers("prefix.a");
        assertEquals(2, tLoggers.size());
        assertTrue(FLoggerFactory.getLoggers().containsKey("prefix.ab"));
        assertTrue(FLoggerFactory.getLoggers("nothing.here").isEmpty());
    }

    @Test
    public void outputStreamLogsLines() {
        // Autoflush makes each println flush; text is gathered up to a line end, so "first " and
        // "line" become one ERROR event, the bare "\r\n" line creates none, and "second" is event
        // two.
        PrintStream tOut = new PrintStream(new FLoggingOutputStream(FLoggerFactory.getLogger("test.facade"), Level.ERROR), true);
        tOut.print("first ");
        tOut.println("line");
        tOut.print("\r\n");
        tOut.println("second");
        assertEquals(2, mCollector.mEvents.size());
        assertEquals("first line", mCollector.mEvents.get(0).getRenderedMessage());
        assertEquals(Level.ERROR, mCollector.mEvents.get(1).getLevel());

        // an appender writing to the stream itself must not loop
        PrintStream tSaved = System.err;
        // The extra appender prints every event to System.err, which now points back into the
        // logging stream; "third" must still add exactly one event, 3 in total, so the stream must
        // drop that re-entrant write.
        System.setErr(tOut);
        try {
            mLog4j.addAppender(new FCollector() {
                protected void append(LoggingEvent pEvent) {
                    System.err.println("echo " + pEvent.getRenderedMessage());
                }
            });
            tOut.println("third");
        }
        finally {
            // System.err is restored first; removeAllAppenders also removes mCollector, which
            // makes the removal in detach a no-op.
            System.setErr(tSaved);
            mLog4j.removeAllAppenders();
        }
        assertEquals(3, mCollector.mEvents.size());
    }
}

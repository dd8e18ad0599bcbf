/*
 * Tests FLoggerController, which sets log4j levels on loggers that FLoggerFactory knows, and
 * covers its error messages, its telnet appender and the compressed layout. Each level test first
 * creates its loggers through the factory, because the controller reports an error for names the
 * factory has not seen. The telnet test reads a live socket, and the layout test calls the name
 * shortening both directly and through a formatted event.
 */
package de.jallefen.logging.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jallefen.logging.FLoggerFactory;
import de.jallefen.logging.FLoggerTest.FCollector;
import de.jallefen.logging.log4j.layout.FAbstractCompressedPatternConverter;
import de.jallefen.logging.log4j.layout.FCompressedPatternLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class FLoggerControllerTest {

    @Test
    public void setsLevelsOfLoggersBelowName() {
        // The loggers are registered through the factory first, since setDebugLevel works on
        // loggers the factory knows.
        FLoggerFactory.getLogger("ctl.one");
        FLoggerFactory.getLogger("ctl.one.two");
        FLoggerFactory.getLogger("ctl.other");
        // The level goes to "ctl.one" and the logger below it; "ctl.other" keeps a null level and
        // so still inherits its level.
        FLoggerController.setDebugLevel("ctl.one", "WARN");
        assertEquals(Level.WARN, LogManager.getLogger("ctl.one").getLevel());
        assertEquals(Level.WARN, LogManager.getLogger("ctl.one.two").getLevel());
        assertEquals(null, LogManager.getLogger("ctl.other").getLevel());
        assertTrue(Arrays.asList(new FLoggerController().getActiveLoggers()).contains("ctl.one.two"));
    }

    @Test
    public void unknownLevelOrLoggerIsLoggedAsError() {
        FCollector tCollector = new FCollector();
        // The controller reports problems on the log4j logger named after its class, which the
        // collector captures here.
        Logger tOwn = Logger.getLogger(FLoggerController.class);
        tOwn.addAppender(tCollector);
        try {
            FLoggerFactory.getLogger("ctl.three");
            // An unknown level name is only reported, and the logger keeps its null level.
            FLoggerController.setDebugLevel("ctl.three", "LOUD");
            assertEquals("requested loglevel [LOUD] doesn't exist!", tCollector.last());
            assertEquals(null, LogManager.getLogger("ctl.three").getLevel());
            // "ctl.none" was never created through the factory, so the controller has no logger by
            // that name.
            FLoggerController.setDebugLevel("ctl.none", "INFO");
            assertEquals("no logger with requested name [ctl.none] exist!", tCollector.last());
        }
        finally {
            tOwn.removeAppender(tCollector);
        }
    }

    @Test
    public void remoteAppenderServesTelnet() throws Exception {
        int tPort;
        // Binding to port 0 lets the system choose a free port, which is released again so the
        // appender can bind it.
        ServerSocket tFree = new ServerSocket(0);
        tPort = tFree.getLocalPort();
        tFree.close();
        FLoggerController tController = new FLoggerController();
        tController.setRemotePort(tPort);
        // Enabling the appender starts listening on the port set just before.
        tController.setRemoteAppenderStatus(true);
        try {
            Socket tSocket = new Socket("127.0.0.1", tPort);
            // The 5 s read timeout makes a silent appender fail the test rather than hang it.
            tSocket.setSoTimeout(5000);
            BufferedReader tIn = new BufferedReader(new InputStreamReader(tSocket.getInputStream()));
            // the appender greets a client once it has taken it
            assertTrue(tIn.readLine().startsWith("TelnetAppender"));
            FLoggerFactory.getLogger("ctl.remote").info("over {}", "telnet");
            String tLine = tIn.readLine();
            // Blank lines can come before the formatted event, so they are skipped.
            while (tLine.isEmpty()) {
                tLine = tIn.readLine();
            }
            // The line must hold the padded level in brackets, a parenthesised part starting
            // "remote:", and end with the rendered message.
            assertTrue("[" + tLine + "]", tLine.contains("[INFO ] (remote:") && tLine.endsWith(") - over telnet"));
            tSocket.close();
        }
        finally {
            // Runs in finally so the listening port is released even if an assertion fails.
            tController.setRemoteAppenderStatus(false);
        }
        assertEquals(false, tController.getRemoteAppenderStatus());
    }

    @Test
    public void compressedLayoutShortensNames() {
        // Package parts shrink to their first letter and the result is cut to 20 characters with
        // "~" marking the cut: "d.j.a.s." (8) plus "FApplicatio" (11) plus "~" makes 20; the
        // 10-character "short.Name" stays unchanged.
        assertEquals("d.j.a.s.FApplicatio~", FAbstractCompressedPatternConverter.simplify("de.jallefen.app.server.FApplicationServer", 20));
        assertEquals("short.Name", FAbstractCompressedPatternConverter.simplify("short.Name", 20));
        FCompressedPatternLayout tLayout = new FCompressedPatternLayout();
        // %c{20} applies the same shortening to the logger name inside the layout.
        tLayout.setConversionPattern("%c{20}|%m");
        Logger tLogger = Logger.getLogger("de.jallefen.app.server.FApplicationServer");
        String tLine = tLayout.format(new LoggingEvent(getClass().getName(), tLogger, Level.INFO, "msg", null));
        // Spaces are stripped so any padding the layout adds does not affect the comparison.
        assertEquals("d.j.a.s.FApplicatio~|msg", tLine.replace(" ", ""));
    }
}

/*
 * Runs History.acquire and History.clear against FGpsLoggerStandIn at the other end of a loopback
 * socket pair, loaded beforehand with five GGA sentences. The acquired log is read back from a
 * temporary file and counted line by line. HistoryNMEAHandler is also checked by itself for the
 * start and end markers of the log. A silent logger is told apart from one that stops partway
 * through.
 */
package de.jallefen.object.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jallefen.io.lineio.LineIOStream;
import de.jallefen.util.FFileUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.FGpsLoggerStandIn;

/** Reading the history of the GPS logger stand-in. */
public class HistoryTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private FGpsLoggerStandIn mLogger;
	private NMEADevice mDevice;
	private Socket mA;
	private Socket mB;

	@Before
	public void connect() throws Exception {
		ServerSocket tServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		mA = new Socket(InetAddress.getLoopbackAddress(), tServer.getLocalPort());
		mB = tServer.accept();
		tServer.close();
		mLogger = new FGpsLoggerStandIn(mB.getInputStream(), mB.getOutputStream());
		for (int i = 0; i < 5; i++) {
			// Five sentences with times 123500 to 123504; formSentence adds the checksum, and trim
			// removes its line end before logging.
			mLogger.log(NMEADevice.formSentence("GPGGA,12350" + i + ",4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,").trim());
		}
		// The log is filled before start, so the first request already finds all five sentences.
		mLogger.start();
		mDevice = new NMEADevice(new LineIOStream(mA.getInputStream(), mA.getOutputStream()));
	}

	@After
	public void close() throws Exception {
		mDevice.close();
		mA.close();
		mB.close();
	}

	private static History.AcquireHandler until(final int pLines) {
		return new History.AcquireHandler() {
			public boolean continueAfter(int n) {
				// continueAfter receives the count n so far and keeps going while n < pLines, so
				// until(2) stops after the second.
				return n < pLines;
			}
		};
	}

	@Test
	public void acquiresAndClearsTheLog() throws Exception {
		File tFile = mFolder.newFile();
		History.acquire(mDevice, tFile, new Date(0), null, until(100));
		List<String> tLines = FFileUtils.readFile(tFile);
		assertEquals(7, tLines.size());
		assertTrue(tLines.get(0).startsWith("$GPLOG,1,5,0*"));
		assertTrue(tLines.get(3).startsWith("$GPGGA,123502,"));
		assertTrue(tLines.get(6).startsWith("$GPLOG,0,5,0*"));

		History.acquire(mDevice, tFile, new Date(0), new Date(), until(2));
		// The file ends with four lines, not four added to the earlier seven, so each acquire
		// rewrites the file.
		assertEquals(4, FFileUtils.readFile(tFile).size());

		History.clear(mDevice);
		long tEnd = System.currentTimeMillis() + 5000L;
		// Clearing is awaited by polling the logger's size for up to 5 s.
		while (mLogger.size() > 0 && System.currentTimeMillis() < tEnd) {
			Thread.sleep(10);
		}
		assertEquals(0, mLogger.size());
	}

	@Test
	public void handlerTellsStartAndEndOfTheLog() {
		HistoryNMEAHandler tHandler = new HistoryNMEAHandler(new History());
		// The second field of GPLOG is 1 at the start of the log and 0 at its end.
		tHandler.useNMEAInput(new NMEAInput(null, new String[] {"GPLOG", "1", "5", "0"}, 0, "$GPLOG,1,5,0"));
		assertTrue(tHandler.started());
		assertFalse(tHandler.finished());
		tHandler.useNMEAInput(new NMEAInput(null, new String[] {"GPLOG", "0", "5", "0"}, 0, "$GPLOG,0,5,0"));
		assertTrue(tHandler.finished());
	}

	@Test
	public void noAnswerAndStoppedDeviceAreToldApart() throws Exception {
		File tFile = mFolder.newFile();
		mLogger.setSilent(true);
		// A logger that never answers lets acquire return without an exception and leaves the file
		// empty.
		History.acquire(mDevice, tFile, new Date(0), null, until(100));
		assertEquals(0, tFile.length());

		mLogger.setSilent(false);
		// A logger that stops after two sentences makes acquire throw HistoryException.
		mLogger.setStopAfter(2);
		try {
			History.acquire(mDevice, tFile, new Date(0), null, until(100));
			fail();
		} catch (HistoryException tExpected) {
		}
	}
}

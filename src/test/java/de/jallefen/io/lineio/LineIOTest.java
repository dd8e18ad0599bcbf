package de.jallefen.io.lineio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Line I/O on streams, and on a pseudo-terminal through the serial driver with the modem stand-in behind it. */
public class LineIOTest {

	/**
	 * Gives each test a fresh directory, which here holds the link socat makes to the
	 * pseudo-terminal.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Synchronized because the handler appends lines while the test thread polls the size and
	 * reads entries, which may happen on different threads.
	 */
	private final List<String> mLines = Collections.synchronizedList(new ArrayList<String>());

	private final LineInputHandler mHandler = new LineInputHandler() {
		public void lineInputReceived(LineInput line) {
			// The stored text keeps its delimiter, so a received line compares as "partial\n" and
			// not "partial".
			mLines.add(line.toString());
		}
	};

	/**
	 * Walks a snapshot of all live threads and counts those whose runtime class is LineIO's nested
	 * OutputThread, matched by binary name so the nested class need not be visible here.
	 */
	private static int outputThreads() {
		int tCount = 0;
		for (Thread tThread : Thread.getAllStackTraces().keySet()) {
			tCount += tThread.getClass().getName().equals(LineIO.class.getName() + "$OutputThread") ? 1 : 0;
		}
		return tCount;
	}

	/**
	 * Polls every 10 ms until at least pCount lines have arrived or 10 s pass; the check is >= so
	 * extra lines never fail it, and the failure message shows what did arrive.
	 */
	private void await(int pCount) throws InterruptedException {
		long tEnd = System.currentTimeMillis() + 10000L;
		while (mLines.size() < pCount && System.currentTimeMillis() < tEnd) {
			Thread.sleep(10);
		}
		assertTrue(mLines.toString(), mLines.size() >= pCount);
	}

	@Test
	public void streamLinesAreJoinedAndSplit() throws Exception {
		// The test writes into tOut, and the LineIOStream reads the same bytes from the connected
		// PipedInputStream; its second argument is passed as null.
		PipedOutputStream tOut = new PipedOutputStream();
		LineIOStream tLineIO = new LineIOStream(new PipedInputStream(tOut), null);
		tLineIO.setHandler(mHandler);
		tOut.write("par".getBytes());
		tOut.flush();
		// The pause gives the reader time to see "par", so the empty list proves an unterminated
		// fragment is held back rather than delivered.
		Thread.sleep(100);
		assertTrue(mLines.isEmpty());
		// Completes "partial" and delivers "second", while "th" has no newline and stays pending.
		tOut.write("tial\nsecond\nth".getBytes());
		tOut.flush();
		await(2);
		assertEquals("partial\n", mLines.get(0));
		assertEquals("second\n", mLines.get(1));
		// Setting the delimiter to null is expected to hand over the pending "th" as a line
		// without any delimiter.
		tLineIO.setDelimiter(null);
		await(3);
		assertEquals("th", mLines.get(2));
		// With ';' as delimiter, "a;b" yields "a;" with the delimiter kept, and "b" stays pending.
		tLineIO.setDelimiter(new byte[] {';'});
		tOut.write("a;b".getBytes());
		tOut.flush();
		await(4);
		assertEquals("a;", mLines.get(3));
		tLineIO.close();
	}

	@Test
	public void serialLineOnPseudoTerminal() throws Exception {
		String tPort = new File(mFolder.getRoot(), "modem").getPath();
		ProcessBuilder tBuilder = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + tPort, "EXEC:java standin.FModemStandIn");
		tBuilder.environment().put("CLASSPATH", System.getProperty("java.class.path"));
		Process tSocat = tBuilder.redirectErrorStream(true).start();
		try {
			long tEnd = System.currentTimeMillis() + 10000L;
			// socat creates the link asynchronously, so the test waits up to 10 s before opening
			// the port.
			while (!new File(tPort).exists() && System.currentTimeMillis() < tEnd) {
				Thread.sleep(50);
			}
			LineIOSerial tSerial = new LineIOSerial(tPort);
			// a refused open leaves no thread behind
			int tThreads = outputThreads();
			try {
				new LineIOSerial(tPort);
				fail();
			} catch (PortOpenFailedException tExpected) {
			}
			// A thread started by the failed open may end a little later, so the count is polled
			// for up to 5 s before it must match.
			tEnd = System.currentTimeMillis() + 5000L;
			while (outputThreads() > tThreads && System.currentTimeMillis() < tEnd) {
				Thread.sleep(10);
			}
			assertEquals(tThreads, outputThreads());

			// the stand-in answers once its JVM has started
			tSerial.setHandler(mHandler);
			tSerial.print("AT\r");
			await(2);
			mLines.clear();
			// The port is deliberately set to 9600, and findModemBaudRate is expected to detect
			// 115200 anyway.
			tSerial.setSerialPortParams(9600, LineIOSerial.DATABITS_8, LineIOSerial.STOPBITS_1, LineIOSerial.PARITY_NONE);
			assertEquals(115200, tSerial.findModemBaudRate());

			tSerial.print("AT+CGMI\r");
			// Four lines are expected: the echo with "\r\r\n", the manufacturer line, an unchecked
			// line at index 2, and the final OK at index 3.
			await(4);
			assertEquals("AT+CGMI\r\r\n", mLines.get(0));
			assertEquals("SIEMENS\r\n", mLines.get(1));
			assertEquals("OK\r\n", mLines.get(3));

			tSerial.suspend();
			assertTrue(tSerial.suspended());
			tSerial.resume();
			// After suspend and resume the port still runs at the 115200 found by the baud search.
			assertEquals(115200, tSerial.getBaudRate());
			// Sent as raw bytes rather than through print; the replies follow the four earlier
			// lines, so the echo lands at index 4 and the signal line at index 5.
			tSerial.write("AT+CSQ\r".getBytes());
			await(8);
			assertEquals("+CSQ: 20,99\r\n", mLines.get(5));
			tSerial.close();
		} finally {
			// Runs in finally so a failed assertion does not leave the socat process and its
			// pseudo-terminal behind.
			tSocat.destroy();
		}
	}
}

/*
 * Drives GSMModem over a loopback TCP socket pair whose other end is served by FModemStandIn, so
 * every command and answer passes through real streams. Each test gets a fresh pair from open and
 * releases it in close. Events that the modem reports on its own thread are recorded as strings in
 * mEvents and waited for with awaitEvent. The tests cover identification, SIM and PIN handling,
 * radio status, SMS sending, storing and reading, the phonebook, rings and call events, voice and
 * data calls, and the static number and PDU helpers, plus two checks that close and a failed open
 * leave no thread waiting.
 */
package de.jallefen.object.modem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jallefen.io.lineio.LineIO;
import de.jallefen.io.lineio.LineIOStream;
import de.jallefen.io.lineio.LineInput;
import de.jallefen.io.lineio.LineInputHandler;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.FModemStandIn;

/** The GSM modem driver against the modem stand-in, connected over a loopback socket pair. */
public class GSMModemTest {

	private Socket mModemSide;
	private Socket mHostSide;
	private FModemStandIn mStandIn;
	private GSMModem mModem;
	/**
	 * Synchronized because the handler adds to it from the modem's event thread while the test
	 * thread reads it.
	 */
	private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void open() throws Exception {
		open("SIEMENS");
	}

	private void open(String pManufacturer) throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// connection; the server socket is closed once that connection is accepted.
		ServerSocket tServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		mHostSide = new Socket(InetAddress.getLoopbackAddress(), tServer.getLocalPort());
		mModemSide = tServer.accept();
		tServer.close();
		mStandIn = new FModemStandIn(mModemSide.getInputStream(), mModemSide.getOutputStream());
		mStandIn.setManufacturer(pManufacturer);
		mStandIn.start();
		mModem = new GSMModem(new LineIOStream(mHostSide.getInputStream(), mHostSide.getOutputStream()));
		// Each callback turns its arguments into a string, so a test can wait for an exact event
		// such as "sms 3".
		mModem.setHandler(new GSMModemAdapter() {
			public void SMSReceived(int index) { mEvents.add("sms " + index); }
			public void voiceRing(String number) { mEvents.add("voice ring " + number); }
			public void dataRing(String number) { mEvents.add("data ring " + number); }
			public void voiceRingEnded() { mEvents.add("voice ring ended"); }
			public void voiceCallEnded() { mEvents.add("voice call ended"); }
			public void dataCallEnded() { mEvents.add("data call ended"); }
			public void networkRegistrationChanged(int stat) { mEvents.add("registration " + stat); }
		});
	}

	@After
	public void close() throws Exception {
		mModem.close();
		mHostSide.close();
		mModemSide.close();
	}

	private void awaitEvent(String pEvent) throws InterruptedException {
		// Polls every 20 ms for up to 5 s; on failure the message lists every event recorded so
		// far.
		long tEnd = System.currentTimeMillis() + 5000L;
		while (!mEvents.contains(pEvent) && System.currentTimeMillis() < tEnd) {
			Thread.sleep(20);
		}
		assertTrue(mEvents.toString(), mEvents.contains(pEvent));
	}

	@Test
	public void opensAndIdentifiesTheModem() {
		assertEquals(0, mModem.getModemType());
		assertEquals("Siemens", mModem.getModemName());
	}

	@Test
	public void silentModemTimesOutAndLeavesNoThread() throws Exception {
		// The piped input is never connected to an output, so no answer ever arrives and the
		// constructor must end with GSMTimeoutException.
		LineIOStream tLineIO = new LineIOStream(new PipedInputStream(), new ByteArrayOutputStream());
		try {
			new GSMModem(tLineIO);
			fail();
		} catch (GSMTimeoutException tExpected) {
		} finally {
			tLineIO.close();
		}
		boolean tLeft = true;
		// The URC thread may stop after the constructor has thrown, so the check is retried every
		// 10 ms for up to 5 s before a leftover thread counts as a failure.
		for (long tEnd = System.currentTimeMillis() + 5000L; tLeft && System.currentTimeMillis() < tEnd; Thread.sleep(10)) {
			tLeft = false;
			for (Thread tThread : Thread.getAllStackTraces().keySet()) {
				// A thread counts as left over only if it is a live GSMModem$ThreadURCs parked in
				// WAITING and is not the thread of the modem opened by @Before, which is still in
				// use.
				tLeft |= tThread.getClass().getName().endsWith("GSMModem$ThreadURCs") && tThread.isAlive()
					&& tThread.getState() == Thread.State.WAITING && !isOpenModemThread(tThread);
			}
		}
		assertFalse(tLeft);
	}

	@Test
	public void closeEndsTheCommandsQueuedBehindTheRunningOne() throws Exception {
		// the stand-in answers no more: the running command waits for its time-out
		mModemSide.shutdownOutput();
		final List<Object> tResults = Collections.synchronizedList(new ArrayList<Object>());
		Thread[] tCallers = new Thread[2];
		for (int i = 0; i < tCallers.length; i++) {
			// Each caller runs getSignalLevel and records either the level or the GSMException it
			// gets.
			tCallers[i] = new Thread() {
				public void run() {
					try {
						tResults.add(mModem.getSignalLevel());
					} catch (GSMException tException) {
						tResults.add(tException);
					}
				}
			};
			// Daemon threads, so a caller that never returns cannot keep the JVM running.
			tCallers[i].setDaemon(true);
			tCallers[i].start();
			// The next caller starts only after this one has reached its state: the first waits
			// with a time-out (TIMED_WAITING) while its command runs, and the second waits without
			// one (WAITING) because it is queued behind the first.
			for (long tEnd = System.currentTimeMillis() + 5000L; System.currentTimeMillis() < tEnd
				&& tCallers[i].getState() != (i == 0 ? Thread.State.TIMED_WAITING : Thread.State.WAITING); Thread.sleep(5)) {
			}
		}
		mModem.close();
		// The queued caller must return within 5 s of close instead of hanging, and the first
		// result recorded must be a GSMException rather than a signal level.
		tCallers[1].join(5000L);
		assertFalse(tCallers[1].isAlive());
		assertTrue(tResults.toString(), tResults.get(0) instanceof GSMException);
	}

	/** @return true for the URC thread of the modem that the test opened and has not closed yet */
	private boolean isOpenModemThread(Thread pThread) throws Exception {
		// threadURCs is private, so reflection is used to read which thread belongs to mModem.
		java.lang.reflect.Field tField = GSMModem.class.getDeclaredField("threadURCs");
		tField.setAccessible(true);
		return tField.get(mModem) == pThread;
	}

	@Test
	public void simStates() throws Exception {
		assertEquals(GSMModem.SIM_OK, mModem.sim());
		mStandIn.setSim(true, true);
		// After setSim(true, true) the modem must report that a PIN is needed.
		assertEquals(GSMModem.SIM_PIN, mModem.sim());
		try {
			mModem.sim("0000");
			fail();
		} catch (GSMException tExpected) {
			// A wrong PIN comes back as a GSMException whose message is the modem's error line,
			// unchanged.
			assertEquals("+CME ERROR: 16", tExpected.getMessage());
		}
		assertEquals(GSMModem.SIM_OK, mModem.sim("1234"));
		mStandIn.setSim(false, false);
		assertEquals(GSMModem.SIM_ABSENT, mModem.sim());
	}

	@Test
	public void simOfModemThatWaitsForOk() throws Exception {
		close();
		open("Quectel");
		assertEquals(11, mModem.getModemType());
		assertEquals("Quectel", mModem.getModemName());
		// For modem type 11 the SIM check must still report SIM_OK.
		assertEquals(GSMModem.SIM_OK, mModem.sim());
	}

	@Test
	public void radio() throws Exception {
		assertEquals(-73, mModem.getSignalLevel());
		assertEquals(GSMModem.NETWORK_REGISTERED, mModem.getNetworkStatus());
		assertEquals("Stand-in GSM", mModem.getOperatorName());
	}

	@Test
	public void sendsAndStoresMessages() throws Exception {
		mModem.sendSMSMessage("+4917012345", "Hello {you}");
		SMSMessage tSent = PDU.interpret(PDU.hexToBytes(mStandIn.getSent().get(0)), false);
		assertEquals("+4917012345", tSent.getNumber());
		assertEquals("Hello {you}", tSent.getMessage());

		int tIndex = mModem.storeSMSMessage(GSMModem.SMS_UNSENT, "0301234", "later");
		mModem.sendSMSMessage(tIndex);
		assertEquals("later", PDU.interpret(PDU.hexToBytes(mStandIn.getSent().get(1)), false).getMessage());
		// Sending from storage leaves the stored status at SMS_UNSENT.
		assertEquals(GSMModem.SMS_UNSENT, mModem.getSMSMessage(tIndex).getStatus());
		try {
			mModem.sendSMSMessage(77);
			fail();
		} catch (GSMException tExpected) {
			assertEquals("+CMS ERROR: 321", tExpected.getMessage());
		}
	}

	@Test
	public void readsReceivedMessages() throws Exception {
		int tSeven = mStandIn.receiveSMS(PDU.bytesToHex(PDU.compose("+491701", "Grüße € [1]", true)));
		// 8 bit data with a time stamp 2026-12-11 08:30:15 GMT+1
		int tEight = mStandIn.receiveSMS("00040B919471104523F10004" + "6221118003514004" + "41424344");
		// UCS2 "Ωmega"
		int tUcs2 = mStandIn.receiveSMS("000403A1F0F10008" + "62211180035140" + "0A03A9006D006500670061");
		// The list is counted only after the event for the last stored index has arrived.
		awaitEvent("sms " + tUcs2);
		assertEquals(3, mModem.getSMSList().length);

		SMSMessage tMessage = mModem.getSMSMessage(tSeven);
		assertEquals("Grüße € [1]", tMessage.getMessage());
		assertEquals("+491701", tMessage.getNumber());
		SMSMessage tData = mModem.getSMSMessage(tEight);
		assertEquals("ABCD", tData.getMessage());
		assertEquals("+49170154321", tData.getNumber());
		Calendar tTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		tTime.setTime(tData.getTime());
		// The time stamp's 08:30 at GMT+1 is 07:30 GMT, and its seconds carry no milliseconds.
		assertEquals(7, tTime.get(Calendar.HOUR_OF_DAY));
		assertEquals(2026, tTime.get(Calendar.YEAR));
		assertEquals(0, tTime.get(Calendar.MILLISECOND));
		assertEquals("Ωmega", mModem.getSMSMessage(tUcs2).getMessage());

		// After the three reads above, every message is listed as read and none as unread.
		assertEquals(0, mModem.getSMSList(GSMModem.SMS_UNREAD).length);
		assertEquals(3, mModem.getSMSList(GSMModem.SMS_READ).length);
		assertEquals(0, mModem.getSMSList(GSMModem.SMS_NONE).length);
		// Erasing one message leaves the other two listed.
		mModem.eraseSMSMessage(tEight);
		assertEquals(2, mModem.getSMSList().length);
	}

	@Test
	public void serviceCentre() throws Exception {
		assertEquals("+491710760000", mModem.getSMSServiceCenter());
		// The new centre number must read back exactly as it was set.
		mModem.setSMSServiceCenter("+491720000000");
		assertEquals("+491720000000", mModem.getSMSServiceCenter());
	}

	@Test
	public void phonebook() throws Exception {
		assertEquals(1, mModem.getPhonebookMinimumIndex());
		assertEquals(100, mModem.getPhonebookMaximumIndex());
		assertEquals(20, mModem.getPhonebookNumberLength());
		assertEquals(14, mModem.getPhonebookTextLength());
		// The umlaut and the braces check that text is stored and read back unchanged.
		mModem.writePhonebookEntry(5, "+4930123", "Müller {1}");
		mModem.writePhonebookEntry(7, "0815", "Bob");
		PhonebookEntry tEntry = mModem.getPhonebookEntry(5);
		assertEquals("+4930123", tEntry.getNumber());
		assertEquals("Müller {1}", tEntry.getText());
		// Only entries 5 and 7 are written, so the range 1 to 10 lists 2 of them.
		assertEquals(2, mModem.getPhonebookList(1, 10).length);
		mModem.erasePhonebookEntry(5);
		// An erased entry reads back as null, not as an empty entry.
		assertNull(mModem.getPhonebookEntry(5));
		try {
			mModem.writePhonebookEntry(500, "1", "x");
			fail();
		} catch (GSMException tExpected) {
		}
	}

	@Test
	public void events() throws Exception {
		mStandIn.setRegistration(5);
		awaitEvent("registration 5");
		mStandIn.ring("+4930555", false);
		awaitEvent("voice ring +4930555");
		assertEquals(GSMModem.CALL_RING_VOICE, mModem.getCallStatus());
		mStandIn.stopRing();
		awaitEvent("voice ring ended");
		mStandIn.ring("+4930666", true);
		awaitEvent("data ring +4930666");
		mStandIn.stopRing();

		// voiceCall returns true once the call connects, so the remote hang-up that follows ends a
		// connected call.
		assertTrue(mModem.voiceCall("123"));
		mStandIn.remoteHangUp();
		awaitEvent("voice call ended");
		assertEquals(GSMModem.CALL_READY, mModem.getCallStatus());

		LineIO tData = mModem.dataCall("777");
		mStandIn.remoteHangUp();
		awaitEvent("data call ended");
		assertEquals(GSMModem.CALL_READY, mModem.getCallStatus());
		// The line I/O of the data call is closed on its own, apart from the modem.
		tData.close();
	}

	@Test
	public void calls() throws Exception {
		assertTrue(mModem.voiceCall("0301234"));
		assertEquals(GSMModem.CALL_VOICE_CONNECT, mModem.getCallStatus());
		mModem.sendDTMF("12#");
		// One DTMF tone per character: 1, 2 and #.
		assertEquals(3, mStandIn.getDtmf().size());
		mModem.hangUp();
		assertEquals(GSMModem.CALL_READY, mModem.getCallStatus());
		try {
			// With no call connected, DTMF is refused with a GSMException.
			mModem.sendDTMF("1");
			fail();
		} catch (GSMException tExpected) {
		}

		mStandIn.setNumber("555", "BUSY");
		// A number set to BUSY makes voiceCall return false and leaves the status at CALL_READY.
		assertFalse(mModem.voiceCall("555"));
		assertEquals(GSMModem.CALL_READY, mModem.getCallStatus());

		// a pending dial is cancelled
		mStandIn.setNumber("999", "HOLD");
		// Starts as true, so the assertion passes only if voiceCall really returned false; an
		// exception leaves it true and the test fails.
		final AtomicBoolean tConnected = new AtomicBoolean(true);
		Thread tDialer = new Thread() {
			public void run() {
				try {
					tConnected.set(mModem.voiceCall("999"));
				} catch (GSMException tException) {
					tException.printStackTrace();
				}
			}
		};
		tDialer.start();
		long tEnd = System.currentTimeMillis() + 5000L;
		// voiceCall blocks on the HOLD number in the dialer thread, so the test waits until the
		// modem reports dialing before it cancels.
		while (mModem.getCallStatus() != GSMModem.CALL_DIAL_VOICE && System.currentTimeMillis() < tEnd) {
			Thread.sleep(10);
		}
		assertEquals(GSMModem.CALL_DIAL_VOICE, mModem.getCallStatus());
		mModem.cancelDial();
		tDialer.join(5000);
		assertFalse(tConnected.get());

		// a data call gives a line I/O to the other side
		LineIO tData = mModem.dataCall("777");
		assertNotNull(tData);
		assertEquals(GSMModem.CALL_DATA_CONNECT, mModem.getCallStatus());
		final List<String> tLines = Collections.synchronizedList(new ArrayList<String>());
		tData.setHandler(new LineInputHandler() {
			public void lineInputReceived(LineInput line) {
				tLines.add(line.toString());
			}
		});
		tData.print("ping\n");
		tEnd = System.currentTimeMillis() + 5000L;
		while (tLines.isEmpty() && System.currentTimeMillis() < tEnd) {
			Thread.sleep(20);
		}
		assertEquals("ping\n", tLines.get(0));
		// The loop waits up to 5 s for an OK line but asserts nothing, so a missing OK only costs
		// time.
		tData.print("+++");
		tEnd = System.currentTimeMillis() + 5000L;
		while (!tLines.contains("OK\r\n") && System.currentTimeMillis() < tEnd) {
			Thread.sleep(20);
		}
		tData.close();
		mModem.hangUp();

		mStandIn.ring("+4930777", false);
		awaitEvent("voice ring +4930777");
		// Answering a voice ring returns null instead of a line I/O, and the status becomes
		// CALL_VOICE_CONNECT.
		assertNull(mModem.answerCall());
		assertEquals(GSMModem.CALL_VOICE_CONNECT, mModem.getCallStatus());
		mModem.hangUp();
	}

	@Test
	public void numbersAndCharacters() {
		assertEquals(GSMModem.NUMBER_EXACT_MATCH, GSMModem.compareNumbers("0301234", "0301234"));
		// The shorter number matches the end of the longer international one, and the result names
		// which argument was the shorter.
		assertEquals(GSMModem.NUMBER_FIRST_MATCH, GSMModem.compareNumbers("301234567", "+49301234567"));
		assertEquals(GSMModem.NUMBER_SECOND_MATCH, GSMModem.compareNumbers("+49301234567", "301234567"));
		// "1234" is also the end of "+491234", yet here the result is no match.
		assertEquals(GSMModem.NUMBER_NO_MATCH, GSMModem.compareNumbers("1234", "+491234"));
		assertTrue(GSMModem.isValidNumber("+49*30#1"));
		// A plus sign is accepted only at the start, while * and # may follow it.
		assertFalse(GSMModem.isValidNumber("49+30"));
		assertFalse(GSMModem.isValidNumber(""));
		assertEquals("UNSENT", GSMModem.SMSStatus(GSMModem.SMS_UNSENT));
		assertEquals("UNKNOWN", GSMModem.SMSStatus(9));

		// compose followed by interpret must give back the number and the bracketed text
		// unchanged.
		SMSMessage tMessage = PDU.interpret(PDU.compose("+12345", "[Hi]", false), false);
		assertEquals("+12345", tMessage.getNumber());
		assertEquals("[Hi]", tMessage.getMessage());
		assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, PDU.hexToBytes("0AFF"));
	}
}

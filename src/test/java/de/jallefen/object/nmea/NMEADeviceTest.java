/*
 * Feeds raw NMEA lines into an NMEADevice wired to one manager per sentence type, then checks the
 * typed sentences the managers produce. It also checks how checksums decide which lines are taken
 * and how the static field parsers of GPS handle empty and odd input. Every manager hands its
 * result to a single FCollector, which keeps the results in the order they arrive. Lines that no
 * manager takes reach the same collector, which is added as the last handler.
 */
package de.jallefen.object.nmea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import de.jallefen.io.lineio.LineIOStream;

import org.junit.Test;

/** Live decoding: lines through NMEADevice to the sentence managers. */
public class NMEADeviceTest {

	static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
	static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A";

	/** Collects what every manager hands on. */
	static class FCollector implements GPGGAHandler, GPGLLHandler, GPGSAHandler, GPGSVHandler, GPRMCHandler,
		GPVTGHandler, GPIOPHandler, GPGSMModemHandler, GPGSMSMSHandler, GPGSMCallHandler, NMEAInputHandler {
		/**
		 * Every typed sentence in the order received; last() reads the newest.
		 */
		final List<NMEASentence> mSentences = new ArrayList<NMEASentence>();
		/**
		 * The first field and checksum status of each line that no manager took.
		 */
		final List<String> mOthers = new ArrayList<String>();

		public void receivedGPGGA(GPGGASentence s) { mSentences.add(s); }
		public void receivedGPGLL(GPGLLSentence s) { mSentences.add(s); }
		public void receivedGPGSA(GPGSASentence s) { mSentences.add(s); }
		public void receivedGPGSV(GPGSVSentence s) { mSentences.add(s); }
		public void receivedGPRMC(GPRMCSentence s) { mSentences.add(s); }
		public void receivedGPVTG(GPVTGSentence s) { mSentences.add(s); }
		public void receivedGPIOP(GPIOPSentence s) { mSentences.add(s); }
		public void receivedGPGSMModem(GPGSMModemSentence s) { mSentences.add(s); }
		public void receivedGPGSMSMS(GPGSMSMSSentence s) { mSentences.add(s); }
		public void receivedGPGSMCall(GPGSMCallSentence s) { mSentences.add(s); }
		public boolean useNMEAInput(NMEAInput s) {
			mOthers.add(s.getSentence()[0] + "/" + s.getChecksumStatus());
			// Returning true marks the line as used.
			return true;
		}

		/**
		 * The unchecked cast lets a test assign the newest sentence to the type it expects; if the
		 * type is wrong, a ClassCastException is thrown at the assignment.
		 */
		@SuppressWarnings("unchecked")
		<T> T last() {
			return (T) mSentences.get(mSentences.size() - 1);
		}
	}

	static NMEADevice device(FCollector pCollector) {
		NMEADevice tDevice = new NMEADevice();
		GPGGAManager tGGA = new GPGGAManager();
		tGGA.setHandler(pCollector);
		GPGLLManager tGLL = new GPGLLManager();
		tGLL.setHandler(pCollector);
		GPGSAManager tGSA = new GPGSAManager();
		tGSA.setHandler(pCollector);
		GPGSVManager tGSV = new GPGSVManager();
		tGSV.setHandler(pCollector);
		GPRMCManager tRMC = new GPRMCManager();
		tRMC.setHandler(pCollector);
		GPVTGManager tVTG = new GPVTGManager();
		tVTG.setHandler(pCollector);
		GPIOPManager tIOP = new GPIOPManager();
		tIOP.setHandler(pCollector);
		GPGSMManager tGSM = new GPGSMManager();
		tGSM.setModemHandler(pCollector);
		tGSM.setSMSHandler(pCollector);
		tGSM.setCallHandler(pCollector);
		for (NMEAInputHandler tManager : new NMEAInputHandler[] {tGGA, tGLL, tGSA, tGSV, tRMC, tVTG, tIOP, tGSM}) {
			tDevice.addHandler(tManager);
		}
		// Added last, so it receives only the lines the managers leave; decodesEverySentence
		// relies on this when it expects mOthers to stay empty.
		tDevice.addHandlerLast(pCollector);
		return tDevice;
	}

	static void feed(NMEADevice pDevice, String pLine) throws Exception {
		// The CRLF ends the line, and ISO-8859-1 keeps each character, such as ü, in one byte,
		// matching the checksums computed below.
		pDevice.handleInput((pLine + "\r\n").getBytes("ISO-8859-1"));
	}

	@Test
	public void decodesEverySentence() throws Exception {
		FCollector tCollector = new FCollector();
		NMEADevice tDevice = device(tCollector);

		feed(tDevice, GGA);
		GPGGASentence tGGA = tCollector.last();
		assertEquals(48.1173, tGGA.getLatitude(), 1e-9);
		assertEquals(11.516666, tGGA.getLongitude(), 1e-6);
		assertEquals(545.4, tGGA.getAltitude(), 0.0);
		assertEquals(8, tGGA.getSatellitesInUseCount());

		feed(tDevice, RMC);
		GPRMCSentence tRMC = tCollector.last();
		Calendar tDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		tDate.setTime(tRMC.getDate());
		assertEquals(1994, tDate.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, tDate.get(Calendar.MONTH));
		// Date and time are combined: 230394 and 123519 give 1994-03-23 12:35:19 GMT.
		assertEquals(12, tDate.get(Calendar.HOUR_OF_DAY));
		assertEquals(22.4, tRMC.getSpeed(), 0.0);
		assertEquals(84.4, tRMC.getHeading(), 0.0);
		// The W after 003.1 makes the magnetic variation negative.
		assertEquals(-3.1, tRMC.getMagneticVariation(), 0.0);
		assertTrue(tRMC.getValid());
		// NMEA 2.3 with mode field
		feed(tDevice, NMEADevice.formSentence("GPRMC,123520,V,4807.038,S,01131.000,W,0.0,0.0,010126,,,N"));
		GPRMCSentence tRMC23 = tCollector.last();
		assertEquals(-48.1173, tRMC23.getLatitude(), 1e-9);
		// V marks the fix as invalid, the extra mode field N must not shift the other fields, and
		// S negates the latitude.
		assertEquals(false, tRMC23.getValid());

		feed(tDevice, NMEADevice.formSentence("GPVTG,054.7,T,034.4,M,005.5,N,010.2,K"));
		GPVTGSentence tVTG = tCollector.last();
		assertEquals(34.4, tVTG.getCourseMagnetic(), 0.0);
		assertEquals(10.2, tVTG.getSpeedKph(), 0.0);
		// The same VTG with the mode field A appended must still parse.
		feed(tDevice, NMEADevice.formSentence("GPVTG,054.7,T,034.4,M,005.5,N,010.2,K,A"));
		assertEquals(5.5, ((GPVTGSentence) tCollector.last()).getSpeedKnots(), 0.0);

		feed(tDevice, NMEADevice.formSentence("GPGLL,4916.45,N,12311.12,W,225444,A"));
		// 12311.12 W is -(123 + 11.12/60) = -123.1853333.
		assertEquals(-123.1853333, ((GPGLLSentence) tCollector.last()).getLongitude(), 1e-6);
		feed(tDevice, NMEADevice.formSentence("GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1"));
		// Only 04 and 05 come back: the list ends at the first empty slot, so 09, 12 and 24 are
		// not counted.
		assertArrayEquals(new int[] {4, 5}, ((GPGSASentence) tCollector.last()).getSatellitesInUse());
		feed(tDevice, NMEADevice.formSentence("GPGSA,A,,,,,,,,,,,,,,,,"));
		// A sentence whose fields are all empty gives fix 0 instead of an error.
		assertEquals(0, ((GPGSASentence) tCollector.last()).getFix());

		feed(tDevice, NMEADevice.formSentence("GPIOP,10000001,01,1.5,2.5,12.6"));
		GPIOPSentence tIOP = tCollector.last();
		// The eight binary digits 10000001 become the byte 0x81.
		assertEquals((byte) 0x81, tIOP.getInputs());
		assertEquals(12.6, tIOP.getBatteryVoltage(), 0.0);

		feed(tDevice, NMEADevice.formSentence("GPGSM,1,+491701,Anna,Grüße, bis bald"));
		GPGSMSMSSentence tSMS = tCollector.last();
		assertEquals("+491701", tSMS.getFrom());
		// Commas after the fourth field stay in the message text.
		assertEquals("Grüße, bis bald", tSMS.getMessage());
		feed(tDevice, NMEADevice.formSentence("GPGSM,2,D,+491702,Bob"));
		assertEquals(true, ((GPGSMCallSentence) tCollector.last()).getData());
		feed(tDevice, NMEADevice.formSentence("GPGSM,0,1,1,\"Op\",20,0A1B,2C3D"));
		assertEquals(-73, ((GPGSMModemSentence) tCollector.last()).getField());

		// no satellite in view still reaches the handler
		feed(tDevice, NMEADevice.formSentence("GPGSV,1,1,00"));
		assertEquals(0, ((GPGSVSentence) tCollector.last()).getSatellites().length);
		// 13 sentences, one for each line fed above.
		assertEquals(13, tCollector.mSentences.size());
		assertTrue(tCollector.mOthers.isEmpty());
	}

	@Test
	public void checksumsDecideWhatIsTaken() throws Exception {
		FCollector tCollector = new FCollector();
		NMEADevice tDevice = device(tCollector);
		// A wrong checksum and a missing one both keep GGA away from every manager and from the
		// collector.
		feed(tDevice, GGA.replace("*47", "*48"));
		feed(tDevice, GGA.substring(0, GGA.indexOf('*')));
		assertTrue(tCollector.mSentences.isEmpty());
		feed(tDevice, "$PSRF999,x*00");
		feed(tDevice, "$PSRF999,x");
		feed(tDevice, "garbage without dollar");
		// The unknown PSRF999 lines reach the collector with status 2 for a wrong checksum and 1
		// for none; the line without $ is recorded nowhere.
		assertEquals("[PSRF999/2, PSRF999/1]", tCollector.mOthers.toString());

		assertEquals("47", NMEADevice.checksum("GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,"));
		assertEquals("82", NMEADevice.checksum("GPGSM,1,x,y,ü"));
		// The checksum XORs the characters between $ and *: 0x41 ^ 0x2C ^ 0x42 = 0x2F.
		assertEquals("$A,B*2F\r\n", NMEADevice.formSentence(new String[] {"A", "B"}, true));
		assertEquals("$A,B\r\n", NMEADevice.formSentence(new String[] {"A", "B"}, false));

		ByteArrayOutputStream tOut = new ByteArrayOutputStream();
		// The input is null because this device only sends.
		NMEADevice tSender = new NMEADevice(new LineIOStream(null, tOut));
		tSender.send(new String[] {"PSRF108", "LOG=CLR"}, true);
		// send must write exactly what formSentence produces for the joined fields.
		assertEquals(NMEADevice.formSentence("PSRF108,LOG=CLR"), tOut.toString("ISO-8859-1"));
		tSender.close();
	}

	@Test
	public void fieldParsersNeverThrow() {
		// The field parsers return 0 for empty or non-numeric text, and "1 " is read as 1 despite
		// the space.
		assertEquals(1, GPS.parseInt("1 "));
		assertEquals(0, GPS.parseInt(""));
		assertEquals(0.0, GPS.parseDouble("x"), 0.0);
		assertEquals(0.0, GPS.parseLatitude(""), 0.0);
		assertNull(GPS.getDate("", null));
		// A four-digit time is rejected and gives null even when a date is given.
		assertNull(GPS.getDate("1200", "010203"));
		Date tTime = GPS.getDate("235959.250", null);
		// 23:59:59.250 with no date is counted in milliseconds from 1970-01-01: 86399 s + 250 ms.
		assertEquals(86399250L, tTime.getTime());
		Calendar tDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		tDate.setTime(GPS.getDate("000000", "311269"));
		// Two-digit years of 69 and below fall in the 2000s, and 70 and above in the 1900s.
		assertEquals(2069, tDate.get(Calendar.YEAR));
		tDate.setTime(GPS.getDate("000000", "010170"));
		assertEquals(1970, tDate.get(Calendar.YEAR));
	}
}

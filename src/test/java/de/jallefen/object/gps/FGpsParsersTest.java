/*
 * Checks the sentence body parsers in object.gps and the helpers of FGpsUtil and DegreesFormat
 * against fixed NMEA data, asserting each field as a parsed number, text or time. The first test
 * builds parser objects from comma lists that have no leading talker name or checksum. The second
 * works on whole sentences, on coordinate text formats and on conversions between coordinate
 * systems.
 */
package de.jallefen.object.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.jallefen.object.nmea.DegreesFormat;
import de.jallefen.util.FGpsUtil;

import org.junit.Test;

/** The sentence body parsers of object.gps, and the GPS utilities. */
public class FGpsParsersTest {

	/**
	 * The longitude field ends in W, so every longitude parsed from this body is expected to be
	 * negative.
	 */
	private static final String RMC = "123519,A,4807.038,N,01131.000,W,022.4,084.4,230394,003.1,W";

	@Test
	public void parsesSentenceBodies() {
		FGpsGprmc tRmc = new FGpsGprmc(RMC);
		// 764426119000 ms is 1994-03-23 12:35:19 UTC, which is 8847 days after 1970-01-01 plus
		// 45319 seconds into the day.
		assertEquals(764426119000L, tRmc.mTimestamp);
		assertEquals("1994-03-23", tRmc.mDateFormatted);
		// 01131.000 is 11° 31′, so 11 + 31/60 = 11.516666, negated by the W.
		assertEquals(-11.516666, tRmc.mLongDeg, 1e-6);
		// The expected 41 matches 22.4 knots in km/h with the fraction dropped (22.4 × 1.852 ≈
		// 41.5).
		assertEquals("41", tRmc.mSpeed);
		// parsed again without a date: no time stamp of the last fix
		FGpsGprmc.parse(tRmc, RMC.replace("230394", ""));
		// Parsing the same object again with an empty date field resets the time stamp to 0 rather
		// than keeping the one from the first parse.
		assertEquals(0L, tRmc.mTimestamp);

		FGprmcWrapper tWrapper = new FGprmcWrapper(RMC);
		assertTrue(tWrapper.isValid());
		// 4807.038 is 48° 7.038′, and 7.038 / 60 = 0.1173.
		assertEquals(48.1173, tWrapper.latitudeAsDegree(), 1e-9);
		assertEquals(-11.516666, tWrapper.longitudeAsDegree(), 1e-6);

		FGpsGpgga tGga = new FGpsGpgga("123519,4807.038,S,01131.000,E,1,08,0.9,545.4,M,46.9,M,,");
		assertEquals(-48.1173, tGga.mLatitude, 1e-9);
		assertEquals(8, tGga.mSatellitesInUseCount);
		// With no date, the GGA time is counted in milliseconds into the day: 12·3600 + 35·60 + 19
		// = 45319 s.
		assertEquals(45319000L, tGga.mTime.getTime());

		FGpsGpgsa tGsa = new FGpsGpgsa("A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1");
		assertEquals("3D", tGsa.mFixType);
		FGpsGpgsv tGsv = new FGpsGpgsv("2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45");
		assertEquals(8, tGsv.mSatsInView);
		// Each satellite block has four fields after the three header fields, so index 2 is the
		// third block, whose ID is 12.
		assertEquals(12, tGsv.mSatID[2]);

		// The trailing space in "1 " must not stop the input ID from parsing.
		FGpsGpgsm tSms = new FGpsGpgsm("1 ,+491701,Anna,Hallo");
		assertEquals(1, tSms.mInputId);
		assertEquals("+491701", tSms.mSmsNumber);
		// Text after the fourth field keeps its commas, so the message is not cut at the first
		// comma.
		assertEquals("Hallo, bis bald", new FGpsGpgsm("1 ,+491701,Anna,Hallo, bis bald").mSmsText);
	}

	@Test
	public void utilities() {
		assertTrue(FGpsUtil.check_sum("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47"));
		assertTrue(FGpsUtil.check_sum("$GPGSM,1,+491701,J\u00f6rg,Gr\u00fc\u00dfe aus K\u00f6ln*5C"));
		assertEquals("GPGGA,1", FGpsUtil.extract_gps_data("GPGGA,1*00"));
		// Without a '*' there is no checksum to compare, so the check fails.
		assertFalse(FGpsUtil.check_sum("$GPGGA,1"));
		assertEquals("GPGGA,1", FGpsUtil.extract_gps_data("$GPGGA,1*00"));
		// The text is encoded as ISO-8859-1, so ü counts as a single byte in the checksum.
		assertEquals("82", FGpsUtil.calculate_check_sum("GPGSM,1,x,y,\u00fc".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)));
		assertEquals(-48.1173, FGpsUtil.nmeaToDegree("4807.038", "S"), 1e-9);
		// 0.1173 × 60 = 7.038, written as ddmm.mmmm with four decimals.
		assertEquals("4807.0380", FGpsUtil.formatLatitude(48.1173));
		assertEquals("-01131.0000", FGpsUtil.formatLongitude(-11.516666666666667));
		assertEquals("48.117300", FGpsUtil.formatLatitude(48.1173, FGpsUtil.COORD_DECIMAL));
		assertEquals(48.1173, FGpsUtil.convertGprmcToDegree(4807.038), 1e-9);
		assertEquals(4807.038, FGpsUtil.convertDegreeToGprmc(48.1173), 1e-9);
		double[] tEcef = FGpsUtil.llaToEcef(new double[] {48.1173, 11.516666, 545.4});
		double[] tLla = FGpsUtil.ecefToLla(tEcef);
		assertEquals(48.1173, tLla[0], 1e-6);
		assertEquals(11.516666, tLla[1], 1e-6);
		assertEquals(545.4, tLla[2], 1e-2);

		assertEquals("48° 7.0380’ N", DegreesFormat.NORTH_SOUTH.format(48.1173));
		assertEquals(-48.1173, ((Number) DegreesFormat.NORTH_SOUTH.parseObject("48° 7.0380’ S", null)).doubleValue(), 1e-9);
		// Parsing stops at the comma: -33 − 51.51/60 = -33.8585, and the second coordinate is
		// ignored.
		assertEquals(-33.8585, ((Number) DegreesFormat.NORTH_SOUTH.parseObject("-33° 51.51’, 151° 12.93’", null)).doubleValue(), 1e-9);
		assertEquals(-33.0, ((Number) DegreesFormat.NORTH_SOUTH.parseObject("-33", null)).doubleValue(), 1e-9);
	}
}

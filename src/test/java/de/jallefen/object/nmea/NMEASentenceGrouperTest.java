/*
 * Checks that the grouper gathers the sentences of one fix cycle into one group, beginning with a
 * GGA line, and that this group merges date, position, altitude, speed, headings, dilution and
 * satellites from the GGA, GSA, GSV, RMC and VTG sentences. A following GGA line begins a new
 * group.
 */
package de.jallefen.object.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class NMEASentenceGrouperTest {

	/**
	 * Wraps the body with NMEADevice.formSentence and encodes the result as ISO-8859-1 bytes, the
	 * raw form in which addLine takes its lines.
	 */
	private static byte[] line(String pBody) throws Exception {
		return NMEADevice.formSentence(pBody).getBytes("ISO-8859-1");
	}

	@Test
	public void groupsOneFixCycle() throws Exception {
		NMEASentenceGrouper tGrouper = new NMEASentenceGrouper();
		// The group returned for the opening GGA line is kept; later lines of the same cycle must
		// return this same object, as checked for the VTG line.
		NMEASentenceGroup tGroup = tGrouper.addLine((NMEADeviceTest.GGA + "\r\n").getBytes("ISO-8859-1"));
		tGrouper.addLine(line("GPGSA,A,3,04,05,09,12,24,01,02,14,,,,,2.5,0.9,2.1"));
		tGrouper.addLine(line("GPGSV,2,1,05,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45"));
		tGrouper.addLine(line("GPGSV,2,2,05,24,10,100,"));
		tGrouper.addLine((NMEADeviceTest.RMC + "\r\n").getBytes("ISO-8859-1"));
		assertSame(tGroup, tGrouper.addLine(line("GPVTG,084.4,T,081.3,M,022.4,N,041.5,K")));

		Calendar tDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		tDate.setTime(tGroup.getDate());
		assertEquals(1994, tDate.get(Calendar.YEAR));
		assertEquals(48.1173, tGroup.getLatitude(), 1e-9);
		assertEquals(545.4, tGroup.getAltitude(), 0.0);
		assertEquals(22.4, tGroup.getSpeed(), 0.0);
		assertEquals(41.5, tGroup.getSpeedKph(), 0.0);
		assertEquals(84.4, tGroup.getHeading(), 0.0);
		assertEquals(81.3, tGroup.getHeadingMagnetic(), 0.0);
		assertEquals(0.9, tGroup.getHorizontalDOP(), 0.0);
		assertEquals(2.1, tGroup.getVerticalDOP(), 0.0);
		assertEquals(5, tGroup.getSatellites().length);
		// The fifth satellite comes from the second GSV line, whose SNR field is empty, and an
		// empty SNR reads back as -1.
		assertEquals(-1, tGroup.getSatellites()[4].getSNR());
		assertEquals(5, tGroup.getNMEASentences().length);

		// A second GGA closes the cycle, so the grouper returns a fresh group that holds only this
		// sentence.
		NMEASentenceGroup tNext = tGrouper.addLine(line("GPGGA,123520,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,"));
		assertNotSame(tGroup, tNext);
		assertEquals(1, tNext.getNMEASentences().length);
	}
}

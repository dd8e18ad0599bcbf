/*
 * Checks that FRequestMapper turns request strings into typed values and typed values back into
 * strings, first with its built-in date format and then with the date and timestamp formats read
 * from a request-mapping XML element. The configuration changes the state of the same mapper, so
 * the assertions after it depend on that call.
 */
package de.jallefen.web.request.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.jallefen.web.request.FRequestException;
import de.jallefen.xml.FXmlFactory;

import java.sql.Date;
import java.sql.Timestamp;

import org.junit.Test;

public class FRequestMapperTest {

	@Test
	public void mapsParametersBothWays() throws Exception {
		FRequestMapper tMapper = new FRequestMapper();
		assertEquals(Integer.valueOf(42), tMapper.map("42", int.class));
		assertEquals(Long.valueOf(-7), tMapper.map("-7", Long.class));
		assertEquals(Boolean.TRUE, tMapper.map("true", boolean.class));
		assertEquals(2.5, (Double) tMapper.map("2.5", Double.class), 0.0);
		assertEquals("text", tMapper.map("text", String.class));
		// Null input maps to null, even for a primitive target type.
		assertNull(tMapper.map(null, int.class));
		assertEquals(Date.valueOf("2026-12-11"), tMapper.map("2026-12-11", Date.class));

		tMapper.readConfiguration(FXmlFactory.newInstance().createDocument(
			"<request-mapping><mapping name=\"date\" value=\"dd.MM.yyyy\"/>"
			+ "<mapping name=\"timestamp\" value=\"dd.MM.yyyy HH:mm\"/></request-mapping>").getRoot());
		assertEquals(Date.valueOf("2026-12-11"), tMapper.map("11.12.2026", Date.class));
		// The reverse direction also uses the configured date format.
		assertEquals("11.12.2026", tMapper.map(Date.valueOf("2026-12-11")));
		assertEquals(Timestamp.valueOf("2026-12-11 08:30:00"), tMapper.map("11.12.2026 08:30", Timestamp.class));
		assertEquals("3", tMapper.map(Integer.valueOf(3)));

		// Each case must throw FRequestException: text that is not a number, an ISO date that no
		// longer matches the configured format, and an unsupported target type.
		for (Object[] tBad : new Object[][] {{"x", Integer.class}, {"2026-12-11", Date.class}, {"1", Object.class}}) {
			try {
				tMapper.map((String) tBad[0], (Class<?>) tBad[1]);
				fail(tBad[0] + " " + tBad[1]);
			} catch (FRequestException tExpected) {
			}
		}
	}
}

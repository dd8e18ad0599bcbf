/*
 * Turns GPRMC sentences into GPRMCSentence objects and pushes them to the registered GPRMCHandler.
 * Any other sentence type is refused, so another NMEAInputHandler can take it. Fields are read
 * with the lenient GPS parsers. The hemisphere letters S and W make latitude, longitude and
 * magnetic variation negative.
 */
package de.jallefen.object.nmea;

import java.util.Date;

public class GPRMCManager implements NMEAInputHandler {
	private GPRMCHandler handler;

	public void setHandler(GPRMCHandler handler) {
		this.handler = handler;
	}

	public GPRMCHandler getHandler() {
		return handler;
	}

	/**
	 * Returns true for every GPRMC sentence, even one it drops because there is no handler, the
	 * field count is not 12 or 13, or the checksum is bad. Only other sentence types give false.
	 */
	public boolean useNMEAInput(NMEAInput sentence) {

		// Parse the sentence

		String[] s = sentence.getSentence();

		// Not our sentence?

		if (!s[0].equals("GPRMC"))
			return false;

		// No GPRMCSentence to be pushed? (NMEA 2.3 adds the mode field)

		if ((handler == null) || (s.length != 12 && s.length != 13))
			return true;

		if (sentence.getChecksumStatus() != NMEADevice.CHECKSUM_OK)
			return true;

		// Time is field 1 and date is field 9. getDate gives null if either is malformed, and the
		// sentence is still pushed with that null date.
		Date date = GPS.getDate(s[1], s[9]);

		boolean valid = s[2].equals("A");

		double latitude = GPS.parseLatitude(s[3]);
		if (s[4].equals("S"))
			latitude = -latitude;

		double longitude = GPS.parseLongitude(s[5]);
		if (s[6].equals("W"))
			longitude = -longitude;

		double speed = GPS.parseDouble(s[7]);

		double heading = GPS.parseDouble(s[8]);

		double magneticVariation = GPS.parseDouble(s[10]);
		if (s[11].equals("W"))
			magneticVariation = -magneticVariation;

		GPRMCSentence sen = new GPRMCSentence(
				sentence.getOriginal(),
				date,
				valid,
				latitude,
				longitude,
				speed,
				heading,
				magneticVariation);
		handler.receivedGPRMC(sen);
		return true;
	}
}

/*
 * Turns a GPGGA sentence's fields into a GPGGASentence and hands it to the registered handler.
 * useNMEAInput claims every GPGGA-tagged sentence by returning true, even when it delivers nothing
 * because no handler is set, the field count is not 15 or the checksum status is anything but
 * CHECKSUM_OK. Only sentences with other tags get false.
 */
package de.jallefen.object.nmea;

import java.util.Date;

public class GPGGAManager implements NMEAInputHandler {
	private GPGGAHandler handler;

	public void setHandler(GPGGAHandler handler) {
		this.handler = handler;
	}
	
	public GPGGAHandler getHandler() {
		return handler;
	}
	
	public boolean useNMEAInput(NMEAInput sentence) {
		
		// Parse the sentence
		
		String[] s = sentence.getSentence();
		
		// Not our sentence?
		
		if (!s[0].equals("GPGGA"))
			return false;
		
		// No GPGGASentence to be pushed?
		
		if ((handler == null) || (s.length != 15))
			return true;

		if (sentence.getChecksumStatus() != NMEADevice.CHECKSUM_OK)
			return true;
		
		Date time = GPS.getDate(s[1], null);
		
		double latitude = GPS.parseLatitude(s[2]);
		// Only an exact uppercase S makes the latitude negative; any other hemisphere field,
		// including an empty one, leaves it positive.
		if (s[3].equals("S"))
			latitude = -latitude;
		
		double longitude = GPS.parseLongitude(s[4]);
		if (s[5].equals("W"))
			longitude = -longitude;
		
		int quality = GPS.parseInt(s[6]);
		
		int satellitesInUseCount = GPS.parseInt(s[7]);
		
		double horizontalDOP = GPS.parseDouble(s[8]);
		
		double altitude = GPS.parseDouble(s[9]);
		String altitudeUnits = s[10];
		
		double geoidalSeparation = GPS.parseDouble(s[11]);
		String geoidalUnits = s[12];
		
		double ageDGPS = GPS.parseDouble(s[13]);
		
		int referenceStationDGPS = GPS.parseInt(s[14]);
		
		GPGGASentence sen = new GPGGASentence(
				sentence.getOriginal(),
				time,
				latitude,
				longitude,
				quality,
				satellitesInUseCount,
				horizontalDOP,
				altitude,
				altitudeUnits,
				geoidalSeparation,
				geoidalUnits,
				ageDGPS,
				referenceStationDGPS);
		
		handler.receivedGPGGA(sen);
		
		return true;
	}
}

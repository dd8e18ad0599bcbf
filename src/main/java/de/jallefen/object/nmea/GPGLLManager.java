/*
 * Turns a GPGLL sentence into a GPGLLSentence for the registered handler. It claims every
 * GPGLL-tagged sentence with true, but delivers only when a handler is set, there are exactly 7
 * fields and the checksum status is CHECKSUM_OK.
 */
package de.jallefen.object.nmea;

import java.util.Date;

public class GPGLLManager implements NMEAInputHandler {
	private GPGLLHandler handler;

	public void setHandler(GPGLLHandler handler) {
		this.handler = handler;
	}
	
	public GPGLLHandler getHandler() {
		return handler;
	}
	
	public boolean useNMEAInput(NMEAInput sentence) {
		
		// Parse the sentence
		
		String[] s = sentence.getSentence();
		
		// Not our sentence?
		
		if (!s[0].equals("GPGLL"))
			return false;
		
		// No GPGLLSentence to be pushed?
		
		if ((handler == null) || (s.length != 7))
			return true;

		if (sentence.getChecksumStatus() != NMEADevice.CHECKSUM_OK)
			return true;
		
		double latitude = GPS.parseLatitude(s[1]);
		if (s[2].equals("S"))
			latitude = -latitude;
		
		double longitude = GPS.parseLongitude(s[3]);
		if (s[4].equals("W"))
			longitude = -longitude;
		
		Date time = GPS.getDate(s[5], null);
		
		// Only status field A marks the fix valid; any other value, including an empty one, gives
		// false.
		boolean valid = s[6].equals("A");
		
		GPGLLSentence sen = new GPGLLSentence(
				sentence.getOriginal(),
				latitude,
				longitude,
				time,
				valid);
		
		handler.receivedGPGLL(sen);
		
		return true;
	}
}

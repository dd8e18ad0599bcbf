/*
 * Turns a GPGSA sentence into a GPGSASentence for the registered handler. It claims every
 * GPGSA-tagged sentence, but delivers only with a handler, exactly 18 fields and a CHECKSUM_OK
 * status.
 */
package de.jallefen.object.nmea;

public class GPGSAManager implements NMEAInputHandler {
	private GPGSAHandler handler;

	public void setHandler(GPGSAHandler handler) {
		this.handler = handler;
	}
	
	public GPGSAHandler getHandler() {
		return handler;
	}
	
	public boolean useNMEAInput(NMEAInput sentence) {
		
		// Parse the sentence
		
		String[] s = sentence.getSentence();
		
		// Not our sentence?
		
		if (!s[0].equals("GPGSA"))
			return false;
		
		// No GPGSASentence to be pushed?
		
		if ((handler == null) || (s.length != 18))
			return true;

		if (sentence.getChecksumStatus() != NMEADevice.CHECKSUM_OK)
			return true;
		
		boolean automatic = s[1].equals("A");
		
		int fix = GPS.parseInt(s[2]);
		
		int satellitesInUse[] = new int[12];
		int r;
		// Reads satellite IDs from fields 3 to 14 in order and stops at the first empty one, so r
		// counts only the leading filled slots.
		for (r = 0; r < 12; r++) {
			if (s[3 + r].length() <= 0)
				break;
			satellitesInUse[r] = Integer.parseInt(s[3 + r]);
		}
		// Copies those r IDs into a new array of exactly that length; e.g. three IDs followed by
		// an empty field give a length-3 array.
		System.arraycopy(satellitesInUse, 0, satellitesInUse = new int[r], 0, r);
		
		double positionDOP = GPS.parseDouble(s[15]);
		
		double horizontalDOP = GPS.parseDouble(s[16]);
		
		double verticalDOP = GPS.parseDouble(s[17]);
		
		GPGSASentence sen = new GPGSASentence(
				sentence.getOriginal(),
				automatic,
				fix,
				satellitesInUse,
				positionDOP,
				horizontalDOP,
				verticalDOP);
		
		handler.receivedGPGSA(sen);
		
		return true;
	}
}

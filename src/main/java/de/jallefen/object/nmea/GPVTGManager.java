/*
 * Turns GPVTG sentences with 9 or 10 fields and a good checksum into GPVTGSentence objects for the
 * registered handler. It claims every GPVTG sentence, even one it drops.
 */
package de.jallefen.object.nmea;

public class GPVTGManager implements NMEAInputHandler {
	private GPVTGHandler handler;

	public void setHandler(GPVTGHandler handler) {
		this.handler = handler;
	}

	public GPVTGHandler getHandler() {
		return handler;
	}

	public boolean useNMEAInput(NMEAInput sentence) {

		// Parse the sentence

		String[] s = sentence.getSentence();

		// Not our sentence?

		if (!s[0].equals("GPVTG"))
			return false;

		// No GPVTGSentence to be pushed? (NMEA 2.3 adds the mode field)

		if ((handler == null) || (s.length != 9 && s.length != 10))
			return true;

		if (sentence.getChecksumStatus() != NMEADevice.CHECKSUM_OK)
			return true;

		// Takes the value fields 1, 3, 5 and 7 and skips the unit or reference letters between
		// them. An empty or bad field becomes 0.
		GPVTGSentence sen = new GPVTGSentence(
				sentence.getOriginal(),
				GPS.parseDouble(s[1]),
				GPS.parseDouble(s[3]),
				GPS.parseDouble(s[5]),
				GPS.parseDouble(s[7]));
		handler.receivedGPVTG(sen);
		return true;
	}
}

package de.jallefen.object.nmea;

public interface GPGSVHandler {

	/**
	 * Called when a complete chain of $GPGSV sentences has been received.
	 *
	 * @param GPGSV		the satellites in view and the lines they were read from
	 */
	public void receivedGPGSV(GPGSVSentence GPGSV);
}

/*
 * Callback interface whose single method receives a parsed GPGSMSMSSentence.
 */
package de.jallefen.object.nmea;

public interface GPGSMSMSHandler {
	public void receivedGPGSMSMS(GPGSMSMSSentence GPGSMSMS);
}

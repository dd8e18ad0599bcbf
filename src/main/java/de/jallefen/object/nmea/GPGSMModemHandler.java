/*
 * Callback interface whose single method receives a parsed GPGSMModemSentence.
 */
package de.jallefen.object.nmea;

public interface GPGSMModemHandler {
	public void receivedGPGSMModem(GPGSMModemSentence GPGSMModem);
}

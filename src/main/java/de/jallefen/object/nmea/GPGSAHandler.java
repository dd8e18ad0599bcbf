/*
 * Callback interface whose single method receives a parsed GPGSASentence.
 */
package de.jallefen.object.nmea;

public interface GPGSAHandler {
	public void receivedGPGSA(GPGSASentence GPGSA);
}

/*
 * Callback interface whose single method receives a parsed GPGGASentence.
 */
package de.jallefen.object.nmea;

public interface GPGGAHandler {
	public void receivedGPGGA(GPGGASentence GPGGA);
}

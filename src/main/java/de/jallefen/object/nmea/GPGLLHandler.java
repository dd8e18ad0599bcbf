/*
 * Callback interface whose single method receives a parsed GPGLLSentence.
 */
package de.jallefen.object.nmea;

public interface GPGLLHandler {
	public void receivedGPGLL(GPGLLSentence GPGLL);
}

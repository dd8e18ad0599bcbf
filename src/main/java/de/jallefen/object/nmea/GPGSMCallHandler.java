/*
 * Callback interface whose single method receives a parsed GPGSMCallSentence.
 */
package de.jallefen.object.nmea;

public interface GPGSMCallHandler {
	public void receivedGPGSMCall(GPGSMCallSentence GPGSMCall);
}

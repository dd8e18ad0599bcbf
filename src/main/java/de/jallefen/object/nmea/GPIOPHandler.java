/*
 * Callback interface whose single method receives a GPIOPSentence.
 */
package de.jallefen.object.nmea;

public interface GPIOPHandler {
	public void receivedGPIOP(GPIOPSentence GPIOP);
}

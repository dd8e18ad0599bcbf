/*
 * Callback interface that receives one parsed GPRMCSentence per call.
 */
package de.jallefen.object.nmea;

public interface GPRMCHandler {
	public void receivedGPRMC(GPRMCSentence GPRMC);
}

/*
 * Callback interface that receives one parsed GPVTGSentence per call.
 */
package de.jallefen.object.nmea;

public interface GPVTGHandler {
	public void receivedGPVTG(GPVTGSentence GPVTG);
}

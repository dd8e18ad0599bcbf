/*
 * Keeps satellite details built from several raw lines, which are stored through setLines. The
 * getter returns the satellite array exactly as it was passed in.
 */
package de.jallefen.object.nmea;

public class GPGSVSentence extends NMEASentence {
	SatelliteInformation[] satellites;
	
	public GPGSVSentence(String[] lines, SatelliteInformation[] satellites) {
		setLines(lines);
		this.satellites = satellites;
	}
	
	public SatelliteInformation[] getSatellites() {
		return satellites;
	}

}

/*
 * Stores one decoded DOP and active-satellite line. The constructor passes the raw line to setLine
 * and keeps the mode flag, the fix value, the satellite numbers and three dilution values, each of
 * which has its own getter.
 */
package de.jallefen.object.nmea;

public class GPGSASentence extends NMEASentence {
	boolean automatic;
	int fix;
	int[] satellitesInUse;
	double positionDOP;
	double horizontalDOP;
	double verticalDOP;
	
	public GPGSASentence(String line, boolean automatic, int fix, int[] satellitesInUse, double positionDOP, double horizontalDOP, double verticalDOP) {
		setLine(line);
		this.automatic = automatic;
		this.fix = fix;
		// The array is kept by reference rather than copied, so getSatellitesInUse returns the
		// same array the caller passed in. Any change to it shows up in both places.
		this.satellitesInUse = satellitesInUse;
		this.positionDOP = positionDOP;
		this.horizontalDOP = horizontalDOP;
		this.verticalDOP = verticalDOP;
	}

	public boolean getAutomatic() {
		return automatic;
	}

	public int getFix() {
		return fix;
	}

	public int[] getSatellitesInUse() {
		return satellitesInUse;
	}

	public double getPositionDOP() {
		return positionDOP;
	}

	public double getHorizontalDOP() {
		return horizontalDOP;
	}

	public double getVerticalDOP() {
		return verticalDOP;
	}

}

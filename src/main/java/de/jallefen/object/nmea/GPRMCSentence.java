/*
 * Holds one RMC fix exactly as handed to the constructor: the raw line through setLine, the fix
 * time, a validity flag, position, speed, course and magnetic variation, with no checking or unit
 * conversion.
 */
package de.jallefen.object.nmea;

import java.util.Date;

public class GPRMCSentence extends NMEASentence {
	Date date;
	/**
	 * Stored alongside the position fields even when false, so a reader has to check getValid
	 * before trusting them.
	 */
	boolean valid;
	double latitude;
	double longitude;
	double speed;
	double heading;
	double magneticVariation;

	public GPRMCSentence(
			String line,
			Date date,
			boolean valid,
			double latitude,
			double longitude,
			double speed,
			double heading,
			double magneticVariation) {
		setLine(line);
		this.date = date;
		this.valid = valid;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
		this.heading = heading;
		this.magneticVariation = magneticVariation;
	}

	public Date getDate() {
		return date;
	}

	public boolean getValid() {
		return valid;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** @return speed over ground in knots */
	public double getSpeed() {
		return speed;
	}

	/** @return course over ground, true */
	public double getHeading() {
		return heading;
	}

	/** @return magnetic variation, west negative */
	public double getMagneticVariation() {
		return magneticVariation;
	}
}

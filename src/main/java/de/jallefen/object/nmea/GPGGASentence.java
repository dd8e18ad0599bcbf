/*
 * Holds the decoded values of one GGA position fix as a plain value object. The constructor takes
 * the raw line plus twelve decoded fields, passes the line to the inherited setLine, and then
 * stores each field exactly as given. After that, only the getters read the fields back.
 */
package de.jallefen.object.nmea;

import java.util.Date;

public class GPGGASentence extends NMEASentence {
	/**
	 * The fields have package access and are not final, so other classes in this package can read
	 * or overwrite them without going through the getters.
	 */
	Date time;
	double latitude;
	double longitude;
	int quality;
	int satellitesInUseCount;
	double horizontalDOP;
	double altitude;
	/**
	 * Units are kept as separate strings next to altitude and geoidal separation, and nothing is
	 * converted here. A caller must read each value together with its unit string.
	 */
	String altitudeUnits;
	double geoidalSeparation;
	String geoidalUnits;
	double ageDGPS;
	int referenceStationDGPS;
	
	public GPGGASentence(
			String line,
			Date time,
			double latitude,
			double longitude,
			int quality,
			int satellitesInUseCount,
			double horizontalDOP,
			double altitude,
			String altitudeUnits,
			double geoidalSeparation,
			String geoidalUnits,
			double ageDGPS,
			int referenceStationDGPS) {
		
		// No argument is checked, so nulls, NaN or out-of-range numbers are stored as they arrive.
		setLine(line);
		this.time = time;
		this.latitude = latitude;
		this.longitude = longitude;
		this.quality = quality;
		this.satellitesInUseCount = satellitesInUseCount;
		this.horizontalDOP = horizontalDOP;
		this.altitude = altitude;
		this.altitudeUnits = altitudeUnits;
		this.geoidalSeparation = geoidalSeparation;
		this.geoidalUnits = geoidalUnits;
		this.ageDGPS = ageDGPS;
		this.referenceStationDGPS = referenceStationDGPS;
	}
	
	public Date getTime() {
		// Returns the stored Date object itself, so a caller who changes that Date also changes
		// this sentence's time.
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getQuality() {
		return quality;
	}

	public int getSatellitesInUseCount() {
		return satellitesInUseCount;
	}

	public double getHorizontalDOP() {
		return horizontalDOP;
	}

	public double getAltitude() {
		return altitude;
	}

	public String getAltitudeUnits() {
		return altitudeUnits;
	}

	public double getGeoidalSeparation() {
		return geoidalSeparation;
	}

	public String getGeoidalUnits() {
		return geoidalUnits;
	}

	public double getAgeDGPS() {
		return ageDGPS;
	}

	public int getReferenceStationDGPS() {
		return referenceStationDGPS;
	}

}

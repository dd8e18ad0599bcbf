/*
 * Carries one decoded position line. The constructor passes the raw line to setLine and stores
 * latitude, longitude, time and a validity flag, which the getters return unchanged.
 */
package de.jallefen.object.nmea;

import java.util.Date;

public class GPGLLSentence extends NMEASentence {
	double latitude;
	double longitude;
	Date time;
	/**
	 * The flag is only recorded; the position getters still return their values when it is false.
	 */
	boolean valid;
	
	public GPGLLSentence(
			String line,
			double latitude,
			double longitude,
			Date time,
			boolean valid) {
		
		setLine(line);
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		this.valid = valid;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Date getTime() {
		return time;
	}

	public boolean getValid() {
		return valid;
	}

}

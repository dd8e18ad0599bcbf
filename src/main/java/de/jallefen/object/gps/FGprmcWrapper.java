/*
 * Parses a sentence with FGpsGprmc and copies its position, heading, speed, date, time and state
 * into private strings. Coordinates come out as degrees only through FGpsUtil.nmeaToDegree, which
 * pairs each value with its direction letter.
 */
package de.jallefen.object.gps;

import de.jallefen.util.FGpsUtil;

public class FGprmcWrapper {
	
	private String mLongitude = "0.0";
	private String mLongDir = "N";
	private String mLatitude = "0.0";
	private String mLatiDir = "W";
	private String mHeading = "0";
	private String mSpeed = "0";
	private String mDate = "0";
	private String mTime = "0";
	private boolean mValid;

	public FGprmcWrapper(String pGPRMC) {
		parse(pGPRMC);
	}
	
	private void parse(String pGPRMC) {
		FGpsGprmc tGprmc = new FGpsGprmc(pGPRMC);
		mLongitude = tGprmc.mLongitude;
		mLongDir = tGprmc.mLongDir;
		mLatitude = tGprmc.mLatitude;
		mLatiDir = tGprmc.mLatDir;
		mHeading = tGprmc.mHeading;
		mSpeed = tGprmc.mSpeed;
		mDate = tGprmc.mDate;
		mTime = tGprmc.mTime;
		// Comparing from the literal means a null state gives false instead of throwing, and any
		// value other than "A" marks the fix invalid.
		mValid = "A".equals(tGprmc.mState);
	}
	
	public double longitudeAsDegree() {
		return (FGpsUtil.nmeaToDegree(mLongitude, mLongDir));
	}
	
	public double latitudeAsDegree() {
		return (FGpsUtil.nmeaToDegree(mLatitude, mLatiDir));
	}

	protected final synchronized boolean isValid() {
		return (mValid);
	}
}

/*
 * Parses a comma-separated fix sentence into public fields: time, signed latitude and longitude,
 * quality, satellite count, HDOP, altitude, geoidal separation and DGPS data. The static parse
 * resets the object with init, extracts the data part with FGpsUtil.extract_gps_data, then reads
 * tokens strictly in field order. Fields missing from the end of the sentence keep their init
 * defaults.
 */
package de.jallefen.object.gps;

import de.jallefen.object.nmea.GPS;
import de.jallefen.util.FGpsUtil;
import de.jallefen.util.FUtil;

import java.util.Date;
import java.util.StringTokenizer;

public class FGpsGpgga {
	public Date   mTime;
	public double mLatitude;
	public double mLongitude;
	public int    mQuality;
	public int    mSatellitesInUseCount;
	public double mHorizontalDOP;
	public double mAltitude;
	public String mAltitudeUnits;
	public double mGeoidalSeparation;
	public String mGeoidalUnits;
	public double mAgeDGPS;
	public int    mReferenceStationDGPS;

	public FGpsGpgga() {
		init(this);
	}
	
	/**
	 * parse calls init itself, so it also works on an object built with the no-argument
	 * constructor.
	 */
	public FGpsGpgga(String pGPGGA) {
		init(this);
		parse(this, pGPGGA);
	}

	/**
	 * mTime defaults to the current time, so a sentence without a time token reports the moment of
	 * parsing rather than a zero date.
	 */
	protected static void init(FGpsGpgga pObject) {
		pObject.mTime                    = new Date();
		pObject.mLatitude                = 0.0;
		pObject.mLongitude               = 0.0;
		pObject.mQuality                 = 0;
		pObject.mSatellitesInUseCount    = 0;
		pObject.mHorizontalDOP           = 0.0;
		pObject.mAltitude                = 0.0;
		pObject.mAltitudeUnits           = "";
		pObject.mGeoidalSeparation       = 0.0;
		pObject.mGeoidalUnits            = "";
		pObject.mAgeDGPS                 = 0.0;
		pObject.mReferenceStationDGPS    = 0;
	}

	public static void parse(FGpsGpgga   pObject, String pGPGGA) {
		// Resetting first keeps values from a previously parsed sentence from surviving when the
		// new one is shorter.
		init(pObject);

		String tNMEA = FGpsUtil.extract_gps_data(pGPGGA);
		
		// StringTokenizer drops empty fields between adjacent commas, which would shift every
		// later field. Padding turns "a,,b" into "a ,  , b", giving tokens "a ", "  ", " b" that
		// trim to "a", "" and "b", so positions stay aligned.
		tNMEA = FUtil.replace(tNMEA, ",", " , ");
		StringTokenizer tTokenizer = new StringTokenizer(tNMEA, ",", false);

		String  tData;
		
		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mTime                = GPS.getDate(tData, null);
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mLatitude            = GPS.parseLatitude(tData);
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			// The sign is applied after the magnitude was parsed, so this block must stay after
			// the latitude token; "S" gives a negative latitude.
			if (tData.equals("S")) {
				pObject.mLatitude        = - pObject.mLatitude;
			}
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mLongitude           = GPS.parseLongitude(tData);
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			// Likewise "W" turns the longitude just parsed into a negative value; any other letter
			// leaves it positive.
			if (tData.equals("W")) {
				pObject.mLongitude       = - pObject.mLongitude;
			}
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mQuality             = GPS.parseInt(tData);
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mSatellitesInUseCount = GPS.parseInt(tData);
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mHorizontalDOP       = GPS.parseDouble(tData);
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mAltitude            = GPS.parseDouble(tData);
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mAltitudeUnits       = tData;
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken();
			pObject.mGeoidalSeparation   = GPS.parseDouble(tData);
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mGeoidalUnits        = tData;
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mAgeDGPS             = GPS.parseDouble(tData);
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mReferenceStationDGPS = GPS.parseInt(tData);
		}
	}
}

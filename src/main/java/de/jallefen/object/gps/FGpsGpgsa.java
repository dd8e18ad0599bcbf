/*
 * Parses a comma-separated satellite status sentence into a fix type, twelve satellite IDs and
 * three DOP values. It uses the same comma padding as the other parsers, so empty fields keep
 * their position. Unparsable or missing numbers leave the init defaults in place.
 */
package de.jallefen.object.gps;

import de.jallefen.util.FGpsUtil;
import de.jallefen.util.FUtil;

import java.util.StringTokenizer;

public class FGpsGpgsa {
	public String mFixType;
	public int[]  mSatID;
	public String mPDOP;
	public String mHDOP;
	public String mVDOP;

	public FGpsGpgsa() {
		init(this);
	}
	
	public FGpsGpgsa(String pGPGSA) {
		init(this);
		parse(this, pGPGSA);
	}

	protected static void init(FGpsGpgsa pObject) {
		pObject.mFixType = "none";
		// Twelve slots match the loop bound in parse; unused slots stay 0.
		pObject.mSatID   = new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
		pObject.mPDOP    = "0.0";
		pObject.mHDOP    = "0.0";
		pObject.mVDOP    = "0.0";
	}

	public static void parse(FGpsGpgsa pObject, String pGPGSA) {
		init(pObject);
		
		String tNMEA = FGpsUtil.extract_gps_data(pGPGSA);
		
		// Padding with spaces keeps empty fields as blank tokens, so each later field stays in its
		// slot.
		tNMEA = FUtil.replace(tNMEA, ",", " , ");		
		StringTokenizer tTokenizer = new StringTokenizer(tNMEA, ",", false);

		String  tData;

		if (tTokenizer.hasMoreTokens()) {
			// first field is skipped
			tTokenizer.nextToken().trim();
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();

			try {
				// An empty or non-numeric token throws inside valueOf and the catch ignores it, so
				// the fix type stays "none"; only 2 and 3 map to "2D" and "3D".
				switch(Integer.valueOf(tData)) {
				case 2:
					pObject.mFixType    = "2D";
					break;
				case 3:
					pObject.mFixType    = "3D";
					break;
				default:
					pObject.mFixType    = "none";
					break;
				}
			}
			catch(Exception ex) {
			}
		}

		// Reads at most twelve ID tokens; blank slots fail to parse and remain 0, and running out
		// of tokens ends the loop, leaving the DOP fields at their defaults.
		for(int i=0; i<12; i++) {
			if (tTokenizer.hasMoreTokens()) {
				tData        = tTokenizer.nextToken().trim();
				try {
					pObject.mSatID[i] = Integer.valueOf(tData);
				}
				catch(Exception ex1) {
				}
			}
			else {
				break;
			}
		}
		
		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mPDOP = tData;
		}
		
		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mHDOP = tData;
		}

		if (tTokenizer.hasMoreTokens()) {
			tData        = tTokenizer.nextToken().trim();
			pObject.mVDOP = tData;
		}
	}
}

/*
 * Decodes one satellites-in-view sentence into public fields: the message count, this message's
 * number, the total satellites in view, and id, elevation, azimuth and SNR for up to four
 * satellites. parse resets the object with init, then reads the fields in order. Any number that
 * fails to parse or falls out of range is replaced by a fixed default. Missing trailing fields
 * leave the values init set.
 */
package de.jallefen.object.gps;

import de.jallefen.util.FGpsUtil;
import de.jallefen.util.FUtil;

import java.util.StringTokenizer;

public class FGpsGpgsv {

    // #sat statics
    public static final int MAX_GSV_MESSAGES = 3;
    /**
     * Three messages of four satellites each give this limit of twelve.
     */
    public static final int MAX_SATS_IN_VIEW = 12;

    public int mMsgCnt;
    public int mMsgNo;
    public int mSatsInView;
    /**
     * Each array has four slots, one per satellite in a single message; slot i of all four arrays
     * describes the same satellite.
     */
    public int mSatID[];
    public int mElevation[];
    public int mAzimuth[];
    public int mSNR[];


    public FGpsGpgsv() {
        
        FGpsGpgsv.init(this);
    }
    
    public FGpsGpgsv(String pGPGSV) {
        
        FGpsGpgsv.init(this);
        FGpsGpgsv.parse(this, pGPGSV);
    }
    
    
    /**
     * Sets message number 1, no satellites, and new zeroed four-slot arrays. parse calls it first,
     * so values from an earlier sentence do not carry over into these fields.
     */
    protected static void init(FGpsGpgsv pObject) {
            
        pObject.mMsgNo = 1;
        pObject.mSatsInView = 0;
        pObject.mSatID = new int[] { 0, 0, 0, 0 };
        pObject.mElevation = new int[] { 0, 0, 0, 0 };
        pObject.mAzimuth = new int[] { 0, 0, 0, 0 };
        pObject.mSNR = new int[] { 0, 0, 0, 0 };
    }
    
    public static void parse(FGpsGpgsv pObject, String pGPGSV) {

        FGpsGpgsv.init(pObject);
        
        String tNMEA = FGpsUtil.extract_gps_data(pGPGSV);
        tNMEA = FUtil.replace(tNMEA, ",", " , ");

        // Padded commas keep empty fields as blank tokens, so field positions stay fixed.
        StringTokenizer tTokenizer = new StringTokenizer(tNMEA, ",", false);

        // Msg Count
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            try {
                // An empty or non-numeric field makes valueOf throw, and the catch applies the
                // default. A count of 0, a negative count or a count above 3 also becomes 3.
                int tCnt = Integer.valueOf(tData).intValue();
                // cut #msg max 3
                pObject.mMsgCnt = (tCnt > 0) && (tCnt <= MAX_GSV_MESSAGES) ? tCnt : MAX_GSV_MESSAGES;
            } catch (Exception e) {
                // Default#Max
                pObject.mMsgCnt = MAX_GSV_MESSAGES;
            }
        }
        // Msg Number
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            try {
                int tNo = Integer.valueOf(tData).intValue();
                // The number is checked against the count just read, so count 2 with number 3
                // gives 1.
                pObject.mMsgNo = (tNo > 0) && (tNo <= pObject.mMsgCnt) ? tNo : 1;
            } catch (Exception e) {
                // Default
                pObject.mMsgNo = 1;
            }
        }
        // #sats
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            try {
                int tV = Integer.valueOf(tData).intValue();
                pObject.mSatsInView = tV >= 0 && tV <= MAX_SATS_IN_VIEW ? tV : 0;
            } catch (Exception e) {
                // Default
                pObject.mSatsInView = 0;
            }
        }
        // sat-no. + elevation + azimuth + snr x4
        for (int i = 0; i < 4; i++) {
            // sat no
            if (tTokenizer.hasMoreTokens()) {
                String tData = tTokenizer.nextToken().trim();
                try {
                    int tID = Integer.valueOf(tData).intValue();
                    // Ids 0..32 are kept; anything else becomes 0.
                    pObject.mSatID[i] = tID >= 0 && tID < 33 ? tID : 0;
                } catch (Exception e) {
                    // Default
                    pObject.mSatID[i] = 0;
                }
            }
            // Elevation
            if (tTokenizer.hasMoreTokens()) {
                String tData = tTokenizer.nextToken().trim();
                try {
                    int tE = Integer.valueOf(tData).intValue();
                    pObject.mElevation[i] = tE >= 0 && tE < 100 ? tE : 0;
                } catch (Exception e) {
                    // Default
                    pObject.mElevation[i] = 0;
                }
            }

            // Azimuth
            if (tTokenizer.hasMoreTokens()) {
                String tData = tTokenizer.nextToken().trim();
                try {
                    int tA = Integer.valueOf(tData).intValue();
                    pObject.mAzimuth[i] = tA >= 0 && tA < 360 ? tA : 0;
                } catch (Exception e) {
                    // Default
                    pObject.mAzimuth[i] = 0;
                }
            }
            // SNR
            if (tTokenizer.hasMoreTokens()) {
                String tData = tTokenizer.nextToken().trim();
                try {
                    int tS = Integer.valueOf(tData).intValue();
                    // Values 0..54 are kept. A larger or negative SNR becomes 55, while an empty
                    // or unparsable one falls to 0 in the catch.
                    pObject.mSNR[i] = tS >= 0 && tS < 55 ? tS : 55;
                } catch (Exception e) {
                    // Default
                    pObject.mSNR[i] = 0;
                }
            }
        }
    }
}

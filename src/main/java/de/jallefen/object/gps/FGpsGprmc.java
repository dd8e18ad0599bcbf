/*
 * Decodes a recommended-minimum position sentence into public fields. parse resets the object and
 * copies the leading fields as strings in order: time, status, latitude and its direction,
 * longitude and its direction, speed, heading and date. From these it then derives an optional
 * MSG: text, a device flag, formatted date and time strings with a millisecond timestamp, speed in
 * km/h, and both coordinates in degrees. A failed time, date or speed derivation is caught and
 * leaves those fields at their init or raw values; it does not stop the parse.
 */
package de.jallefen.object.gps;

import de.jallefen.util.FGpsUtil;
import de.jallefen.util.FUtil;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class FGpsGprmc {

    /**
     * Milliseconds from the Calendar built in parse; it stays 0 when date or time cannot be read.
     */
    public long mTimestamp;
    public double mLongDeg;
    public double mLatDeg;

    public String mState;
    public String mLongitude;
    public String mLongDir;
    public String mLatitude;
    public String mLatDir;
    public String mHeading;
    /**
     * Holds the raw knots text after the copy, and km/h once the conversion succeeds.
     */
    public String mSpeed;
    public String mDate;
    public String mDateFormatted;
    public String mTime;
    public String mTimeFormatted;
    public String mDateTime;
    public String mMsg;
    /**
     * True when the raw sentence ends with DEV.
     */
    public boolean mDeviceData;

    public FGpsGprmc() {
        
        FGpsGprmc.init(this);
    }
    
    public FGpsGprmc(String pGPRMC) {
        
        FGpsGprmc.init(this);
        FGpsGprmc.parse(this, pGPRMC);
    }
    
    protected static void init(FGpsGprmc pObject) {
        
        pObject.mState = "V";
        pObject.mLongitude = "0.0";
        pObject.mLongDir = "N";
        pObject.mLatitude = "0.0";
        pObject.mLatDir = "W";
        pObject.mHeading = "0";
        pObject.mSpeed = "0";
        pObject.mDate = "0";
        pObject.mDateFormatted = "";
        pObject.mTime = "0";
        pObject.mTimeFormatted = "";
        pObject.mDateTime = "";
        pObject.mTimestamp = 0;
        
        pObject.mLongDeg = 0.0;
        pObject.mLatDeg = 0.0;
        
        pObject.mMsg = "";
        pObject.mDeviceData = false;
    }
    
    public static void parse(FGpsGprmc pObject, String pGPRMC) {

        FGpsGprmc.init(pObject);
        
        String tNMEA = FGpsUtil.extract_gps_data(pGPRMC);
        tNMEA = FUtil.replace(tNMEA, ",", " , ");

        // break out the GPRMC sentence
        StringTokenizer tTokenizer = new StringTokenizer(tNMEA, ",", false);

        // Time
        if (tTokenizer.hasMoreTokens()) {
            // Unlike the other fields, this one is not trimmed; the substrings below read only its
            // first six characters.
            pObject.mTime = tTokenizer.nextToken();
        }
        // State
        if (tTokenizer.hasMoreTokens()) {
            pObject.mState = tTokenizer.nextToken().trim();
        }
        // Latitude
        if (tTokenizer.hasMoreTokens()) {
            pObject.mLatitude = tTokenizer.nextToken().trim();
        }
        // Latitude Direction
        if (tTokenizer.hasMoreTokens()) {
            pObject.mLatDir = tTokenizer.nextToken().trim();
        }
        // Longitude
        if (tTokenizer.hasMoreTokens()) {
            pObject.mLongitude = tTokenizer.nextToken().trim();
        }
        // Longitude Direction
        if (tTokenizer.hasMoreTokens()) {
            pObject.mLongDir = tTokenizer.nextToken().trim();
        }
        // Speed
        if (tTokenizer.hasMoreTokens()) {
            pObject.mSpeed = tTokenizer.nextToken().trim();
        }
        // Heading
        if (tTokenizer.hasMoreTokens()) {
            pObject.mHeading = tTokenizer.nextToken().trim();
        }
        // Date
        if (tTokenizer.hasMoreTokens()) {
            pObject.mDate = tTokenizer.nextToken().trim();
        }
        // <MSG:...> ? take the first only
        while (tTokenizer.hasMoreTokens()) {
            // Scans every remaining token, so the MSG: field may sit anywhere after the date. The
            // four-character prefix is cut off.
            String tMsg = tTokenizer.nextToken().trim();
            if (tMsg.startsWith("MSG:")) {
                pObject.mMsg = tMsg.substring(4);
                break;
            }
        }
        
        // check DEV-mode
        pObject.mDeviceData = pGPRMC.endsWith("DEV");

        // construct formated time/date-strings
        try {
            // Time is hhmmss and date is ddmmyy. A field shorter than six characters, or
            // non-digits, makes this block throw, and the catch leaves mTimestamp at 0.
            // Assignments made before the throw remain, so mTimeFormatted can be set while the
            // date strings stay empty.
            String tH  = pObject.mTime.substring(0, 2);
            String tMi= pObject.mTime.substring(2, 4);
            String tS = pObject.mTime.substring(4, 6);
            String tD = pObject.mDate.substring(0, 2);
            String tMo = pObject.mDate.substring(2, 4);
            String tY = pObject.mDate.substring(4, 6);

            // Example: time 123519 becomes 12:35:19.
            pObject.mTimeFormatted = tH + ":" + tMi + ":" + tS;
            int tYear = Integer.parseInt(tY);
            // two-digit years below 70 belong to the 2000s
            tYear = tYear < 70 ? 2000 + tYear : 1900 + tYear;
            pObject.mDateFormatted = tYear + "-" + tMo + "-" + tD;
            pObject.mDateTime = pObject.mDateFormatted + ", " + pObject.mTimeFormatted + " UTC";
            
            Calendar tCal = FUtil.getCalendar();
            tCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tD));
            // Calendar months are zero-based, so month 03 is set as 2.
            tCal.set(Calendar.MONTH, Integer.parseInt(tMo)-1);
            tCal.set(Calendar.YEAR, tYear);
            tCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tH));
            tCal.set(Calendar.MINUTE, Integer.parseInt(tMi));
            tCal.set(Calendar.SECOND, Integer.parseInt(tS));
            // Clearing milliseconds makes the timestamp depend only on the sentence, not on what
            // the calendar held before.
            tCal.set(Calendar.MILLISECOND, 0);
            
            pObject.mTimestamp = tCal.getTimeInMillis();
        } catch (Exception e) {
            // EMPTY
        }
        // km/h conversion
        try {
            NumberFormat tNf = NumberFormat.getNumberInstance();
            tNf.setMaximumFractionDigits(0);
            // One knot is 1.852 km/h. The result is rounded to a whole number in the default
            // locale, so 22.4 knots becomes "41". A speed that does not parse keeps its raw text.
            pObject.mSpeed = tNf.format(new Float(pObject.mSpeed).floatValue() * 1.852);
            
        } catch (Exception e) {
            // EMPTY
        }
        // precalculate Longitude/Latitude in degree
        pObject.mLongDeg = FGpsUtil.nmeaToDegree(pObject.mLongitude, pObject.mLongDir);
        pObject.mLatDeg = FGpsUtil.nmeaToDegree(pObject.mLatitude, pObject.mLatDir);
    }
}

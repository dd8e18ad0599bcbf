package de.jallefen.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FGpsUtil {

    /**
     * Equatorial radius in metres; llaToEcef and ecefToLla scale by it, so altitudes and x, y, z
     * are in metres too.
     */
    private static final double EARTH_RADIUS = 6378137;
    private static final double FLATTENING = 0.003352810664781205;
    /**
     * Must equal FLATTENING * (2 - FLATTENING). llaToEcef uses the flattening and ecefToLla uses
     * this value, so changing only one breaks the round trip.
     */
    private static final double ECCENTRICITY_SQUARED = 0.00669437999020854;

    /**
     * These formats are shared static instances. DecimalFormat is not synchronized, so callers on
     * several threads need outside locking around formatLL.
     */
    private static DecimalFormat dfTwo = dotDecimalSeparator("00");
    private static DecimalFormat dfTwoDotFour = dotDecimalSeparator("00.0000");
    private static DecimalFormat dfTwoDotSix = dotDecimalSeparator("00.000000");
    private static DecimalFormat dfThree = dotDecimalSeparator("000");
    private static DecimalFormat dfThreeDotSix = dotDecimalSeparator("000.000000");

    /**
     * Values for the coord argument of formatLL; any other value yields an empty string.
     */
    public static final int COORD_NMEA = 0;

    public static final int COORD_DECIMAL = 1;

    public static final int COORD_MIN_SEC = 2;

    /***************************************************************************
     * Prueft die NMEA-Checksumme
     * 
     * @param pGPSdata
     *            NMEA-String inklusive der Checksumme
     * @return true, falls der Check-Sum Test gelungen ist
     */
    public static boolean check_sum(String pGPSdata) {
        // Null gives false. Without a '*' the extracted sum is null, so the comparison also gives
        // false.
        return pGPSdata != null ? calc_check_sum(extract_gps_data(pGPSdata)).equals(extract_gps_sum(pGPSdata)) : false;
    }

    /***************************************************************************
     * Berechnet die Checksumme eines NMEA-Strings (ohne * und ohne
     * fuehrendem $-Zeichen und ohne Checksumme)
     * 
     * @param pGPSdata
     *            NMEA-String ohne Checksumme ohne fuehrendem $-Zeichen
     * @return Checksumme als Hexadezimal String
     */
    public static String calc_check_sum(String pGPSdata) {
        // XOR of all bytes as two uppercase hex digits, e.g. "AB" gives 0x41 ^ 0x42 = 0x03,
        // returned as "03".
        int c = 0;
        byte b[] = null;
        try {
            // ISO-8859-1 maps each char below 256 to exactly one byte. The platform default
            // charset is used only if this throws.
            b = pGPSdata.getBytes("ISO-8859-1");
        } catch (Exception e) {
            e.printStackTrace();
            b = pGPSdata.getBytes();
        }
        for (int i = 0; i < b.length; i++) {
            // Bytes are signed; without the mask a byte of 0x80 or more would sign-extend and make
            // c negative.
            c = (c ^ b[i]) & 0xFF;
        }
        // Splitting into c / 16 and c % 16 keeps the leading zero: 3 gives "03", where
        // Integer.toHexString(3) alone gives "3".
        return (Integer.toHexString(c / 16) + Integer.toHexString(c % 16)).toUpperCase().trim();
    }

    /**
     * Same XOR checksum over raw bytes; the array must already exclude '$', '*' and the sum.
     */
    public static String calculate_check_sum(byte[] pArray) {
        int c = 0;
        for (byte b : pArray) {
            c = (c ^ b) & 0xFF;
        }
        return (Integer.toHexString(c / 16) + Integer.toHexString(c % 16)).toUpperCase().trim();
    }

    /***************************************************************************
     * Liefert die Checksumme eines NMEA-Strings
     * 
     * @param pData
     *            NMEA-String inklusive der Checksumme
     * @return Checksumme vom letzten "*"-Zeichen bis Ende des Datensatzes
     */
    private static String extract_gps_sum(String pData) {
        int tPos = 0;
        // Takes the text after the last '*', trimmed; null when there is no '*'.
        return pData != null && (tPos = pData.lastIndexOf("*")) >= 0 ? FUtil.substring(pData, tPos + 1, pData.length())
                .trim() : null;
    }

    /***************************************************************************
     * Liefert den NMEA-String (ohne * und ohne fuehrendem $-Zeichen und ohne
     * Checksumme)
     * 
     * @param pGPSdata
     *            NMEA-String inklusive der Checksumme
     * @return NMEA-String ohne fuehrendes $-Zeichen bis vor das letzte
     *         *-Zeichen bzw. bis Ende des Datensatzes
     */
    public static String extract_gps_data(String pGPSdata) {
        if (pGPSdata != null) {
            int i = 0;
            int t = pGPSdata.length();
            if (pGPSdata.startsWith("$")) {
                i = 1;
            }
            // A '*' at index 0 is not treated as the checksum marker because the test is > 0.
            if (pGPSdata.lastIndexOf("*") > 0) {
                t = pGPSdata.lastIndexOf("*") - i;
            }
            return FUtil.substring(pGPSdata, i, t).trim();
        }
        return null;
    }

    /**
     * Converts latitude, longitude and altitude into ECEF coordinates
     * 
     * @param lla
     *            array of latitude, longitude and altitude
     * @return array of x, y, and z
     */
    public static double[] llaToEcef(double[] lla) {
        // Input is degrees, degrees, metres. Example: {0, 0, 0} gives x = 6378137, y = 0, z = 0.
        double degToRad = Math.PI / 180.;
        double lat = lla[0] * degToRad;
        double lon = lla[1] * degToRad;
        double alt = lla[2];

        double clat = Math.cos(lat);
        double slat = Math.sin(lat);
        double clon = Math.cos(lon);
        double slon = Math.sin(lon);
        double t = 1 - FLATTENING;
        t *= t;
        // c * EARTH_RADIUS is the prime-vertical radius. At latitude 90 the z term becomes 6378137
        // * (1 - FLATTENING), about 6356752 m.
        double c = 1 / Math.sqrt(clat * clat + t * slat * slat);
        double s = t * c;
        c *= EARTH_RADIUS;

        double x = (c + alt) * clat * clon;
        double y = (c + alt) * clat * slon;
        double z = (s * EARTH_RADIUS + alt) * slat;
        double[] xyz = { x, y, z };

        return xyz;
    }

    /**
     * Converts x, y and z coordinates into latitude, longitude and altitude
     * 
     * @param xyz
     *            array with x, y, and z
     * @return lla array of latitude, longitude and altitude
     */
    public static double[] ecefToLla(double[] xyz) {
        double x = xyz[0];
        double y = xyz[1];
        double z = xyz[2];
        // atan2 keeps the longitude in (-180, 180] degrees.
        double lon = Math.atan2(y, x);

        double r = Math.sqrt(x * x + y * y);
        // Starting value for the latitude iteration.
        double lat = Math.atan2(z, r * (1.0 - ECCENTRICITY_SQUARED));
        double c = 0.0;
        // At most 10 passes; the loop stops early once the latitude no longer changes at all.
        // Example: {6378137, 0, 0} stops in the first pass at lat 0, alt 0.
        for (int i = 0; i < 10; i++) {
            double l = lat;
            double sl = Math.sin(lat);
            c = 1 / Math.sqrt(1 - ECCENTRICITY_SQUARED * sl * sl);
            lat = Math.atan2(z + EARTH_RADIUS * c * ECCENTRICITY_SQUARED * sl, r);
            if (lat == l) {
                break;
            }
        }
        // c comes from the last pass, so the altitude matches the final latitude.
        double alt = r / Math.cos(lat) - EARTH_RADIUS * c;

        double[] lla = { lat * 180 / Math.PI, lon * 180 / Math.PI, alt };

        return lla;
    }

    /**
     * NMEA-String in Dezimalgrad umrechnen
     * 
     * 
     * @param pLongLat
     *            Laengen-oder Breitengrad
     * @param pDirection
     *            Die Richtung die vor Longitude oder Latitude steht, also
     *            meistens "W", "N", "S", "O" oder "E", als String
     * @return Dezimalgrad
     */
    public static double nmeaToDegree(String pLongLat, String pDirection) {
        try {
            // Expects ddmm.mmmm or dddmm.mmmm. The two digits before '.' begin the minutes, e.g.
            // "4220.0141" gives 42 + 20.0141 / 60 = 42.333568.
            double tDegree = Double.valueOf(pLongLat.substring(0, pLongLat.indexOf(".") - 2));
            double tMinute = Double.valueOf(pLongLat.substring(pLongLat.indexOf(".") - 2)) / 60.0;
            // Only "S" or "W", in any case, negates. "N", "E" and "O" stay positive.
            return pDirection.toUpperCase().contains("S") || pDirection.toUpperCase().contains("W") ? (tDegree + tMinute)
                    * (-1) : tDegree + tMinute;
        } catch (Exception e) {
            // Null input, a missing '.' or fewer than three characters before it all end here. The
            // resulting 0 looks the same as a real 0 degrees.
            return 0;
        }
    }

    /**
     * Wrapper for formatLatitude with NMEA format
     * 
     * @param deg
     *            degree to format
     * @return String with format [-]ddmm.mmmm
     * 
     * @see formatLatitude(double, int)
     */
    public static String formatLatitude(double deg) {
        return formatLatitude(deg, COORD_NMEA);
    }

    /**
     * Wrapper for formatLongitude with NMEA format
     * 
     * @param deg
     *            degree to format
     * @return String with format [-]dddmm.mmmm
     * 
     * @see formatLongitude(double, int)
     */
    public static String formatLongitude(double deg) {
        return formatLongitude(deg, COORD_NMEA);
    }

    /**
     * Wrapper for formatLL with longitude = false
     * 
     * @param deg
     *            degree to format to latitude format
     * @param coord
     *            target format COORD_*
     * @return latitude formatted according to coord
     * 
     * @see formatLL(double, int, boolean)
     */
    public static String formatLatitude(double deg, int coord) {
        return formatLL(deg, coord, false);
    }

    /**
     * Wrapper for formatLL with longitude = true
     * 
     * @param deg
     *            degree to format to longitude format
     * @param coord
     *            target format COORD_*
     * @return longitude formatted according to coord
     * 
     * @see formatLL(double, int, boolean)
     */
    public static String formatLongitude(double deg, int coord) {
        return formatLL(deg, coord, true);
    }

    /**
     * Formats a latitude or longitude to a specific representation format. The
     * format spec is given in as parameter <b>coord</b>.
     * 
     * @param deg
     *            degree to format
     * @param coord
     *            target format COORD_*
     * @param longitude
     *            true for longitude, false for latitude
     * @return String with format [-]dddmm.mmmm, [-]ddd.dddddd or
     *         [-]ddd'mm'ss", empty for an unknown format
     */
    private static String formatLL(double deg, int coord, boolean longitude) {
        StringBuffer sb = new StringBuffer();
        // The sign is written separately so the digit formats only ever see non-negative values.
        if (deg < 0) {
            sb.append("-");
            deg = -deg;
        }
        // Clamping happens after the sign is removed, so a longitude of -200 formats as -180.
        deg = Math.min(deg, longitude ? 180 : 90);
        double d, m;
        switch (coord) {
        // Example: latitude 42.333568 gives "42" + "20.0141" = "4220.0141"; longitude 71.070983
        // gives "071" + "04.2590".
        case COORD_NMEA:
            d = Math.floor(deg);
            m = (deg - d) * 60.0;
            sb.append(longitude ? dfThree.format(d) : dfTwo.format(d));
            sb.append(dfTwoDotFour.format(m));
            return sb.toString();
        case COORD_DECIMAL:
            sb.append(longitude ? dfThreeDotSix.format(deg) : dfTwoDotSix.format(deg));
            return sb.toString();
        // Seconds are rounded to whole numbers, e.g. 42.5 gives 42'30'00".
        case COORD_MIN_SEC:
            d = Math.floor(deg);
            deg = (deg - d) * 60.0;
            m = Math.floor(deg);
            double s = (deg - m) * 60.0;
            sb.append(longitude ? dfThree.format(d) : dfTwo.format(d)).append("'");
            sb.append(dfTwo.format(m)).append("'");
            sb.append(dfTwo.format(s)).append("\"");
            return sb.toString();
        default:
            return "";
        }
    }

    /**
     * Forces '.' as separator whatever the default locale, e.g. a German locale would otherwise
     * print ','.
     */
    private static DecimalFormat dotDecimalSeparator(String format) {
        DecimalFormat df = new DecimalFormat(format);
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return df;
    }

    /**
     * Example: 4220.0141 gives 42 + 20.0141 / 60 = 42.333568. For negatives, ceil and Java's %
     * both keep the sign, so -4220.0141 gives -42.333568.
     */
    public static final double convertGprmcToDegree(double pGprmc) {
        double tDegree = pGprmc < 0 ? Math.ceil(pGprmc / 100.0) : Math.floor(pGprmc / 100.0);
        double tMinutes = pGprmc % 100.0;
        return tDegree + tMinutes / 60.0;
    }

    /**
     * Inverse of convertGprmcToDegree, e.g. 42.333568 gives 4200 + 0.333568 * 60 = 4220.01408.
     * -42.5 gives -4230.
     */
    public static final double convertDegreeToGprmc(double pDegree) {
        double tGprmc = pDegree < 0 ? Math.ceil(pDegree) * 100.0 : Math.floor(pDegree) * 100.0;
        return tGprmc + (pDegree % 1.0) * 60.0;
    }

    /**
     * Prints each intermediate step that check_sum uses on a fixed GPRMC sentence.
     */
    public static void main(String args[]) {

        String tGPS = "$GPRMC,145452.699,A,4220.0141,N,07104.2590,W,,,190105,,*14";

        System.out.println(tGPS);
        System.out.println(extract_gps_sum(tGPS));
        System.out.println(extract_gps_data(tGPS));
        System.out.println(calc_check_sum(extract_gps_data(tGPS)));
        System.out.println("" + check_sum(tGPS));

    }

}

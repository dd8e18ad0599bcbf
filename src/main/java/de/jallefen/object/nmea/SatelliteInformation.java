package de.jallefen.object.nmea;

/**
 * A SatelliteInformation contains satellite information.
 *
 * @see de.jallefen.object.nmea.GPGSVSentence
 */
public class SatelliteInformation {

    int PRN;
    int elevation;
    int azimuth;
    int SNR;
    

    /**
     * Construct a new SatelliteInformation from the provided fields.
     *
     * @param PRN The GPS satellite PRN.
     * @param elevation The elevation of the satellite.
     * @param azimuth The azimuth of the satellite.
     * @param SNR The SNR of the satellite.
     */
    public SatelliteInformation(int PRN, int elevation, int azimuth, int SNR) {
        this.PRN = PRN;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.SNR = SNR;
    }


    SatelliteInformation() {
    }


    /**
     * Returns the PRN of this satellite.
     *
     * @return The PRN of this satellite.
     */
    public int getPRN() {
        return PRN;
    }


    /**
     * Return the elevation of this satellite.
     *
     * @return The elevation of this satellite.
     */
    public int getElevation() {
        return elevation;
    }


    /**
     * Return the azimuth of this satellite.
     *
     * @return The azimuth of this satellite.
     */
    public int getAzimuth() {
        return azimuth;
    }


    /**
     * Return the SNR of this satellite.
     *
     * @return The SNR of this satellite.
     */
    public int getSNR() {
        return SNR;
    }


    /**
     * Return a String summary of this SatelliteInformation.
     *
     * Examples:
     * <pre>
     * // PRN, Elevation, Azimuth, SNR
     * 10, 72, 18, -1
     * </pre>
     *
     * @see Object#toString
     * @return The String summary of this SatelliteInformation.
     */
    @Override
    public String toString() {
        return (PRN + ", " +
                elevation + ", " +
                azimuth + ", " +
                SNR);
    }

}

package de.jallefen.license;

import Aladdin.Hasp;

/**
 * Checks the license of the application through the HASP dongle: the license
 * is valid when the dongle can be read with the vendor code.
 */
public class FLicenseManager {

    /**
     * The vendor code of the HASP dongle. It is the maker's secret and not part
     * of the sources: a placeholder.
     */
    private static final String VENDOR_CODE = "";

    private final Hasp mHasp = new Hasp(Hasp.HASP_DEFAULT_FID);

    private boolean mValid = false;

    public FLicenseManager() {
        try {
            new FDongleFeatures(mHasp, VENDOR_CODE);
            mValid = true;
        }
        catch (FLicenseException tException) {
            // not valid: the caller reports the HASP status of getLastError()
        }
    }

    public boolean isValid() {
        return mValid;
    }

    /**
     * @return the HASP status code of the last dongle call.
     */
    public int getLastError() {
        return mHasp.getLastError();
    }
}

package de.jallefen.license;

import Aladdin.Hasp;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

/**
 * Checks the licence of the application through the HASP dongle: the licence
 * is valid when the dongle can be read with the vendor code.
 */
public class FLicenseManager {

    private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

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
            mLogger.error("licence check failed: {}", tException.getMessage());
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

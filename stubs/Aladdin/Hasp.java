/*
 * STAND-IN for the HASP SRM dongle API (Aladdin/SafeNet vendor SDK, a device
 * driver; not served by any registry). It holds only the members that
 * de.jallefen.license calls, and it finds no dongle: every call fails with
 * HASP_HASP_NOT_FOUND (7). The licence check stays in force.
 */
package Aladdin;

public class Hasp {

    /** Feature id of the default feature. */
    public static final int HASP_DEFAULT_FID = 0;

    /** Status: the protection key is not available. */
    public static final int HASP_HASP_NOT_FOUND = 7;

    private int mStatus = 0;

    public Hasp(int pFeatureId) {
    }

    /**
     * @return the information about the dongle, or null when it can't be read
     *         (see {@link #getLastError()}); always null here, as no dongle is
     *         found.
     */
    public String getInfo(String pScope, String pFormat, String pVendorCode) {
        mStatus = HASP_HASP_NOT_FOUND;
        return null;
    }

    public int getLastError() {
        return mStatus;
    }
}

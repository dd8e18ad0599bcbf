package de.jallefen.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import Aladdin.Hasp;

import org.junit.Test;

public class FDongleFeaturesTest {

    @Test
    public void noDongleMeansNoLicence() {
        Hasp tHasp = new Hasp(Hasp.HASP_DEFAULT_FID);
        try {
            new FDongleFeatures(tHasp, "");
            fail();
        }
        catch (FLicenseException tExpected) {
            assertEquals("HaspInfo is null: VendorCode or Dongle invalid.", tExpected.getMessage());
        }
        FLicenseManager tManager = new FLicenseManager();
        assertFalse(tManager.isValid());
        assertEquals("HASP SRM protection key no longer available.", new FLicenseException().getHaspMessage(tManager.getLastError()));
        assertEquals("HASP: OK", new FLicenseException().getHaspMessage(0));
        assertEquals("HASP: Unknown error with ID 2", new FLicenseException().getHaspMessage(2));
    }
}

/*
 * Checks that FLicenseException turns numeric dongle status codes into message texts: a known
 * code, the OK code, and a code without a text, which falls back to a generic message carrying its
 * number.
 */
package de.jallefen.license;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FDongleFeaturesTest {

    @Test
    public void haspMessages() {
        assertEquals("HASP SRM protection key no longer available.", new FLicenseException().getHaspMessage(7));
        assertEquals("HASP: OK", new FLicenseException().getHaspMessage(0));
        assertEquals("HASP: Unknown error with ID 2", new FLicenseException().getHaspMessage(2));
    }
}

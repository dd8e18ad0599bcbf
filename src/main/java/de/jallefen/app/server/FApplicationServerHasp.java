/*
 * Application server variant that refuses to start without a valid dongle license. Its
 * preInitialize override creates an FLicenseManager and returns false when the license is invalid,
 * which makes the base constructor exit the JVM.
 */
package de.jallefen.app.server;

import de.jallefen.license.FLicenseException;
import de.jallefen.license.FLicenseManager;

public class FApplicationServerHasp extends FApplicationServer {

	private FLicenseManager mLicenseManager = null;

	public boolean preInitialize() {

		if (super.preInitialize()) {
			// init the license manager
			mLogger.info("Starting license manager");
			mLicenseManager = new FLicenseManager();

			if (mLicenseManager.isValid()) {
				return true;
			}

			// write license error in logger
			mLogger.error((new FLicenseException()).getHaspMessage(mLicenseManager.getLastError()));
			mLogger.debug("NO VALID HASP DONGLE FOUND - EXITING.");
		}

		return false;
	}
}

/*
 * Base for handlers that inspect modem lines for unsolicited notices.
 */
package de.jallefen.object.modem;

abstract class URC {

	protected GSMModem modem;

	public URC(GSMModem modem) {
		this.modem = modem;
	}

	public abstract void check(String line);
}

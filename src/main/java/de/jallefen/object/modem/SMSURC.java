/*
 * Picks new-message notices out of modem lines and passes their storage index to the modem.
 */
package de.jallefen.object.modem;

class SMSURC extends URC {

	public SMSURC(GSMModem modem) {
		super(modem);
	}

	public void check(String line) {

		int index, b, e;

		b = line.indexOf("+CMTI: ");
		if(b == -1) {
			return;
		}
		b += "+CMTI: ".length();
		b = line.indexOf(",", b);
		if(b == -1) {
			return;
		}
		// For example "+CMTI: \"SM\",3\r\n" yields index 3; a missing part or an unparsable number
		// drops the line silently.
		b += ",".length();
		e = line.indexOf("\r\n", b);
		if(e == -1) {
			return;
		}
		try {
			index = Integer.parseInt(line.substring(b, e));
		} catch(NumberFormatException n) {
			return;
		}

		modem.SMSReceived(index);
	}
}

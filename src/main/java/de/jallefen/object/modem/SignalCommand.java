/*
 * Queries signal quality with AT+CSQ and converts the first reported value to dBm. Reply lines are
 * handled in order: the echo, then the +CSQ line, then OK.
 */
package de.jallefen.object.modem;

class SignalCommand extends Command {

	private int state, dbm;

	public SignalCommand(GSMModem modem) {
		super(modem);
	}

	public void issue() {

		state = 0;
		// The 1 s deadline is set only when the write succeeds.
		if(write("AT+CSQ" + (char)0x0D)) {
			endTime = System.currentTimeMillis() + 1000L;
		}

		issued = true;
	}

	public boolean useLine(String line) {

		if(usingInput && checkError(line)) {
			return true;
		}

		switch(state) {
			case 0:
				if(checkEcho(line)) {
					state++;
					usingInput = true;
					return true;
				} else {
					// Returning false leaves the line unconsumed while the echo has not yet
					// appeared.
					return false;
				}
			case 1:
				int b = line.indexOf("+CSQ: ");
				if(b == -1) {
					return true;
				}
				b += "+CSQ: ".length();
				// Only the value before the comma is used; a reply with no comma counts as an
				// error.
				int e = line.indexOf(",", b);
				if(e == -1) {
					error();
					return true;
				}
				try {
					dbm = rssi2dbm(Integer.parseInt(line.substring(b, e)));
				} catch(NumberFormatException n) {
					error();
					return true;
				}
				state++;
				return true;
			case 2:
				if(checkOK(line)) {
					commandReady = true;
					usingInput = false;
				}
				return true;
			default:
				throw new IllegalStateException();
		}
	}

	public int dbm() {
		return dbm;
	}

	private int rssi2dbm(int rssi) {

		// values outside 0..31 carry no signal information
		if(rssi < 0 || rssi > 31) {
			return -1000;
		}

		// For example, rssi 15 gives 15*2-113 = -83 dBm.
		return (rssi * 2) - 113;
	}
}

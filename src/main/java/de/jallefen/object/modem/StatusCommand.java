/*
 * Reads the modem activity status with AT+CPAS through the same sequence of echo, reply and OK,
 * and keeps the parsed number for pas().
 */
package de.jallefen.object.modem;

class StatusCommand extends Command {

	private int state, pas;

	public StatusCommand(GSMModem modem) {
		super(modem);
	}

	public void issue() {

		state = 0;
		if(write("AT+CPAS" + (char)0x0D)) {
			// The short 250 ms deadline is set only if the write succeeded.
			endTime = System.currentTimeMillis() + 250L;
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
					return false;
				}
			case 1:
				int b = line.indexOf("+CPAS: ");
				if(b == -1) {
					return true;
				}
				b += "+CPAS: ".length();
				// For example "+CPAS: 0\r\n" gives 0; a missing CRLF or a non-numeric value
				// reports an error.
				int e = line.indexOf("\r\n", b);
				if(e == -1) {
					error();
					return true;
				}
				try {
					pas = Integer.parseInt(line.substring(b, e));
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

	public int pas() {
		return pas;
	}
}

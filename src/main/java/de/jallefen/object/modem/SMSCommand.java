/*
 * Runs SMS operations on a GSM modem as a line-driven state machine over AT commands. A caller
 * first picks one operation with a setter, which records `action` and its arguments. Then
 * `issue()` writes the matching AT command and sets a deadline, and each reply line goes through
 * `useLine` to a handler that advances `state` until OK sets `commandReady`. Results are read
 * afterwards through `number()`, `index()`, `message()` and `list()`. Storing and sending wait for
 * the "> " prompt with the line delimiter switched off, then write the PDU hex ended by Ctrl-Z.
 */
package de.jallefen.object.modem;

import de.jallefen.io.lineio.LineIO;

import java.util.ArrayList;

class SMSCommand extends Command {

	/**
	 * Values for `action`; only the last setter called before `issue()` takes effect, because each
	 * setter overwrites `action`.
	 */
	private static final int SMS_SET_SERVICE_CENTER = 0;
	private static final int SMS_GET_SERVICE_CENTER = 1;
	private static final int SMS_GET_MESSAGE = 2;
	private static final int SMS_GET_LIST = 3;
	private static final int SMS_STORE = 4;
	private static final int SMS_ERASE = 5;
	private static final int SMS_STORE_SEND = 6;
	private static final int SMS_SEND = 7;

	/**
	 * `state` counts the reply steps already consumed for the current action and is reset to 0 by
	 * `issue()`.
	 */
	private int action, state;
	/**
	 * `number` is input for set, store and send, and output of the service-centre query; `issue()`
	 * replaces `data` with the PDU hex that is written after the prompt.
	 */
	private String number, data;
	/**
	 * `index` is input for read, erase and stored send, and is overwritten by the storage index
	 * reported in the +CMGW reply.
	 */
	private int store, index;
	private SMSMessage sms;
	/**
	 * Entries are collected in `smsList` while the listing arrives; `smsArray` is filled only once
	 * the final OK is seen.
	 */
	private ArrayList<SMSMessage> smsList;
	private SMSMessage[] smsArray;
	/**
	 * Raw chunks gathered while the delimiter is off, so that a "> " split across reads is still
	 * found.
	 */
	private String lineInput;

	public SMSCommand(GSMModem modem) {
		super(modem);
	}

	public void setSMSServiceCenter(String number) {
		action = SMS_SET_SERVICE_CENTER;
		this.number = number == null ? "" : number;
	}

	public void getSMSServiceCenter() {
		action = SMS_GET_SERVICE_CENTER;
	}

	public void getSMSMessage(int index) {
		action = SMS_GET_MESSAGE;
		this.index = index;
	}

	public void getSMSList(int store) {
		action = SMS_GET_LIST;
		this.store = store;
		// A fresh list per request keeps an earlier listing from leaking into this one.
		smsList = new ArrayList<SMSMessage>();
	}

	public void SMSStore(int store, String number, String data) {
		action = SMS_STORE;
		this.store = store;
		this.number = number == null ? "" : number;
		this.data = data == null ? "" : data;
	}

	public void SMSErase(int index) {
		action = SMS_ERASE;
		this.index = index;
	}

	/**
	 * Sends the already stored message at `index`, in contrast to the two-argument overload, which
	 * sends new text directly.
	 */
	public void SMSSend(int index) {
		action = SMS_STORE_SEND;
		this.index = index;
	}

	public void SMSSend(String number, String data) {
		action = SMS_SEND;
		this.number = number == null ? "" : number;
		this.data = data == null ? "" : data;
	}

	public void issue() {

		state = 0;

		switch(action) {
			case SMS_SET_SERVICE_CENTER:
				// 0x0D is the carriage return that ends an AT command line; the deadline is set
				// only if the write succeeds.
				if(write("AT+CSCA=\"" + number + "\"" + (char)0x0D)) {
					endTime = System.currentTimeMillis() + 1000L;
				}
				break;
			case SMS_GET_SERVICE_CENTER:
				if(write("AT+CSCA?" + (char)0x0D)) {
					endTime = System.currentTimeMillis() + 1000L;
				}
				break;
			case SMS_GET_MESSAGE:
				if(write("AT+CMGR=" + index + (char)0x0D)) {
					endTime = System.currentTimeMillis() + 5000L;
				}
				break;
			case SMS_GET_LIST:
				if(write("AT+CMGL=" + store + (char)0x0D)) {
					endTime = System.currentTimeMillis() + 30000L;
				}
				break;
			case SMS_STORE:
				// The third argument is true only for store 0 or 1, the two "REC" statuses in the
				// `store(int)` mapping.
				byte b[] = PDU.compose(number, data, store <= 1);
				// The length given to the modem excludes the leading byte and the b[0] bytes after
				// it; for example, 20 bytes with b[0] = 7 gives l = 12.
				int l = b.length - 1 - b[0];
				data = PDU.bytesToHex(b);
				if(write("AT+CMGW=" + l + "," + store + (char)0x0D)) {
					endTime = System.currentTimeMillis() + 5000L;
				}
				break;
			case SMS_ERASE:
				if(write("AT+CMGD=" + index + (char)0x0D)) {
					endTime = System.currentTimeMillis() + 5000L;
				}
				break;
			case SMS_STORE_SEND:
				if(write("AT+CMSS=" + index + (char)0x0D)) {
					endTime = System.currentTimeMillis() + 10000L;
				}
				break;
			case SMS_SEND:
				// Direct sending always composes with false here.
				byte b2[] = PDU.compose(number, data, false);
				int l2 = b2.length - 1 - b2[0];
				data = PDU.bytesToHex(b2);
				if(write("AT+CMGS=" + l2 + (char)0x0D)) {
					endTime = System.currentTimeMillis() + 5000L;
				}
				break;
		}

		// `issued` is set even when the write failed and no deadline was set.
		issued = true;
	}

	public boolean useLine(String line) {

		switch(action) {
			case SMS_SET_SERVICE_CENTER:
				return useLineSetSMSServiceCenter(line);
			case SMS_GET_SERVICE_CENTER:
				return useLineGetSMSServiceCenter(line);
			case SMS_GET_MESSAGE:
				return useLineGetSMSMessage(line);
			case SMS_GET_LIST:
				return useLineGetSMSList(line);
			case SMS_STORE:
				return useLineSMSStore(line);
			case SMS_ERASE:
				return useLineSMSErase(line);
			case SMS_STORE_SEND:
				return useLineSMSStoreSend(line);
			case SMS_SEND:
				return useLineSMSSend(line);
			default:
				throw new IllegalStateException();
		}
	}

	private boolean useLineSetSMSServiceCenter(String line) {

		// Error lines are claimed only after the echo has been taken, so before that they are left
		// to other readers.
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
					// Returning false leaves a non-echo line unclaimed by this command.
					return false;
				}
			case 1:
				if(checkOK(line)) {
					commandReady = true;
					usingInput = false;
				}
				return true;
			default:
				throw new IllegalStateException();
		}
	}

	private boolean useLineGetSMSServiceCenter(String line) {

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
				// Lines without the prefix are skipped. For `+CSCA: "+123",145` the number becomes
				// "+123"; a missing closing quote and comma counts as an error.
				int b = line.indexOf("+CSCA: \"");
				if(b == -1) {
					return true;
				}
				b += "+CSCA: \"".length();
				int e = line.indexOf("\",", b);
				if(e == -1) {
					error();
					return true;
				}
				number = line.substring(b, e);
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

	private boolean useLineGetSMSMessage(String line) {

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
			case 1: {
				SMSMessage s = new SMSMessage();
				// A parsed header moves on to the PDU line. A header that is present but
				// unparsable sets `sms` to null and jumps to waiting for OK.
				int l = parseCMGR(line, s);
				if(l > 0) {
					sms = s;
					state++;
				} else if(line.indexOf("+CMGR: ") != -1) {
					sms = null;
					state = 3;
				}
				return true;
			}
			case 2: {
				String s = line;
				// Lines arrive with their trailing CRLF, which is cut off here; a line without it
				// yields empty hex.
				int l = s.indexOf("\r\n");
				if(l == -1) {
					s = "";
				} else {
					s = s.substring(0, l);
				}
				byte[] b = PDU.hexToBytes(s);
				// Status 0 or 1 marks a received message. The parsed PDU replaces the header
				// object but keeps its requested index and status.
				SMSMessage m = PDU.interpret(b, sms.status <= 1);
				m.index = index;
				m.status = sms.status;
				sms = m;
				state++;
				return true;
			}
			case 3:
				if(checkOK(line)) {
					commandReady = true;
					usingInput = false;
				}
				return true;
			default:
				throw new IllegalStateException();
		}
	}

	private boolean useLineGetSMSList(String line) {

		// Errors are checked only while a header is expected, not while a PDU line is expected.
		if(state == 1 && checkError(line)) {
			return true;
		}

		switch(state) {
			case 0:
				if(checkEcho(line)) {
					// A single scratch object takes each header in turn, and a new message is
					// built from every PDU.
					sms = new SMSMessage();
					state++;
					usingInput = true;
					return true;
				} else {
					return false;
				}
			case 1: {
				int l = parseCMGL(line, sms);
				if(l > 0) {
					state++;
				} else if(checkOK(line)) {
					smsArray = smsList.toArray(new SMSMessage[smsList.size()]);
					commandReady = true;
					usingInput = false;
				}
				return true;
			}
			case 2: {
				String s = line;
				int l = s.indexOf("\r\n");
				if(l == -1) {
					s = "";
				} else {
					s = s.substring(0, l);
				}
				byte[] b = PDU.hexToBytes(s);
				SMSMessage m = PDU.interpret(b, sms.status <= 1);
				m.index = sms.index;
				m.status = sms.status;
				smsList.add(m);
				// Going back to state 1 expects the next header, or the OK that ends the list.
				state--;
				return true;
			}
			default:
				throw new IllegalStateException();
		}
	}

	private boolean useLineSMSStore(String line) {

		// Before state 3 the prompt and echo steps handle errors themselves.
		if(state >= 3 && checkError(line)) {
			return true;
		}

		switch(state) {
			case 0:
				if(checkEcho(line)) {
					state++;
					usingInput = true;
					// The "> " prompt is not followed by a line end, so the delimiter is cleared
					// to receive raw chunks.
					modem.setLineIODelimiter(null);
					lineInput = "";
					return true;
				} else {
					return false;
				}
			case 1:
				lineInput += line;

				// An error before the prompt restores the delimiter but leaves `state` at 1.
				if(checkError(lineInput)) {
					modem.setLineIODelimiter(LineIO.DEFAULT_DELIMITER);
					return true;
				}

				if(lineInput.indexOf("> ") != -1) {
					modem.setLineIODelimiter(LineIO.DEFAULT_DELIMITER);
					// 0x1A (Ctrl-Z) ends the PDU hex.
					write(data + (char)0x1A);
					state++;
				}
				return true;
			case 2:
				// Waits for the echoed PDU, recognised by the Ctrl-Z character.
				if(line.indexOf("\u001a") != -1) {
					state++;
				}
				return true;
			case 3:
				// For example, "+CMGW: 7\r\n" sets `index` to 7; a missing CRLF or a non-number
				// counts as an error.
				int b = line.indexOf("+CMGW: ");
				if(b == -1) {
					return true;
				}
				b += "+CMGW: ".length();
				int e = line.indexOf("\r\n", b);
				if(e == -1) {
					error();
					return true;
				}
				try {
					index = Integer.parseInt(line.substring(b, e));
				} catch(NumberFormatException n) {
					error();
					return true;
				}
				state++;
				return true;
			case 4:
				if(checkOK(line)) {
					commandReady = true;
					usingInput = false;
				}
				return true;
			default:
				throw new IllegalStateException();
		}
	}

	private boolean useLineSMSErase(String line) {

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
				if(checkOK(line)) {
					commandReady = true;
					usingInput = false;
				}
				return true;
			default:
				throw new IllegalStateException();
		}
	}

	private boolean useLineSMSStoreSend(String line) {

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
				if(checkOK(line)) {
					commandReady = true;
					usingInput = false;
				}
				return true;
			default:
				throw new IllegalStateException();
		}
	}

	private boolean useLineSMSSend(String line) {

		if(state >= 3 && checkError(line)) {
			return true;
		}

		switch(state) {
			case 0:
				if(checkEcho(line)) {
					state++;
					usingInput = true;
					modem.setLineIODelimiter(null);
					lineInput = "";
					return true;
				} else {
					return false;
				}
			case 1:
				lineInput += line;

				if(checkError(lineInput)) {
					modem.setLineIODelimiter(LineIO.DEFAULT_DELIMITER);
					return true;
				}

				if(lineInput.indexOf("> ") != -1) {
					modem.setLineIODelimiter(LineIO.DEFAULT_DELIMITER);
					write(data + (char)0x1A);
					state++;
				}
				return true;
			case 2:
				if(line.indexOf("\u001a") != -1) {
					state++;
				}
				return true;
			case 3:
				// The +CMGS reply only advances `state`; its value is not kept.
				if(line.indexOf("+CMGS: ") != -1) {
					state++;
				}
				return true;
			case 4:
				if(checkOK(line)) {
					commandReady = true;
					usingInput = false;
				}
				return true;
			default:
				throw new IllegalStateException();
		}
	}

	/**
	 * Reads a header of the form "+CMGL: index,stat,alpha,length". For "+CMGL: 3,1,,24\r\n" it
	 * sets index 3 and status 1, skips the third field and returns 24. It returns 0 when a
	 * separator is missing or a number is bad.
	 */
	private int parseCMGL(String line, SMSMessage sms) {

		try {
			int b = line.indexOf("+CMGL: ");
			if(b == -1) {
				return 0;
			}
			b += "+CMGL: ".length();
			int e = line.indexOf(",", b);
			if(e == -1) {
				return 0;
			}
			sms.index = Integer.parseInt(line.substring(b, e));
			b = e + ",".length();
			e = line.indexOf(",", b);
			if(e == -1) {
				return 0;
			}
			sms.status = Integer.parseInt(line.substring(b, e));
			b = e + ",".length();
			b = line.indexOf(",", b);
			if(b == -1) {
				return 0;
			}
			b += ",".length();
			e = line.indexOf("\r\n", b);
			if(e == -1) {
				return 0;
			}
			return Integer.parseInt(line.substring(b, e));
		} catch(NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Like `parseCMGL` without the index: for "+CMGR: 1,,24\r\n" it sets status 1 and returns 24,
	 * and it returns 0 on any parse failure.
	 */
	private int parseCMGR(String line, SMSMessage sms) {

		try {
			int b = line.indexOf("+CMGR: ");
			if(b == -1) {
				return 0;
			}
			b += "+CMGR: ".length();
			int e = line.indexOf(",", b);
			if(e == -1) {
				return 0;
			}
			sms.status = Integer.parseInt(line.substring(b, e));
			b = e + ",".length();
			b = line.indexOf(",", b);
			if(b == -1) {
				return 0;
			}
			b += ",".length();
			e = line.indexOf("\r\n", b);
			if(e == -1) {
				return 0;
			}
			return Integer.parseInt(line.substring(b, e));
		} catch(NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Maps store codes 0 to 3 to the list status names, 4 to "ALL", and any other value to "".
	 */
	private String store(int s) {
		switch(s) {
			case 0:
				return "REC UNREAD";
			case 1:
				return "REC READ";
			case 2:
				return "STO UNSENT";
			case 3:
				return "STO SENT";
			case 4:
				return "ALL";
			default:
				return "";
		}
	}

	/**
	 * Inverse of `store(int)` without "ALL"; unknown names give -1.
	 */
	private int store(String s) {
		if("REC UNREAD".equals(s)) {
			return 0;
		} else if("REC READ".equals(s)) {
			return 1;
		} else if("STO UNSENT".equals(s)) {
			return 2;
		} else if("STO SENT".equals(s)) {
			return 3;
		} else {
			return -1;
		}
	}

	public String number() {
		return number;
	}

	public int index() {
		return index;
	}

	public SMSMessage message() {
		return sms;
	}

	/**
	 * Stays null until a listing has ended with OK.
	 */
	public SMSMessage[] list() {
		return smsArray;
	}
}

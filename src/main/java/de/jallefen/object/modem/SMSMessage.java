/*
 * Holds one stored SMS: index, status, sender number, time and text. The Date is copied on
 * construction and on every read, so callers cannot change the held time.
 */
package de.jallefen.object.modem;

import java.util.Date;

public class SMSMessage {

	int index, status;
	String number;
	Date time;
	String message;

	public SMSMessage(int index, int status, String number, Date time, String message) {
		this.index = index;
		this.status = status;
		this.number = number;
		this.time = time == null ? null : (Date)time.clone();
		this.message = message;
	}

	/**
	 * Leaves every field at its default value, so code in the package can fill them in directly.
	 */
	SMSMessage() {
	}

	public int getIndex() {
		return index;
	}

	public int getStatus() {
		return status;
	}

	public String getNumber() {
		return number;
	}

	public Date getTime() {
		return time == null ? null : (Date)time.clone();
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		return index + ": (" + GSMModem.SMSStatus(status) + ") \"" + number + "\" \"" + (time == null ? "" : time.toString()) + "\" \"" + message + "\"";
	}
}

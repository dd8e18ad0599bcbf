/*
 * Holds one modem-state line under the GSM sentence base. The constructor sets the raw line, then
 * stores the registration flag, status code, operator, field, area and cell as given, and the
 * getters return them.
 */
package de.jallefen.object.nmea;

public class GPGSMModemSentence extends GPGSMSentence {
	boolean registered;
	int status;
	String operator;
	int field;
	/**
	 * Area and cell are kept as strings, so no numeric parsing or range check happens here.
	 */
	String area;
	String cell;
	
	public GPGSMModemSentence(String line, boolean registered, int status, String operator, int field, String area, String cell) {
		setLine(line);
		this.registered = registered;
		this.status = status;
		this.operator = operator;
		this.field = field;
		this.area = area;
		this.cell = cell;
	}
	
	public boolean getRegistered() {
		return registered;
	}

	public int getStatus() {
		return status;
	}

	public String getOperator() {
		return operator;
	}

	public int getField() {
		return field;
	}

	public String getArea() {
		return area;
	}

	public String getCell() {
		return cell;
	}

}

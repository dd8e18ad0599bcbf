package de.jallefen.io.lineio;

import de.jallefen.util.ByteArray;

import java.io.UnsupportedEncodingException;

/**
 * Container for received data which is passed to handler.
 */
public class LineInput {

	protected Object source;
	private final byte[] line;

	public LineInput(Object source, byte[] line) {
		this.source = source;
		this.line = line;
	}

	/**
	 * @return the object which provided the data - if an a-priori check on the
	 * object is required
	 */
	public Object getSource() {
		return this.source;
	}

	/**
	 * @return the received data
	 */
	public byte[] getLine() {
		// The constructor keeps the array it is given, so handlers get a copy and cannot alter the
		// stored bytes.
		return ByteArray.copyArray(this.line);
	}

	@Override
	public String toString() {
		String s = null;
		try {
			// ISO-8859-1 maps each byte to one char, so the string has the same length as the
			// line.
			s = new String(this.line, LineIO.CHARSET);
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}
}

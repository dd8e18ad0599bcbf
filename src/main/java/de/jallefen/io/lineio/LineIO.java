package de.jallefen.io.lineio;

import de.jallefen.util.ByteArray;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * I/O device interface for reading and writing suites of bytes with
 * registering a handler for input suites (called <code>lines</code>).
 */
public abstract class LineIO {

	/**
	 * Default delimiter (LF)
	 */
	public static final byte[] DEFAULT_DELIMITER = { '\n' };

	/**
	 * Character set used for converting between strings and bytes.
	 */
	public static final String CHARSET = "ISO-8859-1";

	private byte[] delimiter;
	private LineInputHandler handler = null;
	private LineIOLogger logger = null;
	private final ByteArray buffer;
	private final OutputThread outputThread;

	/**
	 * Constructor setting default delimiter.
	 */
	public LineIO() {
		this(DEFAULT_DELIMITER);
	}

	/**
	 * Constructor setting delimiter.
	 *
	 * @param delimiter The delimiter to be set.
	 */
	public LineIO(byte[] delimiter) {
		// A null or empty delimiter is stored as null, which makes the output thread hand over
		// whatever is buffered as one line, with no splitting.
		this.delimiter = (delimiter == null || delimiter.length == 0) ? null
				: ByteArray.copyArray(delimiter);
		this.buffer = new ByteArray();
		// The thread starts inside the OutputThread constructor, before any subclass constructor
		// has run. A subclass that fails to open its device must call close() to end it, as
		// LineIOSerial does.
		this.outputThread = new OutputThread(this);
	}

	/**
	 * Set the current delimiter.
	 *
	 * @param delimiter The delimiter to be set.
	 */
	public void setDelimiter(byte[] delimiter) {
		synchronized (this.buffer) {
			this.delimiter = (delimiter == null || delimiter.length == 0) ? null
					: ByteArray.copyArray(delimiter);
			// Wakes the output thread so that bytes already buffered are scanned again with the
			// new delimiter. For example, switching to null delivers them at once.
			this.buffer.notify();
		}
	}

	/**
	 * Returns the current delimiter.
	 *
	 * @return The delimiter
	 */
	public byte[] getDelimiter() {
		return ByteArray.copyArray(this.delimiter);
	}

	/**
	 * Set the current input handler.
	 *
	 * @param handler The current input handler
	 */
	public void setHandler(LineInputHandler handler) {
		this.handler = handler;
	}

	/**
	 * Returns the current input handler.
	 *
	 * @return The current input handler
	 */
	public LineInputHandler getHandler() {
		return this.handler;
	}

	/**
	 * Set the current logger.
	 *
	 * @param logger The current logger
	 */
	public void setLogger(LineIOLogger logger) {
		this.logger = logger;
	}

	/**
	 * Returns the current logger.
	 *
	 * @return The current logger
	 */
	public LineIOLogger getLogger() {
		return this.logger;
	}

	/**
	 * Removes all unprocessed input.
	 */
	public void flush() {
		synchronized (this.buffer) {
			this.buffer.delete(0, this.buffer.length());
		}
	}

	/**
	 * This function <b>must</b> be called by derived class' subsystem if new
	 * input is available.
	 *
	 * @param data Buffer containing new input
	 * @param offset Offset in buffer
	 * @param length Length of new input
	 */
	protected void processInput(byte[] data, int offset, int length) {
		synchronized (this.buffer) {
			this.buffer.append(data, offset, length);
			// Wakes the output thread if it is waiting in run() for input.
			this.buffer.notify();
		}
	}

	/**
	 * The single background thread that cuts buffered input into lines. It hands them to the
	 * handler and then the logger, one at a time and in order of arrival.
	 */
	private class OutputThread extends Thread {

		private final LineIO lineIO;
		public boolean goOn;

		public OutputThread(LineIO lineIO) {
			super();
			this.lineIO = lineIO;
			this.goOn = true;

			this.start();
		}

		@Override
		public void run() {
			while (this.goOn) {
				boolean lineFound;
				byte[] line = null;
				synchronized (buffer) {
					int lineEnd;
					if (delimiter == null && (lineEnd = buffer.length()) > 0) {
						lineFound = true;
						line = buffer.getContents();
						buffer.delete(0, lineEnd);
					}
					else if (delimiter != null
							&& (lineEnd = buffer.indexOf(delimiter)) != -1) {
						// The delimiter stays part of the delivered line. With buffer "AT\r\nOK"
						// and delimiter "\r\n", indexOf gives 2, so lineEnd becomes 4, the line is
						// "AT\r\n", and "OK" waits for more input.
						lineEnd += delimiter.length;
						lineFound = true;
						line = buffer.getContents(0, lineEnd);
						buffer.delete(0, lineEnd);
					}
					else {
						lineFound = false;
						try {
							// This waits without a timeout. Only a notify from processInput,
							// setDelimiter or close ends the wait; flush() does not notify.
							buffer.wait();
						} catch (InterruptedException e) {
						}
					}
				}
				// The callbacks run after the lock is released, so processInput() is not held up
				// while a handler or logger is busy.
				if (lineFound) {
					// read once: close() may clear them meanwhile
					LineInputHandler tHandler = handler;
					LineIOLogger tLogger = logger;
					if (tHandler != null) {
						tHandler.lineInputReceived(new LineInput(this.lineIO, line));
					}
					if (tLogger != null) {
						tLogger.inputReceived(line);
					}
				}
				yield();
			}
		}

	}

	/**
	 * Send data.<br>
	 * <b>Derived subclass must override.</b> The subclass at first must send
	 * data and (if successful) call <code>super</code>.
	 *
	 * @param line The <code>line</code> to be written.
	 * @throws IOException
	 */
	public void write(byte[] line) throws IOException {
		// Per the contract above, this runs only after the subclass has sent the data.
		if (logger != null) {
			logger.outputSent(line);
		}
	}

	/**
	 * Wrapper for write(byte[]) prints a String in ISO-8859-1 encoding.
	 *
	 * @param str String to be printed.
	 * @throws IOException
	 */
	public void print(String str) throws IOException {
		try {
			write(str.getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Close I/O and cleanup.<br>
	 * <b>Derived subclass may override.</b> If so, it must call
	 * <code>super<code>
	 * at the <b>end </b> of its own method.
	 *
	 * @throws IOException
	 */
	public void close() throws IOException {
		// Lines the thread takes from the buffer after this point reach no handler or logger.
		this.handler = null;
		this.logger = null;
		synchronized (this.buffer) {
			// under the lock the thread checks it with, so that the notify is not lost
			this.outputThread.goOn = false;
			this.buffer.notify();
		}
	}

	/**
	 * Fallback encoding
	 *
	 * @param str to be encoded
	 * @return Byte array
	 */
	static public byte[] stringToBytes(String str) {
		byte[] bytes = null;
		try {
			bytes = str.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			// assume that this never happens
		}
		return bytes;
	}

	/**
	 * Fallback encoding
	 *
	 * @param bytes to be decoded
	 * @return String
	 */
	static public String bytesToString(byte[] bytes) {
		String s = null;
		try {
			s = new String(bytes, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// assume that this never happens
		}
		return s;
	}
}

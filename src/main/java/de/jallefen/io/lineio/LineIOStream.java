/*
 * Adapts an input stream and an output stream to the line-based LineIO base class. A daemon thread
 * reads whatever bytes the input stream offers and hands each chunk to processInput. write copies
 * each line to the output stream before passing it to the base class. close sets the reader
 * thread's stop flag before the base class close.
 */
package de.jallefen.io.lineio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts <code>InpuStream</code>- and <code>OutputStream</code> to
 * <code>LineIO</code>.
 */
public class LineIOStream extends LineIO {

	private final InputStream inputStream;
	private final OutputStream outputStream;
	private InputThread inputThread;

	/**
	 * Constructor with default delimiter.
	 *
	 * @param is <code>InputStream</code>
	 * @param os <code>OutputStream</code>
	 */
	public LineIOStream(InputStream is, OutputStream os) {
		this(is, os, DEFAULT_DELIMITER);
	}

	/**
	 * Construktor with delimiter.
	 *
	 * @param is <code>InputStream</code>
	 * @param os <code>OutputStream</code>
	 * @param delimiter the delimiter for splitting up lines
	 */
	public LineIOStream(InputStream is, OutputStream os, byte[] delimiter) {
		super(delimiter);
		this.inputStream = is;
		this.outputStream = os;
		// With a null input stream no reader thread is created, so inputThread stays null and
		// close skips the stop flag.
		if (this.inputStream != null) {
			this.inputThread = new InputThread();
			this.inputThread.start();
		}
	}

	private class InputThread extends Thread {
		public boolean endThread;

		public InputThread() {
			super();
			// As a daemon, a thread still blocked in read does not keep the JVM from exiting.
			this.setDaemon(true);
			this.endThread = false;
		}

		@Override
		public void run() {
			try {
				while (!this.endThread) {
					int available;
					int len;
					// The blocking single-byte read waits for data; -1 marks end of stream and
					// ends the loop without processing.
					int value = inputStream.read();
					if (value == -1) {
						this.endThread = true;
					}
					if (!this.endThread) {
						available = inputStream.available();
						// Example: if byte 'A' is read and available() reports 3, a 4-byte array
						// is filled and len is 4.
						byte[] data = new byte[1 + available];
						data[0] = (byte) value;
						len = inputStream.read(data, 1, available) + 1;
						if (!this.endThread) {
							processInput(data, 0, len);
						}
					}
					Thread.yield();
				}
			} catch (IOException e) {
			}
		}

	}

	@Override
	public void write(byte[] line) throws IOException {
		if (this.outputStream != null) {
			this.outputStream.write(line);
		}
		super.write(line);
	}

	@Override
	public void close() throws IOException {
		if (this.inputThread != null) {
			// The flag is checked only between reads, so the thread stops after its current
			// blocking read returns.
			this.inputThread.endThread = true;
		}
		super.close();
	}

}

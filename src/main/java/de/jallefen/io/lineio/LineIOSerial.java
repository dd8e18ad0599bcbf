package de.jallefen.io.lineio;

import de.jallefen.util.ByteArray;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

/**
 * <code>LineIO</code> specialization for serial devices.
 */
public class LineIOSerial extends LineIO {
	/**
	 * Configuration constant (internal error)
	 */
	public final static int UNKNOWN = -1;

	/**
	 * Configuration constant (data bits)
	 */
	public final static int DATABITS_5 = 5;

	/**
	 * Configuration constant (data bits)
	 */
	public final static int DATABITS_6 = 6;

	/**
	 * Configuration constant (data bits)
	 */
	public final static int DATABITS_7 = 7;

	/**
	 * Configuration constant (data bits)
	 */
	public final static int DATABITS_8 = 8;

	/**
	 * Configuration constant (stop bits)
	 */
	public final static int STOPBITS_1 = 1;

	/**
	 * Configuration constant (stop bits)
	 */
	public final static int STOPBITS_2 = 2;

	/**
	 * Configuration constant (stop bits)
	 */
	public final static int STOPBITS_1_5 = 3;

	/**
	 * Configuration constant (parity bits)
	 */
	public final static int PARITY_NONE = 0;

	/**
	 * Configuration constant (parity bits)
	 */
	public final static int PARITY_ODD = 1;

	/**
	 * Configuration constant (parity bits)
	 */
	public final static int PARITY_EVEN = 2;

	/**
	 * Configuration constant (parity bits)
	 */
	public final static int PARITY_MARK = 3;

	/**
	 * Configuration constant (parity bits)
	 */
	public final static int PARITY_SPACE = 4;

	/**
	 * Configuration constant (flow control)
	 */
	public final static int FLOWCONTROL_NONE = 0;

	/**
	 * Configuration constant (flow control)
	 */
	public final static int FLOWCONTROL_RTSCTS = 1;

	/**
	 * Configuration constant (flow control)
	 */
	public final static int FLOWCONTROL_XONXOFF = 2;

	private static Class<?> driverClass = null;

	static {
		boolean done = false;
		if (!done) {
			try {
				System.loadLibrary("SerialLinuxDriver");
				driverClass = Class.forName("de.jallefen.io.lineio.SerialLinuxDriver");
				done = true;
			} catch (SecurityException e) {
			} catch (UnsatisfiedLinkError e) {
			} catch (ClassNotFoundException e) {
			}
		}
		if (!done) {
			try {
				// When javax.comm is not present, loading this driver can fail with
				// NoClassDefFoundError instead of ClassNotFoundException.
				driverClass = Class.forName("de.jallefen.io.lineio.SerialJavacommDriver");
				done = true;
			} catch (SecurityException e) {
			} catch (UnsatisfiedLinkError e) {
			} catch (ClassNotFoundException e) {
			} catch (NoClassDefFoundError e) {
			}
		}
		if (!done) {
			throw new LinkageError("Cannot find a suitable serial driver.");
		}
	}

	/**
	 * This puts names that share a prefix in numeric order of their suffix. For "/dev/ttyS2" and
	 * "/dev/ttyS10" the rests "2" and "10" parse to 2 and 10, so ttyS2 sorts first, where plain
	 * string order would put ttyS10 first. If one name is a prefix of the other, the shorter one
	 * comes first. A suffix that is not a number falls back to string order.
	 */
	private static class PortNameComparator implements Comparator<String> {

		@Override
		public int compare(String s1, String s2) {
			int i;
			int n1, n2;
			n1 = s1.length();
			n2 = s2.length();
			int l = Math.min(n1, n2);
			for (i = 0; i < l && s1.charAt(i) == s2.charAt(i); ++i) {
			}
			if (i == l) {
				return n1 - n2;
			}
			try {
				n1 = Integer.parseInt(s1.substring(i));
				n2 = Integer.parseInt(s2.substring(i));
			} catch (NumberFormatException e) {
				return s1.compareTo(s2);
			}
			if (n1 < n2) {
				return -1;
			}
			else if (n1 > n2) {
				return 1;
			}
			else {
				return s1.compareTo(s2);
			}
		}

	}

	/**
	 * Implementations are created with newInstance(), so they need an accessible no-argument
	 * constructor. They must also have a public static getSerialPorts(), which is found by
	 * reflection. The getters return this class's constants or UNKNOWN.
	 */
	static interface Driver {
		/**
		 * @param owner The <code>LineIOSerial</code> receiving the input
		 * @param portName Port (device) name
		 * @throws PortOpenFailedException Thrown if port open failed
		 */
		public void init(LineIOSerial owner, String portName)
				throws PortOpenFailedException;

		/**
		 * @return Port (device) name
		 */
		public String getPortName();

		public void write(byte[] line) throws IOException;

		public int getBaudRate();

		public int getDataBits();

		public int getStopBits();

		public int getParity();

		public int getFlowControlMode();

		public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
				throws PortOperationFailedException;

		public void setFlowControlMode(int flowControlMode) throws PortOperationFailedException;

		public void close() throws IOException;
	}

	private Driver driver;

	private final String portName;

	/**
	 * Constructor with default delimiter.
	 *
	 * @param portName Port (device) name
	 * @throws PortOpenFailedException Thrown if the port could not bo open
	 */
	public LineIOSerial(String portName) throws PortOpenFailedException {
		this(portName, DEFAULT_DELIMITER);
	}

	/**
	 * Constructor with different delimiter.
	 *
	 * @param portName Port (device) name
	 * @param delimiter the delimiter for splitting up lines
	 * @throws PortOpenFailedException Thrown if the port could not bo open
	 */
	public LineIOSerial(String portName, byte[] delimiter) throws PortOpenFailedException {
		super(delimiter);
		this.portName = portName;
		try {
			openDriver();
		} catch (PortOpenFailedException e) {
			// refused: end the output thread that LineIO has started
			try {
				super.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
	}

	/**
	 * Creates the driver and opens the port with it.
	 *
	 * @throws PortOpenFailedException Thrown if the port could not be opened
	 */
	private void openDriver() throws PortOpenFailedException {
		try {
			// Any failure to create the driver becomes a PortOpenFailedException without a cause.
			this.driver = (Driver) driverClass.newInstance();
		} catch (Exception e) {
			throw new PortOpenFailedException();
		}
		// Each open uses a new driver instance, so resume() does not reuse the closed one.
		this.driver.init(this, this.portName);
	}

	/**
	 * @return Device name.
	 */
	public String getPortName() {
		return this.driver.getPortName();
	}

	@Override
	public void write(byte[] line) throws IOException {
		this.driver.write(line);
		// The order follows the LineIO contract: the data is sent first and logged only if sending
		// did not throw.
		super.write(line);
	}

	@SuppressWarnings("javadoc")
	static public String[] getSerialPorts() {
		try {
			Method m = driverClass.getMethod("getSerialPorts");
			// A missing method, an invoke failure or a null result all end in the catch. The
			// caller therefore gets an empty array, never null.
			String[] names = (String[]) m.invoke(null, (Object[]) null);
			Arrays.sort(names, new PortNameComparator());
			return names;
		} catch (Exception e) {
			return new String[0];
		}
	}

	/**
	 * @return Baud rate
	 */
	public int getBaudRate() {
		return this.driver.getBaudRate();
	}

	/**
	 * @return Number of data bits or <code>UNKNOWN</code>.
	 */
	public int getDataBits() {
		return this.driver.getDataBits();
	}

	/**
	 * @return Number of stop bits or <code>UNKNOWN</code>.
	 */
	public int getStopBits() {
		return this.driver.getStopBits();
	}

	/**
	 * @return Parity setting or <code>UNKNOWN</code>.
	 */
	public int getParity() {
		return this.driver.getParity();
	}

	/**
	 * @return Flow control mode or <code>UNKNOWN</code>.
	 */
	public int getFlowControlMode() {
		return this.driver.getFlowControlMode();
	}

	/**
	 * @param baudRate Baud rate to be set.
	 * @throws PortOperationFailedException Thrown if the operation failed
	 */
	public void setBaudRate(int baudRate) throws PortOperationFailedException {
		// The driver sets all four parameters together. Each single setter therefore reads back
		// the other three current values and writes them unchanged.
		this.setSerialPortParams(baudRate, this.getDataBits(), this.getStopBits(), this.getParity());
	}

	/**
	 * @param dataBits The number of data bits to be set.
	 * @throws PortOperationFailedException Thrown if the operation failed
	 */
	public void setDataBits(int dataBits) throws PortOperationFailedException {
		this.setSerialPortParams(this.getBaudRate(), dataBits, this.getStopBits(), this.getParity());
	}

	/**
	 * @param stopBits The number of stop bits to be set.
	 * @throws PortOperationFailedException Thrown if the operation failed
	 */
	public void setStopBits(int stopBits) throws PortOperationFailedException {
		this.setSerialPortParams(this.getBaudRate(), this.getDataBits(), stopBits, this.getParity());
	}

	/**
	 * @param parity Parity mode to be set.
	 * @throws PortOperationFailedException Thrown if the operation failed
	 */
	public void setParity(int parity) throws PortOperationFailedException {
		this.setSerialPortParams(this.getBaudRate(), this.getDataBits(), this.getStopBits(), parity);
	}

	/**
	 * @param baudRate The baud rate to be set.
	 * @param dataBits The number of data bits to be set.
	 * @param stopBits The number of stop bits to be set.
	 * @param parity	The parity mode to be set.
	 * @throws PortOperationFailedException Thrown if the operation failed
	 */
	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws PortOperationFailedException {
		this.driver.setSerialPortParams(baudRate, dataBits, stopBits, parity);
	}

	/**
	 * @param flowControlMode Flow control mode to be set.
	 * @throws PortOperationFailedException Thrown if the operation failed
	 */
	public void setFlowControlMode(int flowControlMode) throws PortOperationFailedException {
		this.driver.setFlowControlMode(flowControlMode);
	}

	private static final int[] bauds = { 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200 };

	/**
	 * @return A list of baud rates common for modems
	 */
	public static int[] getBaudRates() {
		// Returns a copy so callers cannot alter the table that findModemBaudRate() scans.
		return bauds.clone();
	}

	/**
	 * Try to auto detect baud rate of modem by sending <code>AT<CR></code> and
	 * waiting for a response of the modem.
	 *
	 * @return Detected baud rate (may be wrong)
	 * @throws PortOperationFailedException Thrown if the sending process failed
	 */
	public int findModemBaudRate()
			throws PortOperationFailedException {
		final byte[] AT = { 'A', 'T', '\r' };
		final byte[] OK = { 'O', 'K', '\r', '\n' };

		int dataBits = this.getDataBits();
		int stopBits = this.getStopBits();
		int parity = this.getParity();

		int oldBaudRate;
		oldBaudRate = this.getBaudRate();

		class BaudString {
			public byte[] line = null;
		}
		final BaudString baudString = new BaudString();

		// The caller's handler is swapped out for the scan and restored on every exit path. The
		// logger still sees all lines.
		LineInputHandler handler = this.getHandler();
		this.setHandler(new LineInputHandler() {

			@Override
			public void lineInputReceived(LineInput line) {
				synchronized (baudString) {
					baudString.line = line.getLine();
					baudString.notify();
				}
			}
		});

		// Rates are tried from the highest, 115200, down to 1200.
		Loop: for (int i = bauds.length - 1; i >= 0; --i) {
			try {
				this.setSerialPortParams(bauds[i], dataBits, stopBits, parity);
				synchronized (baudString) {
					// a late answer to the last attempt is not one to this
					baudString.line = null;
				}
				this.write(AT);

				// The slower rates get 500 ms to answer, the others 200 ms.
				int timeout = bauds[i] <= 4800 ? 500 : 200;
				long time = System.currentTimeMillis() + timeout;

				while (true) {
					synchronized (baudString) {
						// timeout is the time left in milliseconds. It is recomputed after each
						// wake, so lines other than OK do not stretch the total wait. When it runs
						// out, the next lower rate is tried.
						if (timeout <= 0) {
							continue Loop;
						}
						// With the default LF delimiter, the modem's "OK\r\n" arrives as one line
						// that ends in exactly those four bytes.
						if (ByteArray.indexOf(baudString.line, OK) != -1) {
							this.setHandler(handler);
							return bauds[i];
						}
						try {
							baudString.wait(timeout);
						} catch (InterruptedException e) {
						}
						timeout = (int) (time - System.currentTimeMillis());
					}
				}
			} catch (IOException e) {
				// If a write fails, the handler and the previous rate are restored before the
				// failure is passed on.
				this.setHandler(handler);
				this.setBaudRate(oldBaudRate);
				throw new PortOperationFailedException(e);
			}
		}

		// No rate produced an OK, so the previous state is restored.
		this.setHandler(handler);
		this.setBaudRate(oldBaudRate);
		throw new PortOperationFailedException();
	}

	@Override
	public void close() throws IOException {
		// The port is closed first. LineIO's close() then stops the thread and drops the
		// callbacks.
		this.driver.close();
		super.close();
	}

	private boolean suspended = false;
	private int suspendBaudRate;
	private int suspendDataBits;
	private int suspendStopBits;
	private int suspendParity;
	private int suspendFlowControlMode;

	/**
	 * Saves the current settings, then attempts to close the port.
	 *
	 * @throws IOException Thrown if the port operation failed
	 */
	public void suspend() throws IOException {
		if (this.suspended) {
			return;
		}
		// The settings are saved before closing, because the getters query the open driver.
		this.suspendBaudRate = this.getBaudRate();
		this.suspendDataBits = this.getDataBits();
		this.suspendStopBits = this.getStopBits();
		this.suspendParity = this.getParity();
		this.suspendFlowControlMode = this.getFlowControlMode();

		this.driver.close();
		this.suspended = true;
	}

	/**
	 * (Attempts to) reopen the port and restore the suspended settings.
	 *
	 * @throws PortOperationFailedException Thrown if the port operation failed
	 */
	public void resume() throws PortOperationFailedException {
		if (!this.suspended) {
			return;
		}
		// If reopening throws, suspended stays true, so resume() can be tried again.
		openDriver();

		// The flag is cleared before the settings are restored. If restoring fails, the port is
		// open and not marked suspended.
		this.suspended = false;
		this.setSerialPortParams(this.suspendBaudRate, this.suspendDataBits,
				this.suspendStopBits, this.suspendParity);
		this.setFlowControlMode(this.suspendFlowControlMode);
	}

	/**
	 * Flagging suspension status.
	 *
	 * @return Suspension status
	 */
	public boolean suspended() {
		return this.suspended;
	}
}

/*
 * Implements the driver contract of LineIOSerial on top of the javax.comm serial API, and
 * LineIOSerial's static block picks it when the native Linux driver cannot be loaded. init must
 * run first: it opens the named port, takes its streams and registers a listener whose events read
 * the available bytes and pass them to the owner's processInput, which feeds LineIO's line
 * splitting. The getters and setters translate between LineIOSerial's own constants and
 * SerialPort's, with flow control handled as bit flags. getSerialPorts is reached by reflection
 * from LineIOSerial, which sorts its result.
 */
package de.jallefen.io.lineio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

class SerialJavacommDriver implements LineIOSerial.Driver {
	private LineIOSerial owner;
	private SerialPort serialPort;
	private InputStream inputStream;
	private OutputStream outputStream;
	private String portName;

	/**
	 * Throws PortOpenFailedException if no port has this name, it is already owned, or opening is
	 * refused. If stream or listener setup fails, the port is closed before rethrowing, so no
	 * opened port is left behind. The 0 passed to open is the wait in milliseconds for the port.
	 */
	@Override
	public void init(LineIOSerial owner, String portName)
			throws PortOpenFailedException {
		this.owner = owner;
		this.portName = portName;

		CommPortIdentifier portId;
		try {
			portId = CommPortIdentifier.getPortIdentifier(portName);
		} catch (NoSuchPortException e) {
			throw new PortOpenFailedException(e);
		}
		if (portId.isCurrentlyOwned()) {
			throw new PortOpenFailedException("Port already owned.");
		}
		try {
			this.serialPort = (SerialPort) portId.open("LineIOSerialJavacomm",
					0);
		} catch (PortInUseException e) {
			throw new PortOpenFailedException(e);
		}
		try {
			this.inputStream = this.serialPort.getInputStream();
			this.outputStream = this.serialPort.getOutputStream();
			this.serialPort.addEventListener(new SerialPortEventListener() {

				@Override
				public void serialEvent(SerialPortEvent e) {
					handleSerialEvent(e);
				}
			});
		} catch (IOException e) {
			this.serialPort.close();
			throw new PortOpenFailedException(e);
		} catch (TooManyListenersException e) {
			this.serialPort.close();
			throw new PortOpenFailedException(e);
		}
		// Notifications are switched on only after the listener exists, so no data event arrives
		// before it can be handled.
		this.serialPort.notifyOnDataAvailable(true);
	}

	/**
	 * Runs on the javax.comm event thread. It reads at most the count available() reported, and
	 * read may return fewer bytes, so only the first read bytes are handed on. Other event types
	 * are ignored, and an IOException silently drops that chunk.
	 */
	private void handleSerialEvent(SerialPortEvent event) {
		if (event.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
			try {
				int available = this.inputStream.available();
				if (available > 0) {
					byte[] data = new byte[available];
					int read = this.inputStream.read(data);
					if (read > 0)
						this.owner.processInput(data, 0, read);
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	public String getPortName() {
		return this.portName;
	}

	@Override
	public void write(byte[] line) throws IOException {
		this.outputStream.write(line);
	}

	/**
	 * Keeps only ports of serial type, in enumeration order, and returns an empty array when there
	 * are none.
	 */
	public static String[] getSerialPorts() {
		ArrayList<String> list = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		Enumeration<CommPortIdentifier> ports = CommPortIdentifier.getPortIdentifiers();
		while (ports.hasMoreElements()) {
			CommPortIdentifier id = ports.nextElement();
			if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				list.add(id.getName());
			}
		}
		return list.toArray(new String[list.size()]);
	}

	@Override
	public int getBaudRate() {
		return this.serialPort.getBaudRate();
	}

	/**
	 * The three getters below map the port's values to LineIOSerial's constants and return UNKNOWN
	 * for any value they do not list.
	 */
	@Override
	public int getDataBits() {
		switch (this.serialPort.getDataBits()) {
		case SerialPort.DATABITS_5:
			return LineIOSerial.DATABITS_5;
		case SerialPort.DATABITS_6:
			return LineIOSerial.DATABITS_6;
		case SerialPort.DATABITS_7:
			return LineIOSerial.DATABITS_7;
		case SerialPort.DATABITS_8:
			return LineIOSerial.DATABITS_8;
		default:
			return LineIOSerial.UNKNOWN;
		}
	}

	@Override
	public int getStopBits() {
		switch (this.serialPort.getStopBits()) {
		case SerialPort.STOPBITS_1:
			return LineIOSerial.STOPBITS_1;
		case SerialPort.STOPBITS_2:
			return LineIOSerial.STOPBITS_2;
		case SerialPort.STOPBITS_1_5:
			return LineIOSerial.STOPBITS_1_5;
		default:
			return LineIOSerial.UNKNOWN;
		}
	}

	@Override
	public int getParity() {
		switch (this.serialPort.getParity()) {
		case SerialPort.PARITY_NONE:
			return LineIOSerial.PARITY_NONE;
		case SerialPort.PARITY_ODD:
			return LineIOSerial.PARITY_ODD;
		case SerialPort.PARITY_EVEN:
			return LineIOSerial.PARITY_EVEN;
		case SerialPort.PARITY_MARK:
			return LineIOSerial.PARITY_MARK;
		case SerialPort.PARITY_SPACE:
			return LineIOSerial.PARITY_SPACE;
		default:
			return LineIOSerial.UNKNOWN;
		}
	}

	/**
	 * Either direction bit of a kind sets its flag, so both kinds together give 1 | 2 = 3, and a
	 * port without flow control gives 0, FLOWCONTROL_NONE.
	 */
	@Override
	public int getFlowControlMode() {
		int mode = this.serialPort.getFlowControlMode();
		int ret = 0;
		if ((mode & (SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT)) != 0) {
			ret |= LineIOSerial.FLOWCONTROL_RTSCTS;
		}
		if ((mode & (SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT)) != 0) {
			ret |= LineIOSerial.FLOWCONTROL_XONXOFF;
		}
		return ret;
	}

	/**
	 * Any value outside LineIOSerial's constants, such as UNKNOWN (-1), keeps the port's current
	 * setting instead of failing. So setBaudRate with an UNKNOWN data-bits reading still changes
	 * the baud rate. The baud rate itself is passed through unchanged.
	 */
	@Override
	public void setSerialPortParams(int baudRate, int dataBits, int stopBits,
			int parity) throws PortOperationFailedException {
		switch (dataBits) {
		case LineIOSerial.DATABITS_5:
			dataBits = SerialPort.DATABITS_5;
			break;
		case LineIOSerial.DATABITS_6:
			dataBits = SerialPort.DATABITS_6;
			break;
		case LineIOSerial.DATABITS_7:
			dataBits = SerialPort.DATABITS_7;
			break;
		case LineIOSerial.DATABITS_8:
			dataBits = SerialPort.DATABITS_8;
			break;
		default:
			dataBits = this.serialPort.getDataBits();
		}
		switch (stopBits) {
		case LineIOSerial.STOPBITS_1:
			stopBits = SerialPort.STOPBITS_1;
			break;
		case LineIOSerial.STOPBITS_2:
			stopBits = SerialPort.STOPBITS_2;
			break;
		case LineIOSerial.STOPBITS_1_5:
			stopBits = SerialPort.STOPBITS_1_5;
			break;
		default:
			stopBits = this.serialPort.getStopBits();
		}
		switch (parity) {
		case LineIOSerial.PARITY_NONE:
			parity = SerialPort.PARITY_NONE;
			break;
		case LineIOSerial.PARITY_ODD:
			parity = SerialPort.PARITY_ODD;
			break;
		case LineIOSerial.PARITY_EVEN:
			parity = SerialPort.PARITY_EVEN;
			break;
		case LineIOSerial.PARITY_MARK:
			parity = SerialPort.PARITY_MARK;
			break;
		case LineIOSerial.PARITY_SPACE:
			parity = SerialPort.PARITY_SPACE;
			break;
		default:
			parity = this.serialPort.getParity();
		}
		try {
			this.serialPort.setSerialPortParams(baudRate, dataBits, stopBits,
					parity);
		} catch (UnsupportedCommOperationException e) {
			throw new PortOperationFailedException(e);
		}
	}

	/**
	 * Each flag sets both its IN and OUT bits. For example, FLOWCONTROL_RTSCTS (1) gives RTSCTS_IN
	 * | RTSCTS_OUT, and 0 turns all flow control off.
	 */
	@Override
	public void setFlowControlMode(int flowControlMode)
			throws PortOperationFailedException {
		int mode;
		mode = 0;
		if ((flowControlMode & LineIOSerial.FLOWCONTROL_RTSCTS) != 0) {
			mode |= SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT;
		}
		if ((flowControlMode & LineIOSerial.FLOWCONTROL_XONXOFF) != 0) {
			mode |= SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT;
		}
		try {
			this.serialPort.setFlowControlMode(mode);
		} catch (UnsupportedCommOperationException e) {
			throw new PortOperationFailedException(e);
		}
	}

	/**
	 * Only the port is closed. After LineIOSerial.suspend calls this, resume makes a new driver
	 * instance through openDriver instead of reusing this one.
	 */
	@Override
	public void close() throws IOException {
		this.serialPort.close();
	}
}

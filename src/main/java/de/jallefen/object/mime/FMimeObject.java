package de.jallefen.object.mime;

import de.jallefen.util.FFileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * FMimeObject holds data in RAM and moves it to a temporary file on the file
 * system once the buffer size is exceeded.
 */
public class FMimeObject implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 6966930889196734714L;

	/** The data held in RAM while not cached on disk. **/
	private byte[] mData;

	/** The max buffer size. **/
	private static final int sMaxBuffer = 32768; // 1024*32

	/** The character encoding of the data. **/
	private String mEncoding = "UTF-8";

	/** Content type. **/
	private String mMimeType;

	/** File name. **/
	private String mFileName;

	/** The CRLF line terminator. **/
	private byte[] mCRLF;

	/** Are the Data cached on Disk. **/
	private boolean mToTempFile;

	/** The Size of the Content. **/
	private long mContentLength;

	/** If isTmpFile ==true where are the data cached. **/
	private String mTempFileName;

	/** The BufferSize before start to work with a File . **/
	private int mBuffSize;

	/**
	 * Empty Constructor.
	 */
	public FMimeObject() {
		// init sets every default: ISO-8859-1, text/plain, file.dat and a spill limit of 2048000
		// bytes. It always replaces the UTF-8 field initializer.
		init();
	}

	/**
	 * Construct a Data Object from a File . the Content type will be determined
	 * with the file suffix.
	 * 
	 * @param pPath
	 *            the path
	 * @throws FMimeLoadException
	 *             the f mime load exception
	 */
	public FMimeObject(String pPath) throws FMimeLoadException {
		// load starts with init, so every field is reset before the file is read.
		load(pPath);
	}

	/**
	 * Instantiates a new f mime object.
	 * 
	 * @param pPath
	 *            the path
	 * @param pCharSet
	 *            the char set
	 * @throws FMimeLoadException
	 *             the f mime load exception
	 */
	public FMimeObject(String pPath, String pCharSet) throws FMimeLoadException {
		this(pPath);
		// This runs after load because load calls init, which would reset the charset to
		// ISO-8859-1. The bytes are read raw, so the charset only affects later decoding.
		setCharSet(pCharSet);
	}

	/**
	 * Constructor where you can define the Buffersize.
	 * 
	 * @param pBuffsize
	 *            the BufferSize of the Mimebuffer
	 */
	public FMimeObject(int pBuffsize) {
		init();
		// This must follow init, which resets the buffer size to 2048000.
		mBuffSize = pBuffsize;
	}

	/**
	 * Set the Buffersize.
	 * 
	 * @param pBuffSize
	 *            the new buff size
	 */
	public void setBuffSize(int pBuffSize) {
		// Only later writes are checked against the new size; data already in memory or already
		// spilled stays where it is.
		mBuffSize = pBuffSize;
	}

	/**
	 * Get the Buffersize.
	 * 
	 * @return the buff size
	 */
	public int getBuffSize() {
		return mBuffSize;
	}

	/**
	 * Returns the Data as byte[].
	 * 
	 * @return Data as Byte Array
	 */
	public byte[] getBytes() {
		// Once spilled, every call reads the whole temp file back into a new array. A read failure
		// returns null instead of throwing.
		if (mToTempFile) {
			try {
				ByteArrayOutputStream tOut = new ByteArrayOutputStream();
				FileInputStream tIn = new FileInputStream(mTempFileName);
				int tInSize = tIn.available();
				// The read chunk size is available() clamped to 1..32768, e.g. 500 gives 500 and
				// 100000 gives 32768. This is not the spill limit.
				int tSize = tInSize > 0 && tInSize < sMaxBuffer ? tInSize : sMaxBuffer;
				byte[] tBuff = new byte[tSize];
				int tLength;
				while ((tLength = tIn.read(tBuff, 0, tSize)) != -1) {
					tOut.write(tBuff, 0, tLength);
				}
				tIn.close();
				tOut.flush();
				return tOut.toByteArray();
			} catch (Exception tE) {
				return null;
			}
		}
		// The internal array itself is returned, so changes by the caller alter the held data.
		return mData;
	}

	/**
	 * Sets the decoding character set.
	 * 
	 * @param pCharSet
	 *            String with the character set name. Default = ISO-8859-1
	 */
	public void setCharSet(String pCharSet) {
		mEncoding = pCharSet;
	}

	/**
	 * Gets the decoding character set.
	 * 
	 * @return String with the character set name. Default = ISO-8859-1
	 */
	public String getCharSet() {
		return new String(mEncoding);
	}

	/**
	 * Returns the length of the Content.
	 * 
	 * @return Length of the Content in Bytes
	 */
	public long getContentLength() {
		return mContentLength;
	}

	/**
	 * sets the Content type.
	 * 
	 * @param pType
	 *            the Content-type e.g.: text/plain or image/gif
	 */
	public void setContentType(String pType) {
		mMimeType = pType;
	}

	/**
	 * gets the full Content type.
	 * 
	 * @return the Content-type e.g.: text/plain; charset=UTF-8; name="Testfile"
	 */
	public String getContentType() {
		// With the defaults this gives: text/plain; charset=ISO-8859-1; name="file.dat".
		return new String(mMimeType + "; charset=" + mEncoding + "; name=\""
				+ mFileName + "\"");
	}

	/**
	 * gets the full Content type.
	 * 
	 * @return the Content-type e.g.: text/plain; charset=UTF-8;
	 */
	public String getPlainContentType() {
		return new String(mMimeType + "; charset=" + mEncoding + ";");
	}

	/**
	 * Sets the data.
	 * 
	 * @param pData
	 *            byte Array
	 */
	public void setData(byte[] pData) {
		clearData();
		// clearData runs first because write appends; it also removes a previous temp file.
		// pData.length works as the end index because the start is 0.
		write(pData, 0, pData.length);
	}

	/** drops the data, a temp file included, before new data is set */
	private void clearData() {
		// This must run before mToTempFile is cleared, since destroy only deletes while the flag
		// is set.
		destroy();
		mToTempFile = false;
		mTempFileName = "";
		mData = new byte[0];
		mContentLength = 0;
	}

	/**
	 * sets the Data for output (e.g HTML) read from a Vector of lines.
	 * 
	 * @param pData
	 *            The Data as a Vector
	 */
	public void setData(Vector<?> pData) {
		clearData();
		// trimToSize changes the capacity of the caller's Vector.
		pData.trimToSize();
		byte[] tData;
		// Each element is encoded and followed by CRLF, so three elements give three line breaks,
		// the last one included. An unsupported encoding falls back to the platform default
		// charset.
		for (int i = 0; i < pData.size(); i++) {
			try {
				tData = pData.elementAt(i).toString().getBytes(mEncoding);
			} catch (Exception TEX) {
				System.err.println("error in MimeObject while setData()");
				TEX.printStackTrace();
				tData = pData.elementAt(i).toString().getBytes();
			}
			write(tData, 0, tData.length);
			write(mCRLF, 0, 2);
		}
	}

	/**
	 * Sets the Data for output (e.g HTML).
	 * 
	 * @param pData
	 *            the data
	 */
	public void setData(String[] pData) {
		mData = new byte[0];
		byte[] tData;
		// The encoding and CRLF rules are the same as in the Vector variant.
		for (String tElement : pData) {
			try {
				tData = tElement.getBytes(mEncoding);
			} catch (Exception TEX) {
				System.err.println("error in MimeObject while setData()");
				TEX.printStackTrace();
				tData = tElement.getBytes();
			}
			write(tData, 0, tData.length);
			write(mCRLF, 0, 2);
		}
	}

	/**
	 * sets the given Character Set for Data.
	 * 
	 * @param pEncoding
	 *            default is ISO-8859-1
	 */
	public void setEncoding(String pEncoding) {
		mEncoding = pEncoding;
	}

	/**
	 * gets current encoding for output.
	 * 
	 * @return the encoding
	 */
	public String getEncoding() {
		return new String(mEncoding);
	}

	/**
	 * Sets the file name which is used in Header.
	 * 
	 * @param pFileName
	 *            the file name
	 */
	public void setFileName(String pFileName) {
		mFileName = pFileName;
	}

	/**
	 * get the file name which is used in Header.
	 * 
	 * @return the file name
	 */
	public String getFileName() {
		return mFileName;
	}

	/**
	 * returns the InputStream of the MimeObject data. closing the stream is
	 * developer job!
	 * 
	 * @return the input stream
	 */
	public InputStream getInputStream() {
		// getBytes returns null when the temp file cannot be read, and ByteArrayInputStream then
		// throws NullPointerException.
		return new ByteArrayInputStream(getBytes());
	}

	/**
	 * Sets the mime type.
	 * 
	 * @param pType
	 *            Mime type
	 */
	public void setMimeType(String pType) {
		mMimeType = pType;
	}

	/**
	 * returns the Mime Type of the Mime Object.
	 * 
	 * @return Mimetype like 'image/png'
	 */
	public String getMimeType() {
		return mMimeType;
	}

	/**
	 * returns the Reader of the MimeObject data. closing the reader is developer
	 * job!
	 * 
	 * @return the reader
	 */
	public Reader getReader() {
		try {
			// An unknown charset name falls back to the platform default charset.
			return new InputStreamReader(getInputStream(), mEncoding);
		} catch (UnsupportedEncodingException e) {
			return new InputStreamReader(getInputStream());
		}
	}

	/**
	 * returns a String Array of the Data. each entry is 1 line.
	 * 
	 * @return the string array
	 */
	public String[] getStringArray() {
		Vector<String> tVec = getStringVector();
		return tVec.toArray(new String[tVec.size()]);
	}

	/**
	 * returns a String Vector of the Data. each entry is 1 line.
	 * 
	 * @return the string vector
	 */
	public Vector<String> getStringVector() {
		String tStr;
		boolean tAppendTheRest = true;
		int t = 0;
		Vector<String> tBuffer = new Vector<String>();
		byte[] tData = getBytes();
		// Lines split on LF, and a CR directly before the LF is dropped. Example: a CR LF LF b
		// gives "a", "" and "b". A terminator at the very end adds no empty entry, and empty data
		// gives an empty Vector.
		for (int i = 0; i < tData.length; i++) {
			if (tData[i] == (byte) '\n') {
				if (i > 0 && tData[i - 1] == (byte) '\r') {
					if (i - t > 0) {
						try {
							// The length i - t - 1 leaves out the CR at i - 1. A decoding failure
							// falls back to the platform default charset.
							tStr = new String(tData, t, i - t - 1, mEncoding);
							tBuffer.add(tStr);
						} catch (Exception TEX) {
							System.err
									.println("error in MimeObject while getStringVector()");
							TEX.printStackTrace();
							tStr = new String(tData, t, i - t - 1);
							tBuffer.add(tStr);
						}
					} else {
						tStr = new String("");
						tBuffer.add(tStr);
					}
					t = i + 1;

					if (i == tData.length) {
						tAppendTheRest = false;
					}

				} else {
					if (i - t > 0) {
						try {
							tStr = new String(tData, t, i - t, mEncoding);
							tBuffer.add(tStr);
						} catch (Exception TEX) {
							System.err
									.println("error in MimeObject while getStringVector()");
							TEX.printStackTrace();
							tStr = new String(tData, t, i - t);
							tBuffer.add(tStr);
						}
					} else {
						tStr = new String("");
						tBuffer.add(tStr);
					}
					t = i + 1;

					if (i == tData.length) {
						tAppendTheRest = false;
					}
				}
			}
		}
		// The bytes after the last LF form the final entry.
		if (tAppendTheRest) {
			if (tData.length - t != 0) {
				try {
					tStr = new String(tData, t, tData.length - t, mEncoding);
					tBuffer.add(tStr);
				} catch (Exception TEX) {
					System.err
							.println("error in MimeObject while getStringVector()");
					TEX.printStackTrace();
					tStr = new String(tData, t, tData.length - t);
					tBuffer.add(tStr);
				}
			}
		}
		tBuffer.trimToSize();
		return tBuffer;
	}

	/**
	 * is the Data cached on Harddisk?.
	 * 
	 * @return yes == true
	 */
	public boolean isTempCached() {
		return mToTempFile;
	}

	/**
	 * if isTmpFile is true where are the data cached.
	 * 
	 * @return path like "c:/temp/1212213345.tmp"
	 */
	public String getTempFileName() {
		return mTempFileName;
	}

	/**
	 * del all Files on Disk.
	 */
	public void destroy() {
		if (mToTempFile) {
			// Only the file is deleted; the flag and the name stay, and clearData resets them
			// afterwards.
			try {
				(new File(mTempFileName)).delete();
			} catch (Exception tException) {
				tException.printStackTrace();
			}
		}
	}

	/**
	 * dump all content to String.
	 * 
	 * @return the string
	 */
	public String dump() {
		String tRetStr = "";
		Vector<String> tVector = getStringVector();
		// Every line gets CRLF, so LF-only data comes back with CRLF and an unterminated last line
		// gains one: a LF b becomes a CRLF b CRLF.
		for (int i = 0; i < tVector.size(); i++) {
			tRetStr += tVector.elementAt(i);
			tRetStr += "\r\n";
		}
		return tRetStr;
	}

	/**
	 * Load content from a file.
	 * 
	 * @param pPath
	 *            the path
	 * @throws FMimeLoadException
	 *             the f mime load exception
	 */
	public void load(String pPath) throws FMimeLoadException {
		// This resets everything, including a buffer size set earlier. The data is then appended
		// through write, so a file over the limit spills to a temp file.
		init();
		String tPath = FFileUtils.convertPath(pPath);
		try {
			FileInputStream tIn = new FileInputStream(tPath);
			int tInSize = tIn.available();
			int tSize = tInSize > 0 && tInSize < sMaxBuffer ? tInSize : sMaxBuffer;
			byte[] tBuff = new byte[tSize];
			int tLength;
			while ((tLength = tIn.read(tBuff, 0, tSize)) != -1) {
				// tLength serves as the end index because the start is 0.
				write(tBuff, 0, tLength);
			}
			tIn.close();
			tBuff = null;
		} catch (Exception e) {
			throw new FMimeLoadException("ERROR while load MIME OBJECT from : "
					+ pPath);
		}
		// The type and name are set only after the read succeeded, and they come from the
		// converted path.
		setMimeType(FMimeUtil.getMimetype(tPath));
		setFileName(FFileUtils.parseFileName(tPath));
	}

	/**
	 * For developing tests.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		try {
			String tStr = "";
			FMimeObject tMime = new FMimeObject();

			// This writes "i LF LF" ten times (30 bytes) plus "Hal", 33 bytes in all.
			// getStringVector then yields 21 entries: each digit, an empty line after it, and Hal.
			for (int i = 0; i < 10; i++) {
				tStr = "" + i + "\n";
				tStr += "\n";
				tMime.write(tStr.getBytes(), 0, 3);
				System.out.println("Length (bytes) : "
						+ tMime.getContentLength());
			}
			tMime.write(new String("Hallo").getBytes(), 0, 3);

			System.out.println(new String(tMime.getBytes()));
			System.out.println("Length (bytes) : " + tMime.getBytes().length);

			Vector<String> tVec = tMime.getStringVector();
			String tStr1;
			for (int j = 0; j < tVec.size(); j++) {
				tStr1 = tVec.elementAt(j);
				System.out.println(j + ">" + tStr1 + ">"
						+ tStr1.getBytes().length);
			}

			System.out.println(tMime.toString());

		} catch (Exception e) {
			System.out.println("Error while test MimeObject!");
			e.printStackTrace();
		}
	}

	/**
	 * resizes the buffer Array to the buffer size. this methode can be used to
	 * avoid overhead of the buffer.
	 */
	public void resizeBuffer() {
		resizeBufferTo(mBuffSize);
	}

	/**
	 * resizes the buffer Array this methode can be avoid overhead of the
	 * buffer. if the size < filesize then fragment of file in mem is lost !.
	 * 
	 * @param pNewBuffSize
	 *            the new size of the buffer
	 */
	public void resizeBufferTo(int pNewBuffSize) {
		int tLength = 0;
		// Keeps min(new size, current length) bytes of the in-memory array. For example, 100 bytes
		// resized to 40 keeps the first 40; resized to 500, all 100 bytes stay and only the limit
		// rises.
		if (pNewBuffSize > mData.length) {
			tLength = mData.length;
		} else {
			tLength = pNewBuffSize;
		}
		byte[] tTempBuff = new byte[tLength];
		mBuffSize = pNewBuffSize;
		System.arraycopy(mData, 0, tTempBuff, 0, tLength);
		mData = tTempBuff;
		// The content length follows the resized array.
		mContentLength = new Integer(mData.length).longValue();
	}

	/**
	 * Save data to disk.
	 * 
	 * @param pPath
	 *            the path
	 * @return true if the data was saved
	 */
	public boolean saveTo(String pPath) {
		String tPath = FFileUtils.convertPath(pPath);
		try {
			File tFile = new File(tPath);
			FFileUtils.createFile(tFile);

			FileOutputStream tFileOut = new FileOutputStream(tFile);
			// getBytes returns null on an unreadable temp file; the write then throws and false is
			// returned.
			tFileOut.write(getBytes());
			tFileOut.flush();
			tFileOut.close();
			return true;
		} catch (Exception tE) {
			System.out.println("ERROR in MIME OBJECT!");
			tE.printStackTrace();
			return false;
		}
	}

	/**
	 * Show the Data as String.
	 * 
	 * @return the string
	 */
	@Override
	public String toString() {
		// Decodes with the platform default charset, not with mEncoding.
		return new String(getBytes());
	}

	/**
	 * Append a byte buffer to Data.
	 * 
	 * @param pData
	 *            the data
	 * @param pStart
	 *            the start
	 * @param pEnd
	 *            the end
	 */
	public void write(byte[] pData, int pStart, int pEnd) {
		// pEnd is an exclusive end index, not a length. Data stays in memory while the total fits
		// mBuffSize: 2047990 held bytes plus 10 still fit 2048000, and one more byte spills. Once
		// spilled, data never returns to memory until clearData or init.
		if ((mData.length + pEnd - pStart <= mBuffSize) && !mToTempFile) {
			byte[] tbuff = new byte[mData.length + pEnd - pStart];
			System.arraycopy(mData, 0, tbuff, 0, mData.length);
			System.arraycopy(pData, pStart, tbuff, mData.length, pEnd - pStart);
			mData = tbuff;
			mContentLength = new Integer(mData.length).longValue();
		} else if (!mToTempFile) {
			try {
				// The tmp directory is relative to the working directory.
				new File("tmp").mkdirs();
				File tFile = File.createTempFile(System.currentTimeMillis() + "-", ".tmp", new File("tmp"));
				mTempFileName = tFile.getAbsolutePath();
				FileOutputStream tOut = new FileOutputStream(mTempFileName,
						true);
				tOut.write(mData, 0, mData.length);
				tOut.write(pData, pStart, pEnd - pStart);
				// This is counted from mData before mData is emptied below.
				mContentLength = mData.length + pEnd - pStart;
				tOut.flush();
				tOut.close();
				mData = new byte[0];
				// spilled only once the temp file holds all the data
				mToTempFile = true;
			} catch (Exception tE) {
				// Failures are only printed, the chunk is not stored, and the object stays in
				// memory mode.
				System.err.println(tE);
			}
		} else {
			try {
				// Append mode keeps the earlier chunks.
				FileOutputStream tOut = new FileOutputStream(mTempFileName,
						true);
				tOut.write(pData, pStart, pEnd - pStart);
				mContentLength += pEnd - pStart;
				tOut.flush();
				tOut.close();
			} catch (Exception tE) {
				System.err.println(tE);
			}
		}
	}

	/**
	 * set Default Data.
	 */
	private void init() {
		mEncoding = new String("ISO-8859-1");
		mMimeType = new String("text/plain");
		mFileName = new String("file.dat");
		mData = new byte[0];
		mContentLength = 0;
		mToTempFile = false;
		mTempFileName = "";
		mCRLF = new byte[2];
		// CR LF is the line terminator that setData appends.
		mCRLF[0] = (byte) 13;
		mCRLF[1] = (byte) 10;
		// This is the spill limit in bytes; sMaxBuffer (32768) only sizes the read chunks.
		mBuffSize = 2048000;
	}
}

package de.jallefen.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Implements a mail attachment.
 */
public class FAttachment implements DataSource {
	
	private String mName        = null;
	private String mContentType = null;
	/**
	 * The array is stored as given, not copied, so later changes by the caller show in the
	 * attachment. It must not be null, because both stream methods read it.
	 */
	private final byte[] mData;
	
	/**
	 * Creates a new Attachment
	 * 
	 * @param pName An identifying name for the Attachment.
	 * @param pContentType The content type of the Attachment. 
	 * @param pData The actual data
	 */
	FAttachment( String pName, String pContentType, byte[] pData ) {
		mName = pName;
		mContentType = pContentType;
		mData = pData;
	}

	/** 
	 * @see javax.activation.DataSource#getContentType()
	 */
	public String getContentType() { return mContentType; }

	/** 
	 * @see javax.activation.DataSource#getInputStream()
	 */
	public InputStream getInputStream() {
		// Each call returns a fresh stream over the same bytes, so the attachment can be read more
		// than once.
		return new ByteArrayInputStream( mData );
	}

	/** 
	 * @see javax.activation.DataSource#getName()
	 */
	public String getName() {
		return mName;
	}

	/** 
	 * @see javax.activation.DataSource#getOutputStream()
	 */
	public OutputStream getOutputStream() throws IOException {
		// The returned stream already holds a copy of the data. Writing to it never changes mData.
		OutputStream tOutputStream = new ByteArrayOutputStream( mData.length );
		tOutputStream.write( mData );
		return tOutputStream;
	}

}

/*
 * Computes MD5 digests of a buffered stream, a named file or a byte array, and renders each digest
 * as a lowercase hex string of 32 characters that is logged at debug level.
 */
package de.jallefen.util;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FMD5Checksum {

	private static FLogger sLogger = FLoggerFactory.getLogger(FMD5Checksum.class);

	private static byte[] createBufferChecksum(BufferedInputStream pBuffInstream) throws Exception {
		byte[] tBuffer = new byte[1024];
		MessageDigest tDigest = MessageDigest.getInstance("MD5");
		int tNumRead;
		// Reads in 1024-byte chunks; only positive counts reach the digest, and the loop ends when
		// read returns -1 at end of stream.
		do {
			tNumRead = pBuffInstream.read(tBuffer);
			if (tNumRead > 0) {
				tDigest.update(tBuffer, 0, tNumRead);
			}
		} while (tNumRead != -1);

		// The caller's stream is closed here, so it cannot be read again after the checksum is
		// taken.
		pBuffInstream.close();
		return tDigest.digest();
	}

	private static byte[] createFileChecksum(String pFilename) throws Exception {
		InputStream tFis = new FileInputStream(pFilename);

		byte[] tBuffer = new byte[1024];
		MessageDigest tDigest = MessageDigest.getInstance("MD5");
		int tNumRead;
		do {
			tNumRead = tFis.read(tBuffer);
			if (tNumRead > 0) {
				tDigest.update(tBuffer, 0, tNumRead);
			}
		} while (tNumRead != -1);

		tFis.close();
		return tDigest.digest();
	}

	public static String getBufferMD5Checksum(BufferedInputStream pBuffInstream) throws Exception {
		byte[] b = createBufferChecksum(pBuffInstream);
		String tResult = createMD5String(b);
		sLogger.debug("Calculated MD5 checksum is {}.", tResult);
		return tResult;
	}

	public static String getFileMD5Checksum(String pFilename) throws Exception {
		byte[] b = createFileChecksum(pFilename);
		String tResult = createMD5String(b);
		sLogger.debug("Calculated MD5 checksum is {}.", tResult);
		return tResult;
	}

	public static String getByteArrayMD5Checksum(byte[] pData) throws Exception {
		MessageDigest tMessageDigest = MessageDigest.getInstance("MD5");
		// Hashes the whole array in one call, so it needs no chunked loop.
		byte[] tChecksum = tMessageDigest.digest(pData);
		String tResult = createMD5String(tChecksum);
		sLogger.debug("Calculated MD5 checksum is {}.", tResult);
		return tResult;
	}

	private static String createMD5String(byte[] pB) {
		String tResult = "";
		for (byte tElement : pB) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading one, so each
			// byte gives exactly two digits, e.g. 0x0a becomes "10a" and then "0a".
			tResult += Integer.toString((tElement & 0xff) + 0x100, 16).substring(1);
		}
		return tResult;
	}

	public static void main(String[] args) {

		try {
			// Copies the whole file into memory before hashing it as a byte array.
			InputStream tFis = new FileInputStream("d:/mambo2.bin");
			ByteArrayOutputStream tOut = new ByteArrayOutputStream();
			FStreamUtils.writeStream(tFis, tOut);
			tFis.close();
			tOut.close();

			System.out.println(getByteArrayMD5Checksum(tOut.toByteArray()));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

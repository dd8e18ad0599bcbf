package de.jallefen.util;

import java.util.Arrays;

/**
 * A growable array of bytes, the input buffer of
 * {@link de.jallefen.io.lineio.LineIO}. It is not synchronized: its users lock
 * the object itself.
 */
public class ByteArray {

	private byte[] mData = new byte[256];
	private int mLength = 0;

	/**
	 * @return a copy of the array, or <code>null</code> for <code>null</code>
	 */
	public static byte[] copyArray(byte[] pArray) {
		return pArray == null ? null : pArray.clone();
	}

	/**
	 * @return the first index of the pattern in the array, or -1 if it is not
	 *         there or the array is <code>null</code>
	 */
	public static int indexOf(byte[] pArray, byte[] pPattern) {
		return pArray == null ? -1 : indexOf(pArray, pArray.length, pPattern);
	}

	private static int indexOf(byte[] pArray, int pLength, byte[] pPattern) {
		outer: for (int i = 0; i <= pLength - pPattern.length; i++) {
			for (int j = 0; j < pPattern.length; j++) {
				if (pArray[i + j] != pPattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	/**
	 * @return the first index of the pattern in the contents, or -1
	 */
	public int indexOf(byte[] pPattern) {
		return indexOf(mData, mLength, pPattern);
	}

	public int length() {
		return mLength;
	}

	public void append(byte[] pData, int pOffset, int pLength) {
		if (mLength + pLength > mData.length)
			mData = Arrays.copyOf(mData, Math.max(mData.length * 2, mLength + pLength));
		System.arraycopy(pData, pOffset, mData, mLength, pLength);
		mLength += pLength;
	}

	/**
	 * Removes the bytes from <code>pStart</code> to <code>pEnd</code>
	 * (exclusive).
	 */
	public void delete(int pStart, int pEnd) {
		System.arraycopy(mData, pEnd, mData, pStart, mLength - pEnd);
		mLength -= pEnd - pStart;
	}

	public byte[] getContents() {
		return getContents(0, mLength);
	}

	/**
	 * @return a copy of the bytes from <code>pStart</code> to <code>pEnd</code>
	 *         (exclusive)
	 */
	public byte[] getContents(int pStart, int pEnd) {
		return Arrays.copyOfRange(mData, pStart, pEnd);
	}
}

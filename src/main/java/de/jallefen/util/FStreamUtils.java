/*
 * Copies all remaining input bytes to the output in 8192-byte chunks, without flushing or closing
 * either stream.
 */
package de.jallefen.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FStreamUtils {
	
	private FStreamUtils() {
		
	}
	
	public static final void writeStream(InputStream pInputStream, OutputStream pOutputStream) throws IOException {
		byte[] tBuffer = new byte[8192];
		int tLength = 0;
    	// Only -1 ends the loop.
    	while ((tLength = pInputStream.read(tBuffer)) != -1) {
    		pOutputStream.write(tBuffer, 0, tLength);
    	}
	}

}

/*
 * Packs a list of files into one zip archive, each stored under its bare file name without
 * directories, and appends runs of tabs to a string builder.
 */
package de.jallefen.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FResourceUtil {

    /**
     * The same size is used for the input stream buffer and for each read chunk.
     */
    static final int BUFFER = 2048;

    public static boolean zip(Vector<String> pVec, String pDestination) {
        BufferedInputStream tOrigin = null;
        ZipOutputStream tOut = null;
        try {
            FileOutputStream tDest = new FileOutputStream(pDestination);
            // The Adler32 checksum is computed over the compressed bytes as they are written to
            // the file.
            CheckedOutputStream tChecksum = new CheckedOutputStream(tDest, new Adler32());
            tOut = new ZipOutputStream(new BufferedOutputStream(tChecksum));
            byte tData[] = new byte[BUFFER];
            for (int i = 0; i < pVec.size(); i++) {
                File tFile = new File(pVec.elementAt(i).toString());
                FileInputStream tFileInputStream = new FileInputStream(tFile);
                tOrigin = new BufferedInputStream(tFileInputStream, BUFFER);
                // Only the file name is kept, so two paths that end in the same name make
                // putNextEntry throw a ZipException, and the method then returns false.
                ZipEntry entry = new ZipEntry(tFile.getName());
                tOut.putNextEntry(entry);
                int tCount;
                while ((tCount = tOrigin.read(tData, 0, BUFFER)) != -1) {
                    tOut.write(tData, 0, tCount);
                }
                tOrigin.close();
            }
            // Closing writes the end of the archive; the close in finally then has no further
            // work.
            tOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing input file, is printed and reported as false, and a
            // partly written archive may remain.
            return false;
        } finally {
            try {
                if (tOrigin != null) tOrigin.close();
                if (tOut != null) tOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Append pTabs + 1 tabs to the given string builder.
     * 
     * @param pBuilder
     *            string builder
     * @param pTabs
     *            number of tabs to append, minus one
     */
    public static void appendTab(StringBuilder pBuilder, int pTabs) {
        // Runs pTabs + 1 times, so pTabs 2 appends three tabs and -1 appends none.
        for (int i = 0; i <= pTabs; i++) {
            pBuilder.append("\t");
        }
    }

}

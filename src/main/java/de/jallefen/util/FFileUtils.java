package de.jallefen.util;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This Class should be used, if someone need to work with Files<br>
 * The Class provide some methods to read & write Files, to create Paths & Files and more...<br>
 * &nbsp;<br>
 * The write Functions take Default the Encoding UTF8!!
 * &nbsp;<br>
 * 
 * 
 */
public final class FFileUtils {
	
	/** The logger. */
	private static FLogger sLogger = FLoggerFactory.getLogger(FFileUtils.class);

	/**
	 * this Methode can be used to Parse an PaseFileName<br>
	 * from a absolute path without the Path!<br>
	 * e.g. tmp/path/test.html becomes test.html
	 * 
	 * @param pPath the path to parse
	 * @return the extracted file name
	 * &nbsp;<br>
	 */
	public static final String parseFileName( String pPath ) {
		// Normalize the file separator
		String tPath = convertPath(pPath);
		
		// Now get the part after the last separator
		return new String( tPath.substring(tPath.lastIndexOf("/") + 1,tPath.length()) );
	}
	
	/**
	 * this Methode can be used to get the FileNameExtention<br>
	 * from a Filename
	 */
	 public static final String getFileExtension(File pFile) {
		 	String tFileName = pFile.getName();
		    // Without a dot, lastIndexOf gives -1 and the whole name is returned, unlike
		    // parseFileExtention, which returns null; "a." gives "".
		    return tFileName.substring(tFileName.lastIndexOf(".") + 1);
		}

	/**
	 * this Methode can be used to Parse an PaseFileExtention<br>
	 * from a absolute path without the Path!<br>
	 * e.g. tmp/path/test.html becomes html
	 * 
	 * @param pPath the path to parse
	 * @return the file extension or null
	 */
	 public static final String parseFileExtention( String pPath ) {
	    // Get Filename
		String tFile = FFileUtils.parseFileName(pPath);
				
		// The file name is taken first so dots in directory names are ignored: "tmp/v1.2/readme"
		// yields null.
		int tIndex = tFile.lastIndexOf(".");
		// Now get the last Part of Filename
		return tIndex >= 0 ? new String( tFile.substring(tIndex + 1,tFile.length()) ) : null;
	}
	
	/**
	 * This Methode return a String with ../../../  
	 * e.g the Path is tmp/path/path2/, the return String will be <br>
	 * ../../../<br>
	 * with one ../ for each path element
	 * 
	 * @param pPath the path
	 * @return the up path
	 */
	public static final String getUpPath( String pPath ) {
		// StringTokenizer skips empty tokens, so leading, trailing or doubled slashes add no
		// "../": "tmp/path/path2/" has 3 elements and gives "../../../"; an empty path gives "".
		String tStr = convertPath( pPath );
		StringTokenizer tTokenizer = new StringTokenizer(tStr , "/" );
		int tCount = tTokenizer.countTokens();
		String tRet = "";
		for (int i = 0; i < tCount; i++) {
			tRet = tRet + "../";
		}
		return tRet;
	}
	
	/**
	 * This Methode return the relative Path of 2 Filnames
	 * e.g the Path1 is tmp/test/       and Path2 is tmp/test/1/2/3/test.dat
	 * so the return is 1/2/3/test.dat
	 * where 1/2/3/test.dat can be seen as target from Path1
	 * <p>
     * @param pPath1 the Source Path to Match
	 * @param pPath2 the Destination Path to Move 
	 * @return the relative path, or null if one of the files does not exist
	 * &nbsp;<br>
	 */
	public static final String getRelativePath(String pPath1, String pPath2) {
		
		File tFile1 = new File( convertPath( pPath1 ) );
		File tFile2 = new File( convertPath( pPath2 ) );
		
		String tFilePath1 = tFile1.getAbsolutePath();
		String tFilePath2 = tFile2.getAbsolutePath();
	    // Parents are taken from the absolute file, so a bare relative name such as "x.dat" still
	    // has a parent directory instead of null.
	    String tPath1 = tFile1.getAbsoluteFile().getParent();
	    String tPath2 = tFile2.getAbsoluteFile().getParent();
	    
		// if File1 and File2 exist
		if ( tFile1.exists() && tFile2.exists()) {
            // Only lengths are compared, never the shared prefix, so the result is only meaningful
            // when one path lies inside the other. For a directory and a file, the file counts as
            // below the directory when the directory is no longer than the file's parent: /w/a/b
            // and /w/a/b/c/d/test.dat give "c/d/test.dat".
            if (tFile1.isDirectory() && tFile2.isFile()){
                if (tFilePath1.length() <= tPath2.length()) {
                    return convertPath(tFilePath2.substring(tFilePath1.length() + 1, tFilePath2.length()));
                } else {
                    // Otherwise the directory's part below the file's parent becomes one "../" per
                    // element: /w/a/b/c/d and /w/a/b/test.dat give "c/d", so "../../test.dat".
                    return FFileUtils.getUpPath(convertPath(tFilePath1.substring(tPath2.length() + 1, tFilePath1.length()))) + tFile2.getName();
                }
            } else if (tFile1.isFile() && tFile2.isFile()) {
                // For two files, the second is below the first only when its parent is longer than
                // the first parent plus a separator: /w/a/b/x.dat and /w/a/b/c/y.dat give
                // "c/y.dat".
                if (tPath1.length() + 1 < tPath2.length()) {
                    return convertPath(tFilePath2.substring(tPath1.length() + 1, tFilePath2.length()));
                } else {
                    // This substring keeps a leading "/", which getUpPath ignores; equal parents
                    // give an empty string, so only the file name is returned.
                    return FFileUtils.getUpPath(convertPath(tPath1.substring(tPath2.length(), tPath1.length()))) + tFile2.getName();
                }
            } else if (tFile1.isFile() && tFile2.isDirectory()) {
                if (tPath1.length() + 1 < tFilePath2.length()) {
                    // The trailing "/" marks the result as a directory.
                    return convertPath(tFilePath2.substring(tPath1.length() + 1, tFilePath2.length()))+"/";
                } else {
                    return FFileUtils.getUpPath(convertPath(tPath1.substring(tFilePath2.length(), tPath1.length())));
                }
            } else {
                // Every other combination, such as two directories, uses the same length rule on
                // the full paths.
                if (tFilePath1.length() + 1 < tFilePath2.length()) {
                    return convertPath(tFilePath2.substring(tFilePath1.length() + 1, tFilePath2.length()));
                } else {
                    return FFileUtils.getUpPath(convertPath(tFilePath1.substring(tFilePath2.length(), tFilePath1.length())));
                }
            }
        } else {
            // If either path does not exist no branch can tell files from directories, so null is
            // returned.
            return null;
        }
	}


	/**
	 * This Methode replace always file separator 
	 * to a specified char
	 * <p>
     * @param pPath the Path to convert
	 * @return the converted path
	 * &nbsp;<br>
	 */
	public static final String convertPath( String pPath ) {
		// Backslashes are replaced first, so a mixed pair such as "\/" also becomes "//" and is
		// collapsed by the second replace.
		return FUtil.replace(FUtil.replace( pPath, "\\" , "/" ),"//", "/" ); 
	}
	
	/**
	 * This Methode check if the File exists and return the Result<br>
	 * @return true if the file exists on the os<br>
	 * &nbsp;<br>
	 */
	public static final boolean fileExist( String pFile ) {
		// Any exception is reported as false, the same as a missing file.
		try {
			 File tFile = new File( convertPath(pFile) );
			 return tFile.exists(); 
		} catch ( Exception tIOException ) {
			return false;
		}
	}
	
	/**
	 * The Methode writes to the specified file<br>.
	 * At Default the Encoding UTF8 is written to the File<br>
	 * @param pFile		the File where to write
	 * @param pData		the String to write
	 * @return true if write was o.k. <br>
	 * &nbsp;<br>
	 */
	public static final boolean writeFile(File pFile, String pData) {
		// "UTF8" is the Java charset alias for UTF-8.
		return writeFile(pFile, pData, "UTF8");
	}
	
	/**
	 * The Methode writes to the specified file<br>.
	 * At Default the Encoding UTF8 is written to the File<br>
	 * @param pFile		the File as string where to write
	 * @param pData		the String to write
	 * @param pAppend	if append to file
	 * @return true if write was o.k. <br>
	 * &nbsp;<br>
	 */
	public static final boolean writeFile(String pFile, String pData,boolean pAppend) {
		return writeFile(new File(convertPath(pFile)), pData,"UTF8",pAppend );
	}
	
	/**
	 * The Methode writes to the specified file<br>.
	 * At Default the Encoding UTF8 is written to the File<br>
	 * @param pFile		the File as string where to write
	 * @param pData		the String to write
	 * @param pAppend	if append to file
	 * @param pClose	Optionale Parameter, the File is always closed after writing
	 * @return true if write was o.k. <br>
	 * &nbsp;<br>
	 */
	public static final boolean writeFile(String pFile, String pData,boolean pAppend, boolean pClose ) {
		try {
			boolean tResult=false;
			File tFile = new File(convertPath(pFile));
			 tResult= writeFile(tFile, pData,"UTF8",pAppend );
			 if(pClose)
				 tFile=null;
			 return tResult;
		} catch (Exception e) {
			System.out.println("Error writing File  "+pFile+"  "+e);
		}
		return false;
	}
	
	/**
	 * The Methode writes to the specified file<br>.
	 * At Default the Encoding UTF8 is written to the File<br>
	 * @param pFile		the File where to write
	 * @param pData		the String to write
	 * @param pAppend	if append to file
	 * @return true if write was o.k. <br>
	 * &nbsp;<br>
	 */
	public static final boolean writeFile(File pFile, String pData,boolean pAppend) {
		return writeFile(pFile, pData,"UTF8",pAppend );
	}
	
	/**
	 * The Methode writes to the specified file<br>.
	 * @param pFile		the File to write
	 * @param pData		the String to write
	 * @param pEncoding Different Encoding e.g i used "ISO-8859-1" from Western Europe
	 * @return true if write was o.k. <br>
	 * &nbsp;<br>
	 */
	public static final boolean writeFile(File pFile, String pData,String pEncoding) {
		return writeFile(pFile, pData,pEncoding,false );
	}

	/**
	 * The Methode writes to the specified file<br>.
	 * @param pFile		the File to write
	 * @param pData		the String to write
	 * @param pEncoding Different Encoding e.g i used "ISO-8859-1" from Western Europe
	 * @param pAppend append to File
	 * @return true if write was o.k. <br>
	 * &nbsp;<br>
	 */
	public static final boolean writeFile(File pFile, String pData,String pEncoding,boolean pAppend ) {
		if (pFile == null){
			return false;
		}
		try {
			// createFile also creates missing parent directories, which FileOutputStream would not
			// do.
			if (!pFile.exists()) {
				createFile(pFile);
			}
			// With pAppend false an existing file is truncated before writing.
			FileOutputStream tFileOutputStream = new FileOutputStream(pFile.getAbsolutePath(),pAppend);
			OutputStreamWriter tOutputStreamWriter = new OutputStreamWriter(tFileOutputStream, pEncoding);
			BufferedWriter tBufferedWriter = new BufferedWriter(tOutputStreamWriter);
			tBufferedWriter.write(pData);
			tBufferedWriter.flush();
			tBufferedWriter.close();

			return true;
		} catch (IOException e) {
			// An unknown encoding name raises UnsupportedEncodingException, which is an
			// IOException, so it also ends here with false.
			sLogger.error("Error writing File "+pFile.toString(),e);
		}
		return false;
	}

	/**
	 * The Methode writes to the specified file<br>.
	 * At Default the Encoding UTF8 is written to the File<br>
	 * @param pFile		the File to write
	 * @param pVector	the Vector which you wnat to write
	 * @return true if write was o.k. <br>
	 * &nbsp;<br>
	 */
	public static final boolean writeFile(File pFile, Vector<String> pVector) {
		String tEncoding = "UTF8";
		return writeFile(pFile, pVector, tEncoding);
	}

	/**
	 * The Methode writes to the specified file<br>.
	 * @param pFile		the File to write
	 * @param pVector	the Vector which you wnat to write
	 * @param pEncoding Different Encoding e.g i used ISO-8859-1 from Western Europe
	 * @return true if write was o.k. <br>
	 * &nbsp;<br>
	 */
	public static final boolean writeFile(File pFile, Vector<String> pVector,String pEncoding) {
		return writeFile(pFile,pVector,pEncoding,false  );
	}
	
	/**
	 * The Methode writes to the specified file<br>.
	 * @param pFile		the File to write
	 * @param pVector	the Vector which you want to write
	 * @param pEncoding Different Encoding e.g i used ISO-8859-1 from Western Europe
	 * @param pAppend 	if write this vactor to the end of file
	 * @return true if write was o.k. <br>
	 * &nbsp;<br>
	 */
	public static final boolean writeFile(File pFile, Vector<String> pVector,String pEncoding,boolean pAppend) {
		if (pFile == null){
			return false;
		}
		try {
			if (!pFile.exists()) {
				createFile(pFile);
			}
			FileOutputStream tFileOutputStream = new FileOutputStream(pFile.getAbsolutePath(),pAppend);
			OutputStreamWriter tOutputStreamWriter = new OutputStreamWriter(tFileOutputStream, pEncoding);
			BufferedWriter tBufferedWriter = new BufferedWriter(tOutputStreamWriter);
			// The writer is handed on and closed by the private writeFile, which owns it from
			// here.
			return writeFile(tBufferedWriter , pVector);
		} catch (IOException tIOException) {
			System.out.println( "Error writing File  " + pFile.toString() + "  " + tIOException);
		}
		return false;
	}

	/**
	 * The Methode writes each element of the Vector as a line<br>
	 * and closes the writer afterwards.<br>
	 * @param pBufferedWriter		The BufferWriter where to write
	 * @param pVector	the Vector which you wnat to write
	 * @return true if write was o.k. <br>
	 * &nbsp;<br>
	 */
	private static final boolean writeFile(BufferedWriter pBufferedWriter, Vector<String> pVector) {
		for (int j = 0; j < pVector.size(); j++) {
			try {
				pBufferedWriter.write(pVector.elementAt(j));
				// newLine uses the platform line separator, so the same Vector gives different
				// files on different systems. An empty Vector leaves an empty file.
				pBufferedWriter.newLine();
			} catch (IOException tIOException) {
				return false;
			}
		}
		try {
			pBufferedWriter.close();
			return true;
		} catch ( Exception tIOException ) {
			System.out.println("Error writing File Buffer "+tIOException); 
			System.out.println("Vector is "+pVector); 
			System.out.println("Writer is "+pBufferedWriter); 
		}
		return false;
	}
	
	
	
	/**
	 * The Methode reads the specified file and returns a Vector with each<br> 
	 * line of the file.<br>
	 * The platform default encoding is used<br>
	 * @param pFile		the File where to read
	 * @return Vector with the Lines<br>
	 * &nbsp;<br>
	 */
	public static final Vector<String> readFile(File pFile) {
		return readFile( pFile, false );
	}
	
	
	public static final Vector<String> readFile(File pFile, boolean pMode) {
		return readFile( pFile , null, pMode);
	}
	
	
	
	public static final String getFileEncoding( File pFile ) {
		String tEnc=null;
		try {
			FileInputStream tFileInputStream = new FileInputStream( pFile );
			InputStreamReader tInputStreamReader = new InputStreamReader( tFileInputStream );
			// A reader built without a charset uses the platform default, so this reports that
			// default's name; the file content is not inspected.
			tEnc = tInputStreamReader.getEncoding();		
			System.out.println("Encoding  : "+tEnc +" for File : "+pFile.getAbsolutePath() );
			tInputStreamReader.close();
			tFileInputStream.close();
		} catch ( IOException tIOException ) {
			System.out.println("Error while getEncoding from File : "+pFile.getAbsolutePath() );
			tIOException.printStackTrace();
		}
		return tEnc;
	}

	/**
	 * @param pFile		the File where to read
	 * @param pEncoding Different Encoding e.g i used ISO-8859-1 from Western Europe
	 * @return Vector with the Lines<br>
	 * &nbsp;<br>
	 */
	public static final Vector<String> readFile(File pFile,String pEncoding) {
		return readFile( pFile , pEncoding, false );
	}

	/**
	 * The Methode reads the specified file and returns a Vector with each<br> 
	 * line of the file.<br>
	 * If pEncoding is null the platform default encoding is used<br>
	 * @param pFile		the File where to read
	 * @param pEncoding Different Encoding e.g i used ISO-8859-1 from Western Europe
	 * @param pMode 	true -> lines ending with a backslash are collected as continuation lines
	 * @return Vector with the Lines<br>
	 * &nbsp;<br>
	 */
	public static final Vector<String> readFile(File pFile,String pEncoding, boolean pMode) {
		Vector<String> tVector = new Vector<String>();
		try {
			FileInputStream tFileInputStream = new FileInputStream( pFile );
			InputStreamReader tInputStreamReader = null;
			// A null encoding selects the platform default charset.
			if ( pEncoding==null ) {
			 tInputStreamReader = new InputStreamReader( tFileInputStream );
			} else {
			 tInputStreamReader = new InputStreamReader( tFileInputStream , pEncoding );
			}
			 BufferedReader tBufferedReader = new BufferedReader(tInputStreamReader);
			 // The helper leaves the reader open; it is closed here.
			 tVector= readFile(tBufferedReader , pMode);
			 tBufferedReader.close();
			 return tVector;
		} catch ( IOException tIOException ) {
			System.out.println("Error while Read from File : "+pFile.getAbsolutePath() );
			tIOException.printStackTrace();
		}
		return null;
	}

	/**
	 * The Methode reads the specified reader and returns a Vector with each<br> 
	 * line.<br>
	 * @param pBufferedReader		the BufferReader where to read
	 * @return Vector with the Lines<br>
	 * &nbsp;<br>
	 */
	public static final Vector<String> readFile(BufferedReader pBufferedReader) {
		return readFile(pBufferedReader,false);
	}
	
	
	public static final Vector<String> readFile(BufferedReader pBufferedReader, boolean pMode) {
		String tLineString = new String();
		String tLine = new String();
		Vector<String> tVector= new Vector<String>();
		boolean tIsReading = true;
		boolean tAddLastLine=false;
	    try {
			while ( tIsReading ) {
				 tLine = pBufferedReader.readLine();
				 if(pMode){
					 if ( tLine == null ) {
						 tIsReading=false;
						 // When the last line ends in a backslash the collected text is still
						 // pending, so it is added here instead of being lost at end of input.
						 if (tAddLastLine) {
							 tVector.add(tLineString);
						 }
					 } else {
						// In continuation mode a trailing backslash is removed and the line is
						// joined to the next: "a\", "b\", "c" give the single line "abc".
						if (tLine.endsWith("\\")) {
							tLineString=tLineString+tLine.substring(0, tLine.length() - 1);
							tAddLastLine=true;
						} else
							if (tAddLastLine){
									tVector.add(tLineString+tLine);
									tLineString="";
									tAddLastLine=false;
							} else {
								tVector.add(tLine);
							}
					 }
				 } else {
					 // Plain mode keeps every line unchanged, including lines ending in a
					 // backslash.
					 if ( tLine != null ) {
						 tVector.add(tLine);
					 } else {
						 tIsReading=false;
					 }
				 }
			}
			return tVector;
		} catch ( Exception tIOException ) {
			System.out.println("Error while Read from Reader!" );
			tIOException.printStackTrace();
		}
		// Any read error gives null, not the lines read so far.
		return null;
	}
	
	/**
	 * The Methode creates the specified file and its parent directories<br>
	 * @param pPath		The Path of the File to be created
	 * @return File Object <br>
	 * &nbsp;<br>
	 */
	public static final File createFile(String pPath) {
        String tPath = convertPath(pPath);
        File tFile = new File(tPath);
        createFile(tFile);
       return tFile;
	}

	
	
	
	/**
	 * The Methode creates the specified file and its parent directories<br>
	 * @param pFile		The File to be created
	 * &nbsp;<br>
	 */
	public static final void createFile(File pFile) {
			try {
				if ( !pFile.exists() ) {
				 String tPath = pFile.getPath();
				 tPath = convertPath(tPath);
				// Only the part before the last "/" is treated as the parent; a bare file name has
				// none and needs no directories.
				if (tPath.lastIndexOf("/")!=-1){
					String tFileStr = tPath.substring( 0 , tPath.lastIndexOf("/") );
					File ttFile = new File(tFileStr);
					if (!ttFile.exists()){
						 ttFile.mkdirs();					
					}
				}
				}
				// createNewFile does nothing when the file already exists; errors are only
				// printed, so callers get no signal of failure.
				pFile.createNewFile();
		} catch ( Exception tIOException ) {
			System.err.println ( tIOException.getMessage());
			tIOException.printStackTrace();
		}
	}
	

	/**
	 * The Methode reads the specified directory and returns an array with each<br> 
	 * file of the directory.<br>
	 * @param pDir		The specified directory
	 * @return Array with file names<br>
	 * &nbsp;<br>
	 */
	public static final String[] listFiles(String pDir) {
		Vector<String> tVec = listFilesVec(pDir);
		if ( tVec == null ) {
			return null;
		}
		String[] tFileList = new String[tVec.size()];
		tVec.copyInto(tFileList);
		return tFileList;
	}
	
	/**
	 * The Methode reads the specified directory and returns an vector with each<br> 
	 * file of the directory.<br>
	 * Note: Directorys will be excluded!
	 * 
	 * 
	 * @param pPath		The specified directory
	 * @return Vector with file names<br>
	 * &nbsp;<br>
	 */
	public static final Vector<String> listFilesVec(String pPath) {
		String tDir = convertPath( pPath );
		if ( tDir == null ) {
			return null;
		}
		
		try {
			File tFile = new File( tDir );
			String[] tList = tFile.list();
			// File.list returns null when the path is not a directory or cannot be read, and
			// callers receive null in that case.
			if ( tList == null ) {
				return null;
			}
			
			Vector<String> tVecList = new Vector<String>();

			for ( String tElement : tList ) {
			    File ttFile = new File( tFile.getPath(), tElement );
			    if ( ttFile.isFile() && !ttFile.isDirectory() ) {
			    	// Results are absolute paths with "/" separators, in File.list order, which is
			    	// not sorted.
			    	tVecList.addElement( convertPath( ttFile.getAbsolutePath() ) );
			    }
			}
			
			tVecList.trimToSize();
			return tVecList;
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The Methode reads the specified directory and returns an array with each<br> 
	 * entry of the directory.<br>
	 * NOTE: Only directory names will be returned
	 * @param pPath		The specified directory
	 * @return Array with directory names<br>
	 * &nbsp;<br>
	 */
	public static final String[] listDirs(String pPath) {
		String tDir = convertPath( pPath );
		if ( tDir == null ) {
			return null;
		}
		
		try {
			File tFile = new File( tDir );
			String[] tList = tFile.list();
			if ( tList == null ) {
				return null;
			}
			
			Vector<String> tVecList = new Vector<String>();

			for ( String tElement : tList ) {
			    File ttFile = new File( tFile.getPath(), tElement );
			    if ( ttFile.isDirectory() ) {
			    	tVecList.addElement( convertPath( ttFile.getAbsolutePath() ) );
			    }
			}
			
			String[] tFileList = new String[tVecList.size()];
			tVecList.copyInto(tFileList);
			return tFileList;
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The Methode reads the specified directory and sub directories and returns an array<br> 
	 * with each entry.<br>
	 * NOTE: Only directory names will be returned
	 * @param pPath		The specified directory
	 * @return Array with directory names<br>
	 * &nbsp;<br>
	 */
	public static final String[] listSubDirs(String pPath) {
		String tDir = convertPath( pPath );
		if ( tDir == null ) {
			return null;
		}
		
		try {
			Vector<String> tVecList = new Vector<String>();
			String[] tFilesResult = listDirs( tDir );
			
			if ( tFilesResult != null ) {
				for ( String tElement : tFilesResult ) {
					tVecList.addElement( new String( tElement ) );
					// Depth-first recursion places each directory directly before all of its
					// descendants, the order deleteDirectory depends on when it walks the list in
					// reverse.
					String[] ttFilesResult = listSubDirs( tElement );
					if ( ttFilesResult != null ) {
						for ( String tElement2 : ttFilesResult ) {
							tVecList.addElement( new String( convertPath( tElement2 ) ) );
						}
					}
				}
			}
			
			String[] tFileList = new String[tVecList.size()];
			tVecList.copyInto( tFileList );
			return tFileList;
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The Methode reads the specified directory and sub directories and returns an array<br> 
	 * with each entry.<br>
	 * NOTE: Only files will be returned
	 * @param pPath		The specified directory
	 * @return Array with file names<br>
	 * &nbsp;<br>
	 */
	public static final String[] listSubFiles( String pPath ) {
		String tDir = convertPath( pPath );
		if ( tDir == null ) {
			return null;
		}
		
		try {
			Vector<String> tVecList = new Vector<String>();
			String[] tFilesResult = listFiles( tDir );
			
			if ( tFilesResult != null ) {
				for ( String tElement : tFilesResult ) {
					tVecList.addElement( new String( convertPath( tElement ) ) );
				}
			}
			
			// The files of the top directory come first, then the files of every subdirectory in
			// listSubDirs order.
			tFilesResult = listSubDirs( tDir );
			if ( tFilesResult != null ) {
				for ( String tElement : tFilesResult ) {
					String[] ttFilesResult = listFiles( tElement );
					if ( ttFilesResult != null ) {
						for ( String tElement2 : ttFilesResult ) {
							tVecList.addElement( new String( convertPath( tElement2 ) ) );
						}
					}
				}
			}
			
			String[] tFileList = new String[tVecList.size()];
			tVecList.copyInto( tFileList );
			return tFileList;
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The Methode Deletes the specified file<br>
	 * NOTE: The result of the delete is not checked!!<br>
	 * @param pPath 	This is the path to File
	 * @return false if an Exception occurred, otherwise true
	 */
	public static boolean deleteFile( String pPath ) {
		try {
			File tFile = new File( pPath);
			tFile.delete();
			return true;
		} catch( Exception tEx) {
		}
		return false;
	}
	/**
	 * The Methode Deletes the specified Path<br>
	 * NOTE: You can delete any kind of Files and Directories and Exception will be ignored!!<br>
	 * @param pPath 	This is the path to File or Directory
	 */
	public static void deleteDirectory( String pPath ) {
		// Files go first because no directory can be deleted while it still holds files. If pPath
		// is a plain file, both lists are empty and only the final delete acts.
		String[]  tFileList = listSubFiles(pPath);
		for ( String tElement : tFileList ) {
			try {
				File tFile = new File( tElement );
				tFile.delete();
			} catch( Exception tEx ) {
				tEx.printStackTrace();
			}
		}
		
		tFileList = listSubDirs(pPath);		
		// listSubDirs lists each directory before its subdirectories, so walking it backwards
		// deletes the deepest ones first; File.delete fails on a directory that is not empty.
		for ( int i = tFileList.length - 1; i >= 0; i-- ) {
			try {
				File tFile = new File( tFileList[i] );
				tFile.delete();
			} catch( Exception tEx ) {
				tEx.printStackTrace();
			}
		}
			
		try {
			// The root is deleted last, once everything below it is gone.
			File tFile = new File( pPath );
			tFile.delete();
		} catch( Exception tEx ) {
			tEx.printStackTrace();
		}
		
	}
	
	/**
	 * The Methode moves the specified File to a new File<br>
	 * @param pSrcPath		The path to Source File
	 * @param pDestPath		The path to Destination 
	 * @return true if the copy and the delete of the source were successful
	 */
	public static boolean moveFile( String pSrcPath, String pDestPath ) {
		// The source is removed only after a complete copy; if that delete fails, both files
		// remain and false is returned.
		if ( FFileUtils.copyFile( pSrcPath, pDestPath ) ) { 
			return new File( convertPath(pSrcPath) ).delete(); 			
		}
		return false;
	}

	/**
	 * The Methode Copys the specified File to a new File<br>
	 * @param pSrcPath		The path to Source File
	 * @param pDestPath		The path to Destination 
	 * @return true is the copy was complete
	 */
	public static boolean copyFile( String pSrcPath, String pDestPath ) {
		boolean tRet = true;
		FileInputStream tFileIn = null;
		FileOutputStream tFileOut = null;
		
		try {
			tFileIn = new FileInputStream( convertPath( pSrcPath ) );
			
			// createFile makes missing parent directories; an existing destination is then
			// truncated by FileOutputStream.
			File tDestFile = createFile( convertPath( pDestPath ) );
			tFileOut = new FileOutputStream( tDestFile );
			
			byte[] tBuf = new byte[8192];
			int tSize = 0;
			while( ( tSize = tFileIn.read( tBuf ) ) != -1 ) {
				tFileOut.write( tBuf, 0, tSize );
			}
			
		} catch ( IOException pEx ) {
			tRet = false;
		} finally {
			// Errors closing the input are ignored because all data has already been read; errors
			// flushing or closing the output make the copy fail.
			if ( tFileIn != null) {
				try {
					tFileIn.close();
				} catch (IOException pEx) {
				}
			}
			if ( tFileOut != null ) {
				try {
					tFileOut.flush();
					tFileOut.close();
				} catch (IOException pEx) {
					tRet = false;
				}
			}
		}
		
		return tRet;
	}
	
	/**
	 * This Methode can be used to zip all Files from pFromDir and
	 * it's children directories<br>
	 * into an zip File
	 * 
	 * NOTE: Only File will be zipped
	 * 
	 * @param pFromDir Directory to zip content
	 * @param pToFile Zip file name.
	 */
	@SuppressWarnings("unchecked")
	public static void zipInTo( String pFromDir, String pToFile ) {
		try {
			String[] tFileList = listSubFiles( pFromDir );
			String tDirName = new File( pFromDir ).getAbsolutePath();
			
			// Create zip output stream
			ZipOutputStream tZip = new ZipOutputStream( new FileOutputStream( pToFile ) );
			
			// Loop them to add into zip
			for( String tFileName : tFileList ) {
				File tFile = new File( tFileName );
				BufferedInputStream tInput = new BufferedInputStream( new FileInputStream( tFile ) );
				// The entry name is the file path with the source directory's absolute path cut
				// off, so it keeps the leading separator: /w/src and /w/src/a/b.txt give
				// "/a/b.txt".
				String tName = tFileName.substring( tDirName.length(), tFileName.length() );
				ZipEntry tEntry = new ZipEntry( tName );
				// The declared size must equal the bytes written, otherwise closeEntry throws a
				// ZipException; a file that changes while being zipped fails here.
				tEntry.setSize( tFile.length() );
				tZip.putNextEntry( tEntry );
				byte[] tBuffer = new byte[1024];
				int tLength;
				while ( (tLength = tInput.read(tBuffer,0,1024)) != -1 ) {
					tZip.write( tBuffer, 0, tLength );
				}
				tInput.close(); 
				tZip.flush(); 
				tZip.closeEntry(); 
			}
			tZip.close(); 

		} catch ( IOException e ) {
			e.printStackTrace();
		}

	}
	
	/**
	 * This Methode can be used to zip the given Files<br>
	 * into an zip File
	 * 
	 * NOTE: The entries keep the given file names
	 * 
	 * @param pFiles Vector with Files to ZIP
	 * @param pToFile Zip file name.
	 */
	@SuppressWarnings("unchecked")
	public static void zipInTo( Vector<String> pFiles, String pToFile ) {
		try {
			// Create zip output stream
			ZipOutputStream tZip = new ZipOutputStream( new FileOutputStream( pToFile ) );
			// Only this variant sets maximum compression; the directory variant uses the default
			// level.
			tZip.setLevel(Deflater.BEST_COMPRESSION);
			// Loop them to add into zip
			for( int i = 0;i < pFiles.size();i++  ) {
				String tFileName = pFiles.get(i);
				File tFile = new File( tFileName );
				BufferedInputStream tInput = new BufferedInputStream( new FileInputStream( tFile ) );
				// Entries are named by the paths exactly as given, so absolute paths keep their
				// leading separator inside the archive.
				ZipEntry tEntry = new ZipEntry( tFileName );
				tEntry.setSize( tFile.length() );
				tZip.putNextEntry( tEntry );
				byte[] tBuffer = new byte[1024];
				int tLength;
				while ( (tLength = tInput.read(tBuffer,0,1024)) != -1 ) {
					tZip.write( tBuffer, 0, tLength );
				}
				tInput.close(); 
				tZip.flush(); 
				tZip.closeEntry(); 
			}
			tZip.close(); 

		} catch ( IOException e ) {
			e.printStackTrace();
		}

	}

	public static void unzipInTo( String pFmFile,String pToPath ) {
		try {
			String tToDir = convertPath( pToPath );
			// The trailing "/" lets each entry name be appended directly; without it "out" +
			// "a.txt" would become "outa.txt".
			if ( !tToDir.endsWith("/") ) {
				tToDir += "/";
			}
			
			String tFromFile = convertPath( pFmFile );
			File tBaseDir = new File( tToDir );
	        ZipInputStream tZip = new ZipInputStream( new FileInputStream( tFromFile ) );
	        ZipEntry tEntry = null;
			
			while ( ( tEntry = tZip.getNextEntry() ) != null ) {
				// ZipInputStream.read returns -1 at the end of the current entry, so this wrapper
				// copies exactly the bytes of one entry.
				BufferedInputStream tInput = new BufferedInputStream( tZip );
				String tFileName = tEntry.getName();
				// Any entry whose resolved target falls outside the target directory is skipped
				// and never written, whatever its name contains.
				if ( !isInsideDir( tBaseDir, new File( convertPath( tToDir + tFileName ) ) ) ) {
					System.out.println("Skipping zip entry outside target directory " + tFileName );
					tZip.closeEntry();
					continue;
				}
				if ( tEntry.isDirectory() ) {
					String tDir = convertPath( tToDir + tFileName );
					try {
						File tFile = new File( tDir);
						tFile.mkdir();
					} catch( Exception e ) {
						System.out.println("Error creating directory "+ tDir );
					}
				} else {

					// createFile builds missing parent directories first, because a file entry may
					// come before its directory entry or have none at all.
					createFile(convertPath( tToDir + tFileName ));
					File tFile = new File( convertPath( tToDir + tFileName ));
					
					BufferedOutputStream tOutput = new BufferedOutputStream( new FileOutputStream( tFile ) );
					byte[] tBuffer = new byte[1024];
					int tLength = 0;
					while ( ( tLength = tInput.read(tBuffer) ) != -1 ) {
						tOutput.write(tBuffer,0,tLength);
					}
					tOutput.flush();
					tOutput.close();
				}
				tZip.closeEntry();
			}
			tZip.close();

		} catch ( IOException e ) {
			e.printStackTrace();
		}

	}

	private static boolean isInsideDir( File pBaseDir, File pFile ) throws IOException {
		// Canonical paths resolve ".", ".." and symbolic links, so an entry name such as "../x" is
		// judged by where it really lands, not by its text.
		String tBase = pBaseDir.getCanonicalPath();
		String tPath = pFile.getCanonicalPath();
		// A separator is appended to the base before the prefix test, so a sibling such as
		// "/data/out2" does not count as inside "/data/out"; the base itself is accepted by the
		// equality test.
		String tPrefix = tBase.endsWith( File.separator ) ? tBase : tBase + File.separator;
		return tPath.equals( tBase ) || tPath.startsWith( tPrefix );
	}

	public static String getAbsPath( String pPath ) {
        String tRet = pPath;
		try {
			File tFile = new File( pPath );
			// A missing path gives null; the result is absolute but not canonical, so ".." parts
			// remain.
			if ( !tFile.exists() ) {
				return null;
			}
			tRet = tFile.getAbsolutePath();
		} catch ( Exception tE ) {
            return null;
		}
		return tRet;
	}

	public static void main(String[] args) {
		
		// Each call returns null unless these paths exist relative to the working directory.
		String t1 = "tmp/a/b/";
		String t2 = "tmp/a/b/c/d/test.dat";
		System.out.println("##############################################");
		System.out.println("Path1 : "+t1);
		System.out.println("Path2 : "+t2);
		System.out.println("PathRel : "+getRelativePath(t1,t2));
		System.out.println("##############################################");
		
		t1 = "tmp/a/b/c/d/";
		t2 = "tmp/a/b/test.dat";
		System.out.println("Path1 : "+t1);
		System.out.println("Path2 : "+t2);
		System.out.println("PathRel : "+getRelativePath(t1,t2));
		System.out.println("##############################################");
		
		t1 = "tmp/a/b/test.dat";
		t2 = "tmp/a/b/c/d/test.dat";
		System.out.println("Path1 : "+t1);
		System.out.println("Path2 : "+t2);
		System.out.println("PathRel : "+getRelativePath(t1,t2));
		System.out.println("##############################################");
		
		t1 = "tmp/a/b/c/d/test.dat";
		t2 = "tmp/a/b/test.dat";
		System.out.println("Path1 : "+t1);
		System.out.println("Path2 : "+t2);
		System.out.println("PathRel : "+getRelativePath(t1,t2));
		System.out.println("##############################################");

		t1 = "tmp/a/b/test.dat";
		t2 = "tmp/a/b/c/d/";
		System.out.println("Path1 : "+t1);
		System.out.println("Path2 : "+t2);
		System.out.println("PathRel : "+getRelativePath(t1,t2));
		System.out.println("##############################################");

		t1 = "tmp/a/b/c/d/test.dat";
		t2 = "tmp/a/b/";
		System.out.println("Path1 : "+t1);
		System.out.println("Path2 : "+t2);
		System.out.println("PathRel : "+getRelativePath(t1,t2));
		System.out.println("##############################################");
	}

}

package de.jallefen.object.mime;

import de.jallefen.util.FFileUtils;
import de.jallefen.util.FUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class can load and save MimeObjects. The loading will map existing
 * suffixes to Mime types.
 */
public class FMimeUtil {

	/** The file extension of each mime type. */
	private static Hashtable<String, String> sMimes = new Hashtable<String, String>();

	/** The mime type of each file extension. */
	private static Hashtable<String, String> sSuffixes = new Hashtable<String, String>();

	/** Whether the tables are filled. */
	private static boolean sInitialized = false;

	/**
	 * Instantiates a new f mime util.
	 */
	public FMimeUtil() {
		super();
	}

	/**
	 * returns the Mime type from file suffix. if no Mime type is defined for
	 * the suffix "application/octet-stream" is returned. *.tpl will be handled
	 * as Template Files: Filename structure should be: filename.purpose.tpl .
	 * the Tpl methodes cuts the ".tpl" and is looking for matching suffix; a
	 * .tpl file without further suffix returns "text/plain".<br>
	 * example:<br>
	 * <ul>
	 * <li>file.jsp.tpl -> application/octet-stream</li>
	 * <li>file.html.tpl -> text/html</li>
	 * 
	 * @param pPath
	 *            the path
	 * @return the mimetype
	 */
	public static String getMimetype(String pPath) {
		// load mimetype native suffix relation
		if (!sInitialized) {
			// The tables are filled on the first lookup.
			init();
		}
		pPath = FFileUtils.convertPath(pPath).trim();
		String tFilename, tExtension;

		// Only the part after the last slash is examined.
		if (pPath.lastIndexOf("/") != -1) {
			tFilename = pPath.substring(pPath.lastIndexOf("/") + 1,
					pPath.length());
		} else {
			tFilename = pPath;
		}

		// The extension is the text after the last dot. With no dot the whole name is used, so a
		// file named txt gives text/plain.
		if (tFilename.lastIndexOf(".") != -1) {
			// The tpl test is trimmed and case-insensitive.
			if (tFilename
					.substring(tFilename.lastIndexOf(".") + 1,
							tFilename.length()).trim().toLowerCase()
					.equals("tpl")) {
				// process Template File
				if (tFilename.lastIndexOf(".", tFilename.length() - 5) == -1) {
					// There is no dot before .tpl, e.g. x.tpl.
					return "text/plain";
				}
				// Searching back from length - 5 skips .tpl: file.html.tpl has 13 chars, the dot
				// at 4 is found, and substring(5, 9) gives html.
				tExtension = tFilename.substring(
						tFilename.lastIndexOf(".", tFilename.length() - 5) + 1,
						tFilename.length() - 4);
			} else {
				tExtension = tFilename.substring(
						tFilename.lastIndexOf(".") + 1, tFilename.length());
			}
		} else {
			tExtension = tFilename;
		}
		// A trailing dot, e.g. file., leaves an empty extension.
		if (tExtension.trim().equals("")) {
			return "application/octet-stream";
		} else {
			// Only sSuffixes is looked up, lowercased. A suffix listed only in sMimes, such as ps
			// or zip, gives application/octet-stream.
			String tType = sSuffixes.get(tExtension.trim().toLowerCase());
			return tType == null ? "application/octet-stream" : tType;
		}
	}

	/**
	 * compress Apache Style.
	 * 
	 * @param pMime
	 *            the mime
	 * @return the f mime object
	 */
	public static FMimeObject compressMimeGZip(FMimeObject pMime) {
		FMimeObject tRetMime = new FMimeObject();
		try {
			ByteArrayOutputStream tBuffer = new ByteArrayOutputStream();
			// The gzip trailer is written by close, so toByteArray must come after it.
			GZIPOutputStream tGZip = new GZIPOutputStream(tBuffer);
			tGZip.write(pMime.getBytes());
			tGZip.flush();
			tGZip.close();
			tBuffer.flush();
			// The encoding doubles as the charset field, so getContentType reports charset=gzip.
			tRetMime.setEncoding("gzip");
			tRetMime.setMimeType(pMime.getMimeType());
			tRetMime.setFileName(pMime.getFileName());
			// setData resets only the data, so the type, name and encoding survive it. Output
			// above 2048000 bytes spills to a temp file.
			tRetMime.setData(tBuffer.toByteArray());
			return tRetMime;
		} catch (Exception TEX) {
			System.err.println("error while compressMimeGZip()");
			TEX.printStackTrace();
			// Returns null when compression fails, including when the source cannot be read.
			return null;
		}
	}

	/**
	 * compress Apache Style.
	 * 
	 * @param pMime
	 *            the mime
	 * @return the f mime object
	 */
	public static FMimeObject compressMimeZip(FMimeObject pMime) {
		FMimeObject tRetMime = new FMimeObject();
		try {
			ByteArrayOutputStream tBuffer = new ByteArrayOutputStream();
			ZipOutputStream tZip = new ZipOutputStream(tBuffer);
			// Everything goes into one entry named dummy. close writes the zip directory, so the
			// bytes are read after it.
			tZip.putNextEntry(new ZipEntry("dummy"));
			tZip.write(pMime.getBytes());
			tZip.flush();
			tZip.close();
			tBuffer.flush();
			tRetMime.setEncoding("x-zip-compressed");
			tRetMime.setMimeType(pMime.getMimeType());
			tRetMime.setFileName(pMime.getFileName());
			tRetMime.setData(tBuffer.toByteArray());
			return tRetMime;
		} catch (Exception TEX) {
			System.err.println("error while compressMimeZip()");
			TEX.printStackTrace();
			return null;
		}
	}

	/**
	 * For developing tests.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		System.out.println(FUtil.getCurrDateInRFC1123());
		// Expects the path as the first argument.
		System.out.println(args[0] + ">:" + getMimetype(args[0]));
	}

	/**
	 * save the MimeObject to path.
	 * 
	 * @param pMime
	 *            MimeObject
	 * @param pPath
	 *            Destination file
	 * @return true if the data was saved
	 */
	public static boolean saveMime(FMimeObject pMime, String pPath) {
		// Data held in memory is written out as bytes; once spilled, the temp file is copied
		// instead of being read into RAM.
		if (!pMime.isTempCached()) {
			FileOutputStream tFileOut = null;
			try {
				File tFile = new File(pPath);
				FFileUtils.createFile(tFile);

				tFileOut = new FileOutputStream(tFile);
				tFileOut.write(pMime.getBytes());
				tFileOut.flush();
				tFileOut.close();
				// Nulled after a successful close so finally does not close it twice; finally only
				// closes after an exception.
				tFileOut = null;
				return true;
			} catch (Exception tex) {
				System.err.println("Error while Save Mime to : " + pPath);
				return false;
			} finally {
				try {
					if (tFileOut != null) tFileOut.close();
				} catch (IOException tex) {
				}
			}
		} else {
			return FFileUtils.copyFile(pMime.getTempFileName(), pPath);
		}
	}

	/**
	 * load a MimeObject from path.
	 * 
	 * @param pPath
	 *            path to the source file
	 * @return a FMimeObject of the file
	 * @throws FMimeLoadException
	 *             the f mime load exception
	 */
	public static FMimeObject loadMime(String pPath) throws FMimeLoadException {
		FMimeObject tObject;
		tObject = new FMimeObject(pPath);
		String tPath = pPath;

		// This suffix check is case-sensitive, unlike the one in getMimetype.
		if (tPath.endsWith(".tpl")) {
			tPath = FUtil.substring(tPath, 0, tPath.lastIndexOf("."));
		}

		// Replaces the type that load derived; for x.html.tpl both give text/html.
		tObject.setContentType(getMimetype(tPath));

		// Stores the whole path, not only the name part that load stored.
		tObject.setFileName(tPath);
		return tObject;
	}

	/**
	 * loads the suffixes to RAM.
	 */
	private static void init() {
		// mime types
		sMimes.put("application/mac-binhex40", "hqx");
		// Hashtable keeps one value per key, so a repeated type keeps the last suffix put:
		// application/octet-stream gives class and image/jpeg gives jpe.
		sMimes.put("application/msword", "doc");
		sMimes.put("application/octet-stream", "bin");
		sMimes.put("application/octet-stream", "dms");
		sMimes.put("application/octet-stream", "lha");
		sMimes.put("application/octet-stream", "lzh");
		sMimes.put("application/octet-stream", "exe");
		sMimes.put("application/octet-stream", "class");
		sMimes.put("application/pdf", "pdf");
		sMimes.put("application/pgp", "pgp");
		sMimes.put("application/postscript", "ai");
		sMimes.put("application/postscript", "eps");
		sMimes.put("application/postscript", "ps");
		sMimes.put("application/rtf", "rtf");
		sMimes.put("application/x-compress", "Z");
		sMimes.put("application/x-compressed", "tgz");
		sMimes.put("application/x-dvi", "dvi");
		sMimes.put("application/x-gunzip", "gz");
		sMimes.put("application/x-latex", "latex");
		sMimes.put("application/x-msexcel", "xls");
		sMimes.put("application/x-stuffit", "sit");
		sMimes.put("application/x-tar", "tar");
		sMimes.put("application/x-tex", "tex");
		sMimes.put("application/x-troff-man", "man");
		sMimes.put("application/x-zip-compressed", "zip");
		sMimes.put("application/x-zip-compressed", "jar");
		sMimes.put("image/bmp", "bmp");
		sMimes.put("image/gif", "gif");
		sMimes.put("image/ief", "ief");
		sMimes.put("image/jpeg", "jpeg");
		sMimes.put("image/jpeg", "jpg");
		sMimes.put("image/jpeg", "jpe");
		sMimes.put("image/png", "png");
		sMimes.put("image/tiff", "tiff");
		sMimes.put("image/tiff", "tif");
		sMimes.put("image/xbm", "xbm");
		sMimes.put("image/x-xwindowdump", "xwd");
		sMimes.put("text/html", "htm");
		sMimes.put("text/html", "html");
		sMimes.put("text/html", "shtml");
		sMimes.put("text/plain", "asc");
		sMimes.put("text/plain", "txt");
		sMimes.put("text/rtf", "rtf");
		sMimes.put("text/sgml", "sgml");
		sMimes.put("text/sgml", "sgm");
		sMimes.put("text/xml", "xml");
		sMimes.put("video/mpeg", "mpeg");
		sMimes.put("video/mpeg", "mpg");
		sMimes.put("video/mpeg", "mpe");
		sMimes.put("video/quicktime", "qt");
		sMimes.put("video/quicktime", "mov");
		sMimes.put("video/x-msvideo", "avi");

		// suffixes
		sSuffixes.put("hqx", "application/mac-binhex40");
		sSuffixes.put("doc", "application/msword");
		sSuffixes.put("bin", "application/octet-stream");
		sSuffixes.put("dms", "application/octet-stream");
		sSuffixes.put("lha", "application/octet-stream");
		sSuffixes.put("lzh", "application/octet-stream");
		sSuffixes.put("exe", "application/octet-stream");
		sSuffixes.put("class", "application/octet-stream");
		sSuffixes.put("pdf", "application/pdf");
		sSuffixes.put("pgp", "application/pgp");
		sSuffixes.put("ai", "application/postscript");
		sSuffixes.put("eps", "application/postscript");
		sSuffixes.put("gif", "image/gif");
		sSuffixes.put("jpeg", "image/jpeg");
		sSuffixes.put("jpg", "image/jpeg");
		sSuffixes.put("jpe", "image/jpeg");
		sSuffixes.put("png", "image/png");
		sSuffixes.put("tiff", "image/tiff");
		sSuffixes.put("tif", "image/tiff");
		sSuffixes.put("xbm", "image/xbm");
		sSuffixes.put("xwd", "image/x-xwindowdump");
		sSuffixes.put("htm", "text/html");
		sSuffixes.put("html", "text/html");
		sSuffixes.put("shtml", "text/html");
		sSuffixes.put("asc", "text/plain");
		sSuffixes.put("txt", "text/plain");
		sSuffixes.put("css", "text/css");
		sSuffixes.put("rtf", "text/rtf");
		sSuffixes.put("sgml", "text/sgml");
		sSuffixes.put("sgm", "text/sgml");
		sSuffixes.put("xml", "text/xml");
		sSuffixes.put("mpeg", "video/mpeg");
		sSuffixes.put("mpg", "video/mpeg");
		sSuffixes.put("mpe", "video/mpeg");
		sSuffixes.put("qt", "video/quicktime");
		sSuffixes.put("mov", "video/quicktime");
		sSuffixes.put("avi", "video/x-msvideo");
		sSuffixes.put("java", "text/plain");
		sSuffixes.put("class", "application/octet-stream");
		sSuffixes.put("sql", "text/sql");

		// Set only after both tables are filled.
		sInitialized = true;
	}
}

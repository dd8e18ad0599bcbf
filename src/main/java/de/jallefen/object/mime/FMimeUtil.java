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

	/** The m mimes. */
	private static Hashtable<String, String> mMimes = new Hashtable<String, String>();

	/** The m sufixes. */
	private static Hashtable<String, String> mSuffixes = new Hashtable<String, String>();

	/** The initialized. */
	private static boolean initialized = false;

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
		if (!initialized) {
			init();
		}
		pPath = FFileUtils.convertPath(pPath).trim();
		String tFilename, tExtension;

		if (pPath.lastIndexOf("/") != -1) {
			tFilename = pPath.substring(pPath.lastIndexOf("/") + 1,
					pPath.length());
		} else {
			tFilename = pPath;
		}

		if (tFilename.lastIndexOf(".") != -1) {
			if (tFilename
					.substring(tFilename.lastIndexOf(".") + 1,
							tFilename.length()).trim().toLowerCase()
					.equals("tpl")) {
				// process Template File
				if (tFilename.lastIndexOf(".", tFilename.length() - 5) == -1) {
					return "text/plain";
				}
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
		if (tExtension.trim().equals("")) {
			return "application/octet-stream";
		} else {
			String tType = mSuffixes.get(tExtension.trim().toLowerCase());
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
			GZIPOutputStream tGZip = new GZIPOutputStream(tBuffer);
			tGZip.write(pMime.getBytes());
			tGZip.flush();
			tGZip.close();
			tBuffer.flush();
			tRetMime.setEncoding("gzip");
			tRetMime.setMimeType(pMime.getMimeType());
			tRetMime.setFileName(pMime.getFileName());
			tRetMime.setData(tBuffer.toByteArray());
			return tRetMime;
		} catch (Exception TEX) {
			System.err.println("error while compressMimeGZip()");
			TEX.printStackTrace();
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
		if (!pMime.isTempCached()) {
			FileOutputStream tFileOut = null;
			try {
				File tFile = new File(pPath);
				FFileUtils.createFile(tFile);

				tFileOut = new FileOutputStream(tFile);
				tFileOut.write(pMime.getBytes());
				tFileOut.flush();
				tFileOut.close();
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

		if (tPath.endsWith(".tpl")) {
			tPath = FUtil.substring(tPath, 0, tPath.lastIndexOf("."));
		}

		tObject.setContentType(getMimetype(tPath));

		tObject.setFileName(tPath);
		return tObject;
	}

	/**
	 * loads the suffixes to RAM.
	 */
	private static void init() {
		// mime types
		mMimes.put("application/mac-binhex40", "hqx");
		mMimes.put("application/msword", "doc");
		mMimes.put("application/octet-stream", "bin");
		mMimes.put("application/octet-stream", "dms");
		mMimes.put("application/octet-stream", "lha");
		mMimes.put("application/octet-stream", "lzh");
		mMimes.put("application/octet-stream", "exe");
		mMimes.put("application/octet-stream", "class");
		mMimes.put("application/pdf", "pdf");
		mMimes.put("application/pgp", "pgp");
		mMimes.put("application/postscript", "ai");
		mMimes.put("application/postscript", "eps");
		mMimes.put("application/postscript", "ps");
		mMimes.put("application/rtf", "rtf");
		mMimes.put("application/x-compress", "Z");
		mMimes.put("application/x-compressed", "tgz");
		mMimes.put("application/x-dvi", "dvi");
		mMimes.put("application/x-gunzip", "gz");
		mMimes.put("application/x-latex", "latex");
		mMimes.put("application/x-msexcel", "xls");
		mMimes.put("application/x-stuffit", "sit");
		mMimes.put("application/x-tar", "tar");
		mMimes.put("application/x-tex", "tex");
		mMimes.put("application/x-troff-man", "man");
		mMimes.put("application/x-zip-compressed", "zip");
		mMimes.put("application/x-zip-compressed", "jar");
		mMimes.put("image/bmp", "bmp");
		mMimes.put("image/gif", "gif");
		mMimes.put("image/ief", "ief");
		mMimes.put("image/jpeg", "jpeg");
		mMimes.put("image/jpeg", "jpg");
		mMimes.put("image/jpeg", "jpe");
		mMimes.put("image/png", "png");
		mMimes.put("image/tiff", "tiff");
		mMimes.put("image/tiff", "tif");
		mMimes.put("image/xbm", "xbm");
		mMimes.put("image/x-xwindowdump", "xwd");
		mMimes.put("text/html", "htm");
		mMimes.put("text/html", "html");
		mMimes.put("text/html", "shtml");
		mMimes.put("text/plain", "asc");
		mMimes.put("text/plain", "txt");
		mMimes.put("text/rtf", "rtf");
		mMimes.put("text/sgml", "sgml");
		mMimes.put("text/sgml", "sgm");
		mMimes.put("text/xml", "xml");
		mMimes.put("video/mpeg", "mpeg");
		mMimes.put("video/mpeg", "mpg");
		mMimes.put("video/mpeg", "mpe");
		mMimes.put("video/quicktime", "qt");
		mMimes.put("video/quicktime", "mov");
		mMimes.put("video/x-msvideo", "avi");

		// suffixes
		mSuffixes.put("hqx", "application/mac-binhex40");
		mSuffixes.put("doc", "application/msword");
		mSuffixes.put("bin", "application/octet-stream");
		mSuffixes.put("dms", "application/octet-stream");
		mSuffixes.put("lha", "application/octet-stream");
		mSuffixes.put("lzh", "application/octet-stream");
		mSuffixes.put("exe", "application/octet-stream");
		mSuffixes.put("class", "application/octet-stream");
		mSuffixes.put("pdf", "application/pdf");
		mSuffixes.put("pgp", "application/pgp");
		mSuffixes.put("ai", "application/postscript");
		mSuffixes.put("eps", "application/postscript");
		mSuffixes.put("gif", "image/gif");
		mSuffixes.put("jpeg", "image/jpeg");
		mSuffixes.put("jpg", "image/jpeg");
		mSuffixes.put("jpe", "image/jpeg");
		mSuffixes.put("png", "image/png");
		mSuffixes.put("tiff", "image/tiff");
		mSuffixes.put("tif", "image/tiff");
		mSuffixes.put("xbm", "image/xbm");
		mSuffixes.put("xwd", "image/x-xwindowdump");
		mSuffixes.put("htm", "text/html");
		mSuffixes.put("html", "text/html");
		mSuffixes.put("shtml", "text/html");
		mSuffixes.put("asc", "text/plain");
		mSuffixes.put("txt", "text/plain");
		mSuffixes.put("css", "text/css");
		mSuffixes.put("rtf", "text/rtf");
		mSuffixes.put("sgml", "text/sgml");
		mSuffixes.put("sgm", "text/sgml");
		mSuffixes.put("xml", "text/xml");
		mSuffixes.put("mpeg", "video/mpeg");
		mSuffixes.put("mpg", "video/mpeg");
		mSuffixes.put("mpe", "video/mpeg");
		mSuffixes.put("qt", "video/quicktime");
		mSuffixes.put("mov", "video/quicktime");
		mSuffixes.put("avi", "video/x-msvideo");
		mSuffixes.put("java", "text/plain");
		mSuffixes.put("class", "application/octet-stream");
		mSuffixes.put("sql", "text/sql");

		initialized = true;
	}
}

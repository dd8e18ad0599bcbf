/*
 * Answers one HTTP request per accepted socket, on a thread the constructor starts; run first
 * builds a fresh header table and then dispatches. GET or POST with parameters gets a fixed HTML
 * reply, POST without parameters gets 400, and GET maps the path onto the document root, checks it
 * with checkFile and streams the file; every other method gets 405 with an Allow header. Replies
 * go out in order: status line, then the shared mHttpHeaders table, then a CRLF and the body, so
 * that order must hold. Afterwards the streams are closed and the session drops its socket,
 * request and thread references.
 */
package de.jallefen.net.http;

import de.jallefen.object.mime.FMimeObject;
import de.jallefen.object.mime.FMimeUtil;
import de.jallefen.object.tree.FNode;
import de.jallefen.util.FUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class FHttpSession  implements Runnable {
	
	public final static String PROTOCOL					= "HTTP/1.1";//Protokoll
	public final static String CRLF						= "\r\n";
	public final static String CODE_OK					= "200 OK";
	public final static String CODE_POST_NO_CONTENT		= "204 No Content";
	public final static String CODE_BAD_REQUEST			= "400 Bad Request";
	public final static String CODE_METHOD_NOT_ALLOWED	= "405 Method Not Allowed";
	public final static String CODE_NOT_IMPLEMENTED		= "501 Not Implemented";

	/**
	 * Shared by makeHeaders, which replaces it, and by checkFile and the send methods, which add
	 * Content-Length and Content-Type entries that sendHeader later writes.
	 */
	public Hashtable<String, String> mHttpHeaders;
	public FHttpRequest              mHttpRequest = null;
	public FNode                     mTree;
	public Socket                    mSocket;
	/**
	 * Holds the last code passed to sendSatusCode.
	 */
	public String                    mCurrentStatusCode = "";
	public String                    mFile = "";
	public String                    mHttpFileRootDir = "./data/html/";
	public String                    mHttpUserFileRootDir = "./user/html/";
	public String                    mID;
	public Thread                    mThread;
	/**
	 * Byte count of the last body written; the status line and headers are not counted.
	 */
	public int mCurrentResponseSize = 0;

	/**
	 * All fields are assigned before start(), so the new thread sees them; run may begin before
	 * the constructor returns.
	 */
	public FHttpSession(Socket pSocket, FNode pTree) {
		mTree = pTree;
		mHttpHeaders = new Hashtable<String, String>();
		mSocket      = pSocket;
	    mThread      = new Thread(this, "HTTP_THREAD");
	    mThread.start();
	}
	
	/**
	 * mFile is set even when false is returned; any exception, such as a failed canonicalization,
	 * also yields false.
	 */
	public final boolean checkFile(String pFile) {
		mFile = pFile;
		try {
			File tFile = new File(pFile);
			// only files below the document root are served
			String tRoot = new File(mHttpFileRootDir).getCanonicalPath() + File.separator;
			if( !tFile.getCanonicalPath().startsWith(tRoot) ) {
				return(false);
			}
			if( tFile.exists() && tFile.canRead() ) {
				if( tFile.isDirectory() ) {
					return (false);
				}
				else {
					// Stored only; sendHeader writes these once the status line is out.
					mHttpHeaders.put("Content-Length", new Long(tFile.length()).toString());
					mHttpHeaders.put("Content-Type", FMimeUtil.getMimetype(tFile.getAbsolutePath()));
					return(true);
				}
			}
			else {
				return(false);
			}
		}
		catch(java.lang.Exception ex) {
			return(false);
		}
	}
	
	/**
	 * The request's parameters are not read; sendHtmlMessage writes its own 200 status line and
	 * headers.
	 */
	public void handleDynamicRequest(BufferedOutputStream pOutput) {
		System.out.println("Handle HTTP dynamic Request !");
		sendHtmlMessage("<HTML><BODY>f_server dynamic response</BODY></HTML>", pOutput);
	}

	public void handleRequest(){
		// mThread is null once close has run, so a repeated call writes nothing.
		if(mThread==null) return;
		if(mSocket==null) return;
		BufferedOutputStream tOutput = null;
		try {
			// If the request wrapper cannot be built, the trace is printed and no response is
			// written.
			mHttpRequest = new FHttpRequest(mSocket);
			tOutput = mHttpRequest.getOutputStream();
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return;
		}
		if(mHttpRequest.readRequest()) {
			String tRequest = mHttpRequest.getRequest();
			String tMethod = mHttpRequest.getRequestMethod();
			
			//Supported
			if(tMethod.equals("GET") || tMethod.equals("POST")) {
				if(mHttpRequest.hasParameter()) {
					//handle dynamic Query 
					handleDynamicRequest(tOutput);
				}
				else {
					// hasParameter is already false here, so this branch is taken for every POST
					// without parameters.
					if( tMethod.equals("POST") && !mHttpRequest.hasParameter() ) {
						sendSatusCode(FHttpSession.CODE_BAD_REQUEST, tOutput);
						sendMessage("ERROR \n BAD REQUEST \n" + tRequest, tOutput);
					}
					else {
						// Nothing is written for "/~" paths or for paths without a leading "/";
						// the client only sees the stream close.
						if( tRequest.startsWith("/~")) {
							// user directories are not served
						}
						else if(tRequest.startsWith("/")) {
							// "/index.html" becomes "./data/html//index.html"; File resolves the
							// double slash, and trim strips surrounding whitespace.
							mFile = (mHttpFileRootDir + tRequest).trim();
							if(checkFile(mFile)) {
								// checkFile has already put Content-Length and Content-Type in the
								// table, and sendFile writes the blank line before the body.
								sendSatusCode(FHttpSession.CODE_OK, tOutput);
								sendHeader(tOutput);
								sendFile(mFile, tOutput);
							}
							else {
								//Bad Request
								sendSatusCode(FHttpSession.CODE_BAD_REQUEST, tOutput);
								// No headers are sent; sendMessage's leading CRLF ends the header
								// block straight after the status line.
								sendMessage("ERROR \n BAD REQUEST \n" + tRequest, tOutput);
							}
						}
					}
				}
			}
			//Recognized but not supported
			else if(tMethod.equals("HEAD")) {
				sendSatusCode(FHttpSession.CODE_METHOD_NOT_ALLOWED, tOutput);
				// Added after the status line but before sendHeader, so the Allow entry is
				// included.
				mHttpHeaders.put("Allow", "GET,POST");
				//Header muss verschickt werden ////
				sendHeader(tOutput);
				sendMessage("ERROR \n HEAD not supported \n", tOutput);
			}
			else if(tMethod.equals("PUT")) {
				sendSatusCode(FHttpSession.CODE_METHOD_NOT_ALLOWED, tOutput);
				mHttpHeaders.put("Allow", "GET,POST");
				//Header muss verschickt werden ////
				sendHeader(tOutput);
				sendMessage("ERROR \n PUT not supported \n", tOutput);
			}
			else if(tMethod.equals("OPTIONS")) {
				sendSatusCode(FHttpSession.CODE_METHOD_NOT_ALLOWED, tOutput);
				mHttpHeaders.put("Allow", "GET,POST");
				//Header muss verschickt werden ////
				sendHeader(tOutput);
				sendMessage("ERROR \n OPTIONS not supported \n", tOutput);
			}
			else if(tMethod.equals("DELETE")) {
				sendSatusCode(FHttpSession.CODE_METHOD_NOT_ALLOWED, tOutput);
				mHttpHeaders.put("Allow", "GET,POST");
				//Header muss verschickt werden ////
				sendHeader(tOutput);
				sendMessage("ERROR \n DELETE not supported \n", tOutput);
			}
			else if(tMethod.equals("TRACE")) {
				sendSatusCode(FHttpSession.CODE_METHOD_NOT_ALLOWED, tOutput);
				mHttpHeaders.put("Allow", "GET,POST");
				//Header muss verschickt werden ////
				sendHeader(tOutput);
				sendMessage("ERROR \n TRACE not supported \n", tOutput);
			}
			//Extension
			else {
				// Any unrecognized method lands here with the same 405 reply.
				sendSatusCode(FHttpSession.CODE_METHOD_NOT_ALLOWED, tOutput);
				mHttpHeaders.put("Allow", "GET,POST");
				//Header muss verschickt werden ////
				sendHeader(tOutput);
				sendMessage("ERROR \n Only " + tMethod + " not supported \n", tOutput);
			}
		}
		else {
			//Bad Request
			sendSatusCode(FHttpSession.CODE_BAD_REQUEST, tOutput);
			sendMessage("ERROR \n BAD REQUEST \n can not read request", tOutput);
		}
		try {
			// Flushing before close pushes out any bytes still buffered; if any step throws, only
			// mThread is cleared and close() is skipped.
			tOutput.flush();
			tOutput.close();
			mHttpRequest.close();
			close();
		}
		catch(Exception ex) {
			mThread = null;
		}
	}
	
	public void close() {
		mSocket      = null;
		mHttpRequest = null;

		// This runs on the session's own thread, so yield applies to mThread itself.
		mThread.setPriority(Thread.MIN_PRIORITY);
		Thread.yield();
		
		mThread      = null;
	}

	public void makeHeaders() {
		// Replacing the table drops entries from an earlier reply; run calls this before
		// handleRequest so checkFile's entries land in the new table.
		mHttpHeaders = new Hashtable<String, String>();
		mHttpHeaders.put("Date",FUtil.getCurrDateInRFC1123());
		mHttpHeaders.put("Last-Modified",FUtil.getCurrDateInRFC1123());
		mHttpHeaders.put("Expires",FUtil.getCurrDateInRFC1123());
		mHttpHeaders.put("Cache-Control", "no-cache,no-transform,private,must-revalidate,proxy-revalidate,max-age=0");
		mHttpHeaders.put("pragma", "no-cache");
		mHttpHeaders.put("Server", "f_server");
		// The current time in milliseconds serves as the tag, so it differs between replies made
		// in different milliseconds.
		mHttpHeaders.put("ETag", "" + System.currentTimeMillis());
		mHttpHeaders.put("Connection", "close");
	}

	@Override
	public void run() {
		try {
			Thread.yield();
			makeHeaders();
			handleRequest();
		}
		catch(Exception tEx) {
			tEx.printStackTrace();
		}
	}

	public final void sendFile(String pPath, BufferedOutputStream pOutput) {
		BufferedInputStream tFileInput = null;
		try {
			// This CRLF ends the header block before the file bytes.
			byte[] tBuff = CRLF.getBytes();
			pOutput.write(tBuff,0,tBuff.length);

			tFileInput = new BufferedInputStream(new FileInputStream(new File(pPath)));
			byte[] tBuffer = new byte[1024];
			int tLength = 0;
			// Reset, then summed per chunk: a 2500-byte file is read as 1024 + 1024 + 452, giving
			// 2500.
			mCurrentResponseSize = 0;
			while ((tLength = tFileInput.read(tBuffer,0,tBuffer.length)) != -1) {
				pOutput.write(tBuffer, 0, tLength);
				mCurrentResponseSize += tLength;
			}

			pOutput.flush();
		}
		catch(Exception ex) { }
		finally {
			try {
				if (tFileInput != null) tFileInput.close();
			}
			catch(IOException ex) { }
		}
	}
	
	/**
	 * Lines come out in Hashtable enumeration order, not in insertion order; the blank line ending
	 * the block is written by the body methods.
	 */
	public final void sendHeader(BufferedOutputStream pOutput) {
		try {
			Enumeration<String> tEnum = mHttpHeaders.keys();
			String tKey;
			String tValue;
			while(tEnum.hasMoreElements()) {
				tKey = tEnum.nextElement();
				tValue = mHttpHeaders.get(tKey);
				byte[] tBuff = (tKey + ": " + tValue + CRLF).getBytes();
				pOutput.write(tBuff,0,tBuff.length);
			}

			pOutput.flush();
		}
		catch(Exception ex) { }
	}

	public final void sendHtmlMessage(String pMessage, BufferedOutputStream pOutput) {
		try {
			byte[] tBuffer = pMessage.getBytes();
			// Measured on the encoded bytes, so the length matches what is written even for
			// multibyte characters.
			mHttpHeaders.put("Content-Length",""+tBuffer.length);
			mHttpHeaders.put("Content-Type", "text/html");
			sendSatusCode(FHttpSession.CODE_OK, pOutput);
			sendHeader(pOutput);
			
			byte[] tBuff = CRLF.getBytes();
			pOutput.write(tBuff,0,tBuff.length);
			mCurrentResponseSize = tBuffer.length;
			pOutput.write(tBuffer, 0, tBuffer.length);

			pOutput.flush();
		}
		catch(Exception ex) { }
	}


	/**
	 * Writes no status line or headers of its own, only the header-ending CRLF and the text.
	 */
	public final void sendMessage(String pMessage, BufferedOutputStream pOutput) {
		try {
			byte[] tBuff = CRLF.getBytes();
			pOutput.write(tBuff,0,tBuff.length);
			byte[] tBuffer = pMessage.getBytes();
			mCurrentResponseSize = tBuffer.length;
			pOutput.write(tBuffer, 0, tBuffer.length);

			pOutput.flush();
		}
		catch(Exception ex) { }
	}

	public final void sendMime(FMimeObject pMime, BufferedOutputStream pOutput) {
		try {
			// The header takes getContentLength, while mCurrentResponseSize records the length of
			// getBytes actually written.
			mHttpHeaders.put("Content-Length",""+pMime.getContentLength());
			mHttpHeaders.put("Content-Type", pMime.getContentType());
			sendSatusCode(FHttpSession.CODE_OK, pOutput);
			sendHeader(pOutput);
			
			byte[] tBuff = CRLF.getBytes();
			pOutput.write(tBuff,0,tBuff.length);
			
			byte[] tBuffer = pMime.getBytes();
			mCurrentResponseSize = tBuffer.length;
			pOutput.write(tBuffer, 0, tBuffer.length);

			pOutput.flush();
		}
		catch(Exception ex) { }
	}

	public final void sendSatusCode(String pCode, BufferedOutputStream pOutput) {
		// Recorded before writing, so it is set even if the write fails; the line sent is e.g.
		// "HTTP/1.1 200 OK\r\n".
		mCurrentStatusCode = pCode;
		try {
			byte[] tBuff = new String(PROTOCOL + " " + mCurrentStatusCode +CRLF).getBytes();
			pOutput.write(tBuff,0,tBuff.length);
			pOutput.flush();
		}
		catch(Exception ex) {
		}
	}
}

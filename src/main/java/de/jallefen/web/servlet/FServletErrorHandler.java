/*
 * Renders fixed HTML error pages directly into the servlet response for a controller exception, an
 * unknown session id and an invalid session. Each page method takes the response writer, emits the
 * markup, and logs an IOException instead of rethrowing it, so callers see no checked failure. The
 * servlet passed in backs forward, which subclasses can use to send the request on to another
 * resource.
 */
package de.jallefen.web.servlet;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.session.IHttpSession;
import de.jallefen.web.util.FHTMLEncoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * utility class for html error pages
 *
 */
public class FServletErrorHandler {

	/**
	 * Bound to the runtime class, so subclasses log under their own name.
	 */
	protected FLogger mLogger = FLoggerFactory.getLogger(getClass());
	
	FServlet mServlet = null;
	
	public FServletErrorHandler(FServlet pServlet) {
		mServlet = pServlet;
	}

	public void onControllerError(Throwable pCause, HttpServletRequest pRequest, HttpServletResponse pResponse) {

		try {
			// getWriter throws IllegalStateException if the response's output stream was already
			// taken, and that is not caught here.
			PrintWriter tWriter = pResponse.getWriter();
			tWriter.write("<html>");
			tWriter.write("\t<head><title>Critical Error</title></head>");
			tWriter.write("\t\t<body>");
			tWriter.write("\t\t\t<h1>Critical Error</h1>");
			tWriter.write("\t\t\t<hr/><pre>");
			StringWriter tStringWriter = new StringWriter();
			PrintWriter tPrintWriter = new PrintWriter(tStringWriter);
			pCause.printStackTrace(tPrintWriter);
			String tStackTrace = tStringWriter.getBuffer().toString();
			// Encoding keeps characters such as < in exception messages from breaking the <pre>
			// block.
			tWriter.write(FHTMLEncoder.encode(tStackTrace));
			tWriter.write("\t\t\t</pre><hr/>");
			tWriter.write("\t\t\t<a href=\"javascript:print()\">[Print this page]</a>");
			tWriter.write("\t\t</body>");
			tWriter.write("</html>");
		}
		catch(IOException tException) {
			mLogger.error("controller error", tException);
		}
	}

	public void onUnknownSession(HttpServletRequest pRequest, HttpServletResponse pResponse) {

		try {
			PrintWriter tWriter = pResponse.getWriter();
			tWriter.write("<html>");
			tWriter.write("\t<head><title>Unknown Session</title></head>");
			tWriter.write("\t\t<body>");
			tWriter.write("\t\t\t<h1>Unknown Session</h1>");
			tWriter.write("\t\t\t<hr/><pre>");
			tWriter.write("\t\t\t\tThe sessionid provided by the url is not valid!");
			tWriter.write("\t\t\t</pre><hr/>");
			tWriter.write("\t\t\t<a href=\"javascript:print()\">[Print this page]</a>");
			tWriter.write("\t\t</body>");
			tWriter.write("</html>");
		}
		catch(IOException tException) {
			mLogger.error("unknown http session", tException);
		}
	}

	public void onInvalidSession(IHttpSession pSession, HttpServletRequest pRequest, HttpServletResponse pResponse) {

		try {
			PrintWriter tWriter = pResponse.getWriter();
			tWriter.write("<html>");
			tWriter.write("\t<head><title>Invalid Session</title></head>");
			tWriter.write("\t\t<body>");
			tWriter.write("\t\t\t<h1>Invalid Session</h1>");
			tWriter.write("\t\t\t<hr/><pre>");
			tWriter.write("\t\t\t\tThe Session <b>");
			// the servlet passes no session when validation failed
			if(pSession != null) {
				tWriter.write(pSession.getSessionId());
			}
			tWriter.write("\t\t\t\t</b> is no longer valid!");
			tWriter.write("\t\t\t</pre><hr/>");
			tWriter.write("\t\t\t<a href=\"javascript:print()\">[Print this page]</a>");
			tWriter.write("\t\t</body>");
			tWriter.write("</html>");
		}
		catch(IOException tException) {
			mLogger.error("invalid http session", tException);
		}
	}

	protected FServlet getServlet() {
		return mServlet;
	}

	protected void forward(String pAddress, HttpServletRequest pRequest, HttpServletResponse pResponse)
	throws ServletException, IOException {

		// pAddress is taken without a leading slash and made context-relative, so "error.jsp"
		// becomes "/error.jsp".
		String tAddress = "/" + pAddress;

		RequestDispatcher tDispatcher =
			getServlet().getServletContext().getRequestDispatcher(tAddress);
		
		// Forwarding needs an uncommitted response, so call it before any page method above has
		// flushed output.
		tDispatcher.forward(pRequest, pResponse);
	}
}

package de.jallefen.example;

import de.jallefen.web.continuation.IContinuationMessage;
import de.jallefen.web.servlet.FServletException;
import de.jallefen.web.servlet.action.FCheckActionResult;
import de.jallefen.web.servlet.action.FServletAction;
import de.jallefen.web.template.FTemplateDocument;
import de.jallefen.web.template.FTemplateEngine;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

/**
 * The example application's action: <code>exec?action=hello&amp;function=hello&amp;name=World</code>.
 */
public class FHelloAction extends FServletAction {

	/** The function "secret" is refused. */
	public FCheckActionResult checkAction() {
		FCheckActionResult tResult = new FCheckActionResult();
		tResult.setSecure(!"secret".equals(getFunctionName()));
		tResult.setErrorMessage("function [secret] is not allowed");
		return tResult;
	}

	/** Answers the template hello.tpl with the name and the session. */
	public void doHello() throws FServletException {
		// the engine takes folders relative to the working directory, and reads them all on each added folder: once
		FTemplateEngine tEngine = FTemplateEngine.getInstance();
		synchronized (tEngine) {
			if (tEngine.getTemplate("hello") == null) {
				tEngine.addTemplateFolder(Paths.get(System.getProperty("user.dir")).toAbsolutePath()
					.relativize(new File(getServlet().getWebRootFolder(), "WEB-INF/templates").getAbsoluteFile().toPath()).toString());
			}
		}
		FTemplateDocument tTemplate = tEngine.getTemplate("hello");

		Properties tValues = new Properties();
		String tName = getRequest().getParameterAsString("name");
		tValues.setProperty("name", tName == null ? "" : tName);
		tValues.setProperty("sid", getSession().getSessionId());
		tValues.setProperty("count", String.valueOf(getSession().getRequestCounter()));
		getResponse().setContentType("text/html");
		writeContent(tTemplate.parseTemplate(tValues));
	}

	/** Redirects to hello/hello, keeping the parameters. */
	public void doRedirect() throws FServletException {
		redirect(getRequest().getHttpRequest().getContextPath(), "hello", "hello");
	}

	/** Forwards to the raw template. */
	public void doForward() throws FServletException {
		forwardPage("WEB-INF/templates/hello.tpl");
	}

	/** Includes the raw template after a line of its own. */
	public void doInclude() throws FServletException {
		writeContent("included:");
		includePage("WEB-INF/templates/hello.tpl");
	}

	/** Answers a push request with the messages of the slot "news". */
	@SuppressWarnings("unchecked")
	public void doNews() throws FServletException {
		List<IContinuationMessage> tMessages =
			(List<IContinuationMessage>) getRequest().getHttpRequest().getAttribute("ajax_objects");
		for (IContinuationMessage tMessage : tMessages) {
			writeContent(tMessage.toString());
		}
	}
}

/*
 * Adds a Spring application context to the servlet lifecycle, loaded from the classpath resource
 * named by the context-file context parameter after base initialization and closed during
 * shutdown.
 */
package de.jallefen.web.servlet;

import javax.servlet.ServletContext;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class FSpringServlet extends FServlet {

	private static final long serialVersionUID = 1L;

	private ClassPathXmlApplicationContext mApplicationContext = null;

	protected void initialize(ServletContext pServletContext) throws FServletException {
		
		super.initialize(pServletContext);

		String tAppConfig = pServletContext.getInitParameter("context-file");
		if(tAppConfig==null || tAppConfig.equals("")) {
			throw new FServletException("context param [context-file] is missing");
		}

		mApplicationContext = new ClassPathXmlApplicationContext(tAppConfig);
	}

	protected void shutdown() {
		super.shutdown();
		// Null when initialize failed or never ran, so shutdown tolerates that.
		if(mApplicationContext!=null) {
			mApplicationContext.close();
			mApplicationContext = null;
		}
	}
}

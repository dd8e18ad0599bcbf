package de.jallefen.web.servlet;

import javax.servlet.ServletContext;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class FSpringServlet extends FServlet {

	private static final long serialVersionUID = 1L;

	protected void initialize(ServletContext pServletContext) throws FServletException {
		
		super.initialize(pServletContext);

		String tAppConfig = pServletContext.getInitParameter("context-file");
		if(tAppConfig==null || tAppConfig.equals("")) {
			throw new FServletException("context param [context-file] is missing");
		}

		new ClassPathXmlApplicationContext(tAppConfig);
	}

	protected void shutdown() {
		super.shutdown();
	}
}

/*
 * Front-controller servlet that loads its setup from an XML config file and routes every GET and
 * POST through one pipeline. init builds the request mapper, action factory, session validator and
 * error handler, registers them with an FConfigurationReader, and reads the file named by the
 * "config-file" context parameter; readConfiguration may then replace the validator and error
 * handler and add version info. doAction checks for a stored init failure, validates the session,
 * sets request attributes and runs the action chosen by the "action" parameter, or hands
 * action=ajax with function=push to doPush, which long-polls with Jetty continuations. The session
 * manager and the instance counter are static and shared by all instances.
 */
package de.jallefen.web.servlet;

import de.jallefen.FException;
import de.jallefen.app.version.FAbstractVersion;
import de.jallefen.app.version.IVersion;
import de.jallefen.app.version.holder.FVersionHolder;
import de.jallefen.config.FConfigurationException;
import de.jallefen.config.FConfigurationReader;
import de.jallefen.config.IConfigurable;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.continuation.FContinuationException;
import de.jallefen.web.continuation.FContinuationManager;
import de.jallefen.web.continuation.FContinuationReceiver;
import de.jallefen.web.request.FRequest;
import de.jallefen.web.request.mapper.FRequestMapper;
import de.jallefen.web.servlet.action.FServletAction;
import de.jallefen.web.servlet.action.FServletActionFactory;
import de.jallefen.web.session.IHttpSession;
import de.jallefen.web.session.manager.FAbstractHttpSessionManager;
import de.jallefen.web.session.manager.FSessionManagerFactory;
import de.jallefen.web.session.validator.FBasicSessionValidator;
import de.jallefen.web.session.validator.FInvalidHttpSessionException;
import de.jallefen.web.session.validator.FUnknownHttpSessionException;
import de.jallefen.web.session.validator.ISessionValidator;
import de.jallefen.xml.IXmlElement;

import java.io.File;
import java.lang.reflect.Constructor;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationSupport;

public class FServlet extends HttpServlet implements IConfigurable {

	private static final long serialVersionUID = 1495691671240804868L;

	public static final String CONFIGURATION_NAME = "controller";

	/** How long a push request waits for a message, in ms. */
	public static final long PUSH_TIMEOUT = 10000L;
	
	/**
	 * getClass() is the runtime class, so a subclass logs under its own name.
	 */
	protected FLogger mLogger = FLoggerFactory.getLogger(getClass());

	/**
	 * Counts instances across this class and its subclasses; init uses it for thread names and
	 * destroy uses it to decide when to shut down.
	 */
	private static int sInstances = 0;

	/**
	 * For this class it yields "Jallefen-FServlet"; a subclass gets its own simple name.
	 */
	private String getName() {
		return "Jallefen-" + getClass().getSimpleName();
	}
	
	/**
	 * Static and shared; each init overwrites it with the factory's manager.
	 */
	private static FAbstractHttpSessionManager sSessionManager = null;
	private ISessionValidator mSessionValidator = null;
	private FRequestMapper mRequestMapper = null;
	private FServletActionFactory mActionFactory = null;
	private FServletErrorHandler mErrorHandler = null;
	private FConfigurationReader mConfigurationReader = null;
	private String mWebAppRootKey = null;
	private String mWebRootFolder = null;
	private FVersionHolder mVersionHolder = null;
	
	/**
	 * Holds a failure from init so that every later request is rejected in doAction instead of the
	 * container refusing the servlet.
	 */
	private Throwable mInitException = null;
	
	public void init(ServletConfig pServletConfig) throws ServletException {

		// Must run first so that getServletContext() returns the context used below.
		super.init(pServletConfig);
		
		try {
			sInstances++;
			// Renames the thread running init, e.g. the second instance gives
			// "Jallefen-FServlet_2".
			Thread.currentThread().setName(getName() + "_" + sInstances);
	
			mRequestMapper = new FRequestMapper();
			mActionFactory = new FServletActionFactory();
			sSessionManager = FSessionManagerFactory.getSessionManager();
			mSessionValidator = new FBasicSessionValidator();
			mErrorHandler = new FServletErrorHandler(this);
	
			ServletContext tServletContext = getServletContext();
			
			mWebAppRootKey = tServletContext.getInitParameter("webAppRootKey");
			
			String tConfigFile = tServletContext.getInitParameter("config-file");
			if(tConfigFile==null || tConfigFile.equals("")) {
				throw new FServletException("context param [config-file] is missing");
			}
			
			// The parameter is a path inside the web app, resolved to a file on disk before the
			// existence check.
			File tConfig = new File(tServletContext.getRealPath(tConfigFile));
			if(tConfig.exists()==false) {
				throw new FServletException("config file [" + tConfig.getAbsolutePath() + "] not found");
			}
			
			mConfigurationReader = new FConfigurationReader("jallefen-webapp");
			// Must come after the mapper and factory are built, because configure registers those
			// objects, and before readConfiguration so that they receive their sections.
			configure(mConfigurationReader);
			mConfigurationReader.readConfiguration(tConfig);
	
			mWebRootFolder = tServletContext.getRealPath(".");
			mLogger.info("setting webroot folder to [{}]", mWebRootFolder);
	
			// Subclass hook that runs only after configuration has been read successfully.
			initialize(tServletContext);
		}
		catch(FException tException) {
			// Any FException from the steps above, including the missing-file cases, ends up here
			// and is not rethrown.
			mInitException = tException;
		}
	}

	/**
	 * Empty hook for subclasses to set up extra state from the servlet context.
	 */
	protected void initialize(ServletContext pServletContext) throws FServletException {
	}

	public void destroy() {
		
		sInstances--;
		// Only the last instance to be destroyed shuts down the shared session manager.
		if(sInstances==0) {
			shutdown();
		}
		
		super.destroy();
	}
	
	protected void shutdown() {
		sSessionManager.shutdown();
	}

	@Override
	protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse)
	throws ServletException {
		doAction(pRequest, pResponse);
	}

	@Override
	protected void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse)
	throws ServletException {
		doAction(pRequest, pResponse);
	}

	/**
	 * Long-poll handler: returns an action when messages are queued for the session, otherwise
	 * null, and doAction then runs no action. A session without a receiver gets one created on its
	 * first poll.
	 */
	protected FServletAction doPush(IHttpSession pSession, FRequest pRequest)
	throws FServletException {

		FContinuationManager tManager = FContinuationManager.getInstance();
		FContinuationReceiver tReceiver = tManager.getReceiver(pSession);
		if(tReceiver == null) {
			tManager.addReceiver(pSession);
			tReceiver = tManager.getReceiver(pSession);
		}

		// The same request is redispatched after a suspend, so this continuation is also how a
		// resumed or expired poll is recognized.
		Continuation tContinuation = ContinuationSupport.getContinuation(pRequest.getHttpRequest());

		// messages waiting: the slot's action answers with them
		if(tReceiver.hasMessages()) {
			// Detaches any earlier continuation before the queued messages are turned into an
			// action.
			tReceiver.setContinuation(null);
			try {
				return tReceiver.receiveMessages(pRequest, mActionFactory);
			}
			catch(FContinuationException tException) {
				throw new FServletException("failed to receive messages", tException);
			}
		}

		// time-out: answer empty
		if(tContinuation.isExpired()) {
			// Reached when a suspended poll comes back after PUSH_TIMEOUT (10 s) with no messages,
			// so the client gets an empty reply.
			tReceiver.setContinuation(null);
			return null;
		}

		// wait for a message
		tContinuation.setTimeout(PUSH_TIMEOUT);
		tContinuation.suspend();
		// The continuation is stored only after suspend, so the receiver holds a request that is
		// actually waiting.
		tReceiver.setContinuation(tContinuation);
		return null;
	}
	
	protected void doAction(HttpServletRequest pRequest, HttpServletResponse pResponse)
	throws ServletException {

		mLogger.debug("incoming request");
		
		// Wraps the stored init failure, so every request fails until the servlet is
		// reinitialized.
		if(mInitException!=null) {
			throw new ServletException(mInitException);
		}
		
		FRequest tRequest = new FRequest(this, pRequest, mRequestMapper);

		// print parameter list on trace level, password values are skipped
		if(mLogger.isTraceEnabled()) {

			String[] tParamNames = tRequest.getParameterNames();
			mLogger.trace("parameter list with {} entries", tParamNames.length);

			for(String tParamName:tParamNames) {
				mLogger.trace("parameter [{}]:", tParamName);
				
				// Compared without regard to case, so "Password" and "PASSWORD" values are also
				// left out of the log, but their names are still logged.
				if(tParamName.equalsIgnoreCase("password")) {
					continue;
				}

				String[] tParamValues = tRequest.getParameterValues(tParamName);
				if(tParamValues!=null) {
					for(String tParamValue:tParamValues) {
						mLogger.trace("{} ", tParamValue);
					}
				}
			}
		}
		
		IHttpSession tSession = null;
		
		try {
			tSession = mSessionValidator.validateSession(tRequest, sSessionManager);
		} catch (FInvalidHttpSessionException tInvalidException) {
			// tSession is still null here, because validateSession threw before assigning it.
			mErrorHandler.onInvalidSession(tSession, pRequest, pResponse);
			return;
		} catch (FUnknownHttpSessionException tUnknownException) {
			mErrorHandler.onUnknownSession(pRequest, pResponse);
			return;
		}

		afterValidateSession(tSession);
		// The counter is incremented only when trace logging is enabled, since the logger
		// evaluates its arguments before the level check.
		mLogger.trace("session request count: {}", tSession.incrementRequestCounter());

		tRequest.setAttribute("session", tSession);
		// May be null when no version-info element was configured and no subclass called
		// setVersionHolder.
		tRequest.setAttribute("version", getVersionHolder());
		
		addRequestAttributes(tRequest);
		
		String tActionName = tRequest.getParameterAsString("action");
		String tFunctionName = tRequest.getParameterAsString("function");
		
		FServletAction tAction = null;
		
		try {

			// push requests are handled by doPush
			if((tActionName!=null && tFunctionName!=null)
			&& (tActionName.equals("ajax") && tFunctionName.equals("push"))) {
				
				tAction = doPush(tSession, tRequest);
			}
			else {
				
				// tActionName may be null when the parameter is absent; it is passed to the
				// factory unchanged.
				tAction = mActionFactory.createAction(tActionName);
				tAction.setActionName(tActionName);
				tAction.setFunctionName(tFunctionName);
			}

			if(tAction != null) {
				
				// Set before the action runs, so anything it writes is encoded as UTF-8.
				pResponse.setCharacterEncoding("UTF-8");
				
				tAction.setRequest(tRequest);
				tAction.setResponse(pResponse);
				tAction.setSession(tSession);
				tAction.setControllerServlet(this);
				
				tAction.call();
			}
		}
		catch(FServletException tException) {
			// Only FServletException is routed to the error handler; other exceptions propagate to
			// the container.
			mErrorHandler.onControllerError(tException, pRequest, pResponse);
		}
	}

	/**
	 * Empty hook, called once per request with the validated session before any attributes are
	 * set.
	 */
	protected void afterValidateSession(IHttpSession pSession) {
	}
	
	/**
	 * Empty hook for subclasses to add request attributes after "session" and "version".
	 */
	protected void addRequestAttributes(FRequest pRequest) {
	}
	
	/**
	 * A subclass that overrides this without calling super drops these four registrations.
	 */
	protected void configure(FConfigurationReader pConfigurationReader)
	throws FConfigurationException {
		
		pConfigurationReader.addConfigurable(this);
		pConfigurationReader.addConfigurable(mActionFactory);
		pConfigurationReader.addConfigurable(mRequestMapper);
		pConfigurationReader.addConfigurable(FContinuationManager.getInstance());
	}
	
	@Override
	public IConfigurable getConfigurable(String pName) {
		// Delegates to the reader, so it works only after init has created mConfigurationReader.
		return mConfigurationReader.getConfigurable(pName);
	}
	
	@Override
	public String getConfigurationName() {
		return CONFIGURATION_NAME;
	}
	
	@Override
	public void readConfiguration(IXmlElement pRootElement)
	throws FConfigurationException {
		
		//
		// session class (can be null)
		//
		Class<? extends IHttpSession> tSessionClass = null;
		
		// Only the first child with each name is used; when first() yields null, that section is
		// skipped.
		IXmlElement tSessionClassElem = pRootElement.getChildElements("session-class").first();
		if(tSessionClassElem != null) {
			String tClassName = tSessionClassElem.getValue();
			try {
				tSessionClass = (Class<? extends IHttpSession>) Class.forName(tClassName);
			}
			catch(Exception tException) {
				throw new FConfigurationException("failed to create session class", tException);
			}
			mLogger.debug("servlet config - session class: [{}]", tSessionClass.getName());
		}
		
		//
		// session validator
		//
		IXmlElement tSessionValidatorElem = pRootElement.getChildElements("session-validator").first();
		if(tSessionValidatorElem != null) {
			String tClassName = tSessionValidatorElem.getValue();
			try {
				Class<? extends ISessionValidator> tClass = (Class<? extends ISessionValidator>) Class.forName(tClassName);
				// A class that does not implement ISessionValidator is ignored without error,
				// leaving the default FBasicSessionValidator in place.
				if(ISessionValidator.class.isAssignableFrom(tClass)) {
					Constructor<? extends ISessionValidator> tConstructor = tClass.getConstructor();
					mSessionValidator = tConstructor.newInstance();
				}
			}
			catch(Exception tException) {
				throw new FConfigurationException("failed to create session validator", tException);
			}
			mLogger.debug("servlet config - session validator: [{}]", mSessionValidator.getClass().getName());
		}
		if(tSessionClass != null) {
			// Applied after the validator section, so the session class reaches whichever
			// validator ends up installed.
			mSessionValidator.setSessionClass(tSessionClass);
		}

		//
		// error handler
		//
		IXmlElement tErrorHandlerElem = pRootElement.getChildElements("error-handler").first();
		if(tErrorHandlerElem != null) {
			String tClassName = tErrorHandlerElem.getValue();
			try {
				Class<? extends FServletErrorHandler> tClass = (Class<? extends FServletErrorHandler>) Class.forName(tClassName);
				if(FServletErrorHandler.class.isAssignableFrom(tClass)) {
						
					// The handler class needs a public constructor that takes an FServlet; it
					// receives this servlet, as in the default new FServletErrorHandler(this).
					Class<?>[] tConstructorParams = {FServlet.class};
					Constructor<? extends FServletErrorHandler> tConstructor = tClass.getConstructor(tConstructorParams);
					Object[] tConstructorValues = {this};
					mErrorHandler = tConstructor.newInstance(tConstructorValues);
				}
			}
			catch(Exception tException) {
				throw new FConfigurationException("failed to create error handler", tException);
			}
			mLogger.debug("servlet config - error handler: [{}]", mErrorHandler.getClass().getName());
		}

		//
		// version info
		//
		IXmlElement tVersionInfoElem = pRootElement.getChildElements("version-info").first();
		if(tVersionInfoElem != null) {

			IVersion tVersion = null;
			String tClassName = tVersionInfoElem.getValue();
			
			try {
				Class<? extends IVersion> tClass = (Class<? extends IVersion>) Class.forName(tClassName);
				// Only FAbstractVersion subclasses are instantiated; any other class leaves
				// mVersionHolder unchanged.
				if(FAbstractVersion.class.isAssignableFrom(tClass)) {
					tVersion = tClass.newInstance();
				}
			}
			catch(Exception tException) {
				throw new FConfigurationException("failed to create version info", tException);
			}
			if(tVersion != null) {
				mVersionHolder = new FVersionHolder();
				mVersionHolder.setVersion(tVersion);
				mLogger.debug("servlet config - version info: [{}]", tVersion.getClass().getName());
			}
		}
	}
	
	public FServletActionFactory getActionFactory() {
		return mActionFactory;
	}
	
	public FRequestMapper getRequestMapper() {
		return mRequestMapper;
	}
	
	public FAbstractHttpSessionManager getSessionManager() {
		return sSessionManager;
	}

	public String getWebAppRootKey() {
		return mWebAppRootKey;
	}

	public String getWebRootFolder() {
		return mWebRootFolder;
	}

	public FVersionHolder getVersionHolder() {
		return mVersionHolder;
	}

	/**
	 * Lets subclasses supply version info without a version-info element.
	 */
	protected void setVersionHolder(FVersionHolder pVersionHolder) {
		mVersionHolder = pVersionHolder;
	}
}

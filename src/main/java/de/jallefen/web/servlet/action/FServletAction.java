package de.jallefen.web.servlet.action;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.request.FRequest;
import de.jallefen.web.servlet.FServlet;
import de.jallefen.web.servlet.FServletException;
import de.jallefen.web.session.IHttpSession;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;

/**
 * base class for all actions
 * all actions (classes derived from this class) must be registered
 * in the action configuration
 *
 */
public abstract class FServletAction
{

	/**
	 * The names below are request parameters. Redirects drop the current values and append the new
	 * ones.
	 */
	public static final String ACTION    = "action";

	public static final String FUNCTION  = "function";

	public static final String PAGE      = "page";

	/**
	 * getClass() logs under the concrete subclass name, not FServletAction.
	 */
	protected FLogger mLogger = FLoggerFactory.getLogger(getClass());

	protected FLogger mFunctionLogger = FLoggerFactory.getLogger("functionlog");

	private FRequest mRequest = null;

	private IHttpSession mSession = null;

	private HttpServletResponse mResponse = null;

	private String mActionName = null;

	private String mFunctionName = null;

	private FServlet mServlet = null;

	/**
	 * Redirects to an action/function at the application. All existing parameters
	 * are written as url parameters. It is always a new call to the server.
	 *
	 * @param pContext The start context (e.g. http://app.example/myapp)
	 * @param pRedirectRequest If true, than all request params as url params are added to the address string
	 * @throws FServletException
	 */
	public void redirect(String pContext, boolean pRedirectRequest) throws FServletException
	{
		String tRequest = null;

		if (pRedirectRequest)
		{
			// When false, tRequest stays null and the redirect targets the bare context.
			tRequest = mRequest.toUrlParams();
		} // if

		sendRedirect(pContext, tRequest);
	} // redirect

	/**
	 * Redirects to an action/function at the application. All existing parameters
	 * are written as url parameters and the new action/function call. It is always
	 * a new call to the server.
	 *
	 * @param pContext The start context (e.g. http://app.example/myapp)
	 * @param pAction Action
	 * @param pFunction Function
	 * @throws FServletException
	 */
	public void redirect(String pContext, String pAction, String pFunction) throws FServletException
	{
		StringBuilder tParams = new StringBuilder();

		// all params except action and function
		tParams.append(mRequest.toUrlParams(ACTION, FUNCTION));

		// The separator is added only when parameters were kept, e.g. a=1 gives
		// "a=1&action=X&function=Y". Values are appended as given.
		if (tParams.length() > 0)
		{
			tParams.append("&");
		} // if

		tParams.append(ACTION);
		tParams.append("=");
		tParams.append(pAction);

		tParams.append("&");

		tParams.append(FUNCTION);
		tParams.append("=");
		tParams.append(pFunction);

		sendRedirect(pContext, tParams.toString());
	} // redirect

	/**
	 * Redirects to an action/function/page at the application. All existing parameters
	 * are written as url parameters and the new action/function call. It is always
	 * a new call to the server.
	 *
	 * @param pContext The start context (e.g. http://app.example/myapp)
	 * @param pAction Action
	 * @param pFunction Function
	 * @param pPage Page
	 * @throws FServletException
	 */
	public void redirect(String pContext, String pAction, String pFunction, String pPage) throws FServletException
	{
		StringBuilder tParams = new StringBuilder();

		// all params except action, function and page
		tParams.append(mRequest.toUrlParams(ACTION, FUNCTION, PAGE));

		// The separator is added only when parameters were kept, so the URL never starts with "&".
		if (tParams.length() > 0)
		{
			tParams.append("&");
		} // if

		tParams.append(ACTION);
		tParams.append("=");
		tParams.append(pAction);

		tParams.append("&");

		tParams.append(FUNCTION);
		tParams.append("=");
		tParams.append(pFunction);

		tParams.append("&");

		tParams.append(PAGE);
		tParams.append("=");
		tParams.append(pPage);

		sendRedirect(pContext, tParams.toString());
	} // redirect

	/**
	 * Is used by above methods
	 *
	 * @param pContext
	 * @param pParams
	 * @throws FServletException
	 */
	private void sendRedirect(String pContext, String pParams) throws FServletException
	{
		StringBuilder tRedirect = new StringBuilder();

		tRedirect.append(pContext);

		// Without parameters the redirect goes to the bare context. With them, e.g. "/myapp" and
		// "a=1", it goes to "/myapp/exec?a=1".
		if (pParams != null && pParams.length() > 0)
		{
			tRedirect.append("/exec?");
			tRedirect.append(pParams);
		} // if

		try
		{
			mResponse.sendRedirect(tRedirect.toString());
		}
		 // try
		catch (Exception tException)
		{
			// The session may be null here, so the message then shows "null".
			throw new FServletException("[" + (mSession == null ? null : mSession.getSessionId()) + "] error sending redirect to " + tRedirect.toString(), tException);
		} // catch
	} // sendRedirect

	/**
	 * Includes the content of another file. The program keeps processing at this instruktion
	 * and simply adds the wanted data. It uses the method
	 * RequestDispatcher.include.
	 *
	 * @param pPage
	 * @throws FServletException
	 */
	public void includePage(String pPage) throws FServletException
	{
		try
		{

			// The page is resolved from the context root, e.g. "index.jsp" -> "/index.jsp".
			String tAddress = "/" + pPage;
			RequestDispatcher tDispatcher = mServlet.getServletContext().getRequestDispatcher(tAddress);
			tDispatcher.include(mRequest.getHttpRequest(), mResponse);
		}
		 // try
		catch (Exception tException)
		{
			throw new FServletException("[" + mSession.getSessionId() + "] error including page " + pPage, tException);
		} // catch
	} // includePage

	/**
	 * Uses a dispatcher to forward to another page. It uses the method RequestDispatcher.forward.
	 * 
	 * @param pPage
	 * @throws FServletException
	 */
	public void forwardPage(String pPage) throws FServletException
	{
		try
		{
			String tAddress = "/" + pPage;
			RequestDispatcher tDispatcher = mServlet.getServletContext().getRequestDispatcher(tAddress);
			// Per the servlet API, forwarding fails once the response has been committed.
			tDispatcher.forward(mRequest.getHttpRequest(), mResponse);
		}
		 // try
		catch (Exception tException)
		{
			String tSessionId = (mSession != null) ? mSession.getSessionId() : "unknown session";
			throw new FServletException("[" + tSessionId + "] error forwarding page " + pPage, tException);
		} // catch
	} // forwardPage

	/**
	 * Writes to the reponse stream. This method adds a line separator at the end
	 * of the string.
	 *
	 * @param pContent
	 * @throws FServletException
	 */
	protected void writeContent(String pContent) throws FServletException
	{
		try
		{
			PrintWriter tWriter = mResponse.getWriter();
			tWriter.println(pContent);
		}
		 // try
		catch (Exception tException)
		{
			throw new FServletException("[" + mSession.getSessionId() + "] error writing content", tException);
		} // catch
	} // writeContent

	protected void show(InputStream pInputStream) throws FServletException
	{
		show(pInputStream, "text/html", null);
	}

	protected void show(BufferedImage pImage, String pImageType) throws FServletException
	{
		try
		{
			// The type is used both as the MIME subtype and as the ImageIO format name, e.g. "png"
			// -> "image/png".
			mResponse.setContentType("image/" + pImageType);
			// A response gives either getOutputStream() or getWriter(), never both. Do not mix
			// this with writeContent() in one call.
			ServletOutputStream tOutputStream = mResponse.getOutputStream();
			ImageIO.write(pImage, pImageType, tOutputStream);
			tOutputStream.flush();
		}
		 // try
		catch(IOException tException)
		{
			throw new FServletException("error while sending image to client", tException);
		} // catch

	}

	protected void show(InputStream pInputStream, String pContentType, String pDisposition) throws FServletException
	{
		try
		{
			mResponse.setContentType(pContentType);

			// The header is set only for a non-empty disposition. Null or "" leaves it out.
			if (pDisposition != null && pDisposition.length() > 0)
			{
				mResponse.setHeader("Content-Disposition", pDisposition);
			} // if

			// This must follow the header calls above, since headers set after the body is
			// committed are ignored.
			ServletOutputStream tOutputStream = mResponse.getOutputStream();
			byte[] tBuffer = new byte[8192];
			int tLength = 0;

			// The copy runs in 8192-byte chunks until read() returns -1. The input stream is left
			// open, so closing it stays with the caller.
			while ((tLength = pInputStream.read(tBuffer)) != -1)
			{
				tOutputStream.write(tBuffer, 0, tLength);
			}
			 // while

			tOutputStream.flush();
		}
		 // try
		catch(IOException tException)
		{
			throw new FServletException("error while sending response to client", tException);
		} // catch
	}

	/**
	 * Calls another action
	 *
	 * @param pActionName
	 * @param pFunctionName
	 * @throws FServletException
	 */
	public void call(String pActionName, String pFunctionName) throws FServletException
	{
		// create a new action by its name
		FServletAction tAction = mServlet.getActionFactory().createAction(pActionName);

		// set the same context
		tAction.setRequest(mRequest);
		tAction.setResponse(mResponse);

		// set new action name
		tAction.setActionName(pActionName);

		// set new function
		tAction.setFunctionName(pFunctionName);

		// set session
		tAction.setSession(mSession);

		// set controller servlet
		tAction.setControllerServlet(mServlet);

		// the method to execute
		String tDoMethodName = "do" + StringUtils.capitalize(pFunctionName);

		try
		{
			// Unlike call(), this skips checkAction(). The called action shares this request,
			// response and session.
			if (tAction.beforeAction())
			{
				// get and execute function
				Method tDoMethod = tAction.getClass().getMethod(tDoMethodName);
				tDoMethod.invoke(tAction);
			}
			 // if
			tAction.afterAction();
		}
		 // try
		catch(Exception tException)
		{
			throw new FServletException("error calling function [" + mFunctionName + "]", tException);
		} // catch
	} // call

	/**
	 * executes the function of this action, the method do&lt;Function&gt;() is called by reflection
	 * 
	 * @throws FServletException
	 */
	public void call() throws FServletException
	{
		long tStartTime = System.currentTimeMillis();
		String tSessionId = (mSession != null) ? mSession.getSessionId() : "unknown session";
		mFunctionLogger.debug("[{}] action: {} function: {} started", tSessionId, mActionName, mFunctionName);

		// any kind of security checks which should be executed for all actions
		// can be implemented at the method checkAction() and this implementation
		// will be called first, before the real action execution starts
		FCheckActionResult tCheckActionResult = null;

		try
		{
			// get method
			Method tCheckActionMethod = this.getClass().getMethod("checkAction");
			Object tResult;

			try
			{
				// Exceptions thrown by checkAction() itself become an FServletException. Only
				// NoSuchMethodException from the lookup above means "no check", because
				// getMethod() finds only public methods.
				tResult = tCheckActionMethod.invoke(this);
			} // try
			catch(Exception tException)
			{
				throw new FServletException("error calling check function", tException);
			} // catch

			// A null result is not an FCheckActionResult, so it is rejected the same as a wrong
			// type.
			if (tResult instanceof FCheckActionResult)
			{
				tCheckActionResult = (FCheckActionResult) tResult;
			} // if
			else
			{
				throw new FServletException("method [checkAction()] must return a boolean value");
			} // else
		}
		 // try
		 // if there is no method checkAction() in the class then ignore
		catch (NoSuchMethodException tException)
		{
		} // catch

		// test only if there was a check action
		if (tCheckActionResult != null)
		{
			// A failed check aborts before beforeAction(), so neither the do-method nor
			// afterAction() runs for this call.
			if (!tCheckActionResult.isSecure())
			{
				long tDuration = System.currentTimeMillis() - tStartTime;
				mLogger.info("action canceled, security check failed ({} ms)", tDuration);
				throw new FSecurityCheckException(tCheckActionResult.getErrorMessage());
			} // if
		} // if

		// the method to execute
		String tDoMethodName = "do" + StringUtils.capitalize(mFunctionName);

		// The function name maps to a public no-arg method, e.g. "save" -> "doSave". A missing
		// method surfaces as an FServletException below.
		try
		{
			if (beforeAction())
			{
				// get and execute function
				Method tDoMethod = this.getClass().getMethod(tDoMethodName);

				try
				{
					tDoMethod.invoke(this);
				}
				 // try
				catch (InvocationTargetException tException)
				{
					// An FActionException from the do-method goes to onActionError(). If an
					// override does not throw, afterAction() still runs and call() completes
					// normally. Any other cause is rethrown and wrapped below.
					if (tException.getTargetException() instanceof FActionException)
					{
						onActionError((FActionException) tException.getTargetException());
					} // if
					else
					{
						throw new Exception(tException.getTargetException());
					} // else
				} // catch
			} // if
			// This runs whenever no exception escaped, including when beforeAction() returned
			// false.
			afterAction();
		}
		 // try
		catch(Exception tException)
		{
			throw new FServletException("error calling function [" + mFunctionName + "]", tException);
		} // catch

		// Anything over 10000 ms, e.g. 12500 ms, is logged as slow. Failed calls never reach this
		// point.
		long tDuration = System.currentTimeMillis() - tStartTime;

		// test if action needed more than 10 sec.
		if (tDuration > 10000)
		{
			mLogger.warn("slow action call - action: {} function: {}  executiontime: {} ms", mActionName, mFunctionName, tDuration);
		} // if

		// The guard avoids the request parameter lookup when function logging is off.
		if (mFunctionLogger.isDebugEnabled())
		{
			String tPage = "no page";

			if (mRequest.hasParameter(PAGE))
			{
				tPage = mRequest.getParameterAsString(PAGE);
			} // if

			if (mSession != null)
			{
				mFunctionLogger.debug("[{}] action: {} function: {} page: {} successfully executed in {} ms", mSession.getSessionId(), mActionName, mFunctionName, tPage, tDuration);
			} // if
			else
			{
				mFunctionLogger.debug("action: {} function: {} page: {} successfully executed in {} ms", mActionName, mFunctionName, tPage, tDuration);
			} // else
		} // if
	} // call

	protected boolean beforeAction() throws FServletException
	{
		// Returning false skips the do-method but not afterAction().
		return true;
	} // beforeAction

	protected void afterAction() throws FServletException
	{
	} // afterAction

	protected void onActionError(FActionException pActionException) throws FServletException
	{
		// The default rethrows, so call() reports the error wrapped in an FServletException.
		throw pActionException;
	} // onActionError

	/**
	 * @return the actionName
	 */
	public String getActionName()
	{
		return mActionName;
	}

	/**
	 * @param pActionName the actionName to set
	 */
	public void setActionName(String pActionName)
	{
		mActionName = pActionName;
	}

	/**
	 * @return the servlet
	 */
	public FServlet getServlet()
	{
		return mServlet;
	}

	/**
	 * @param pServlet the servlet to set
	 */
	public void setControllerServlet(FServlet pServlet)
	{
		mServlet = pServlet;
	}

	/**
	 * @return the functionName
	 */
	public String getFunctionName()
	{
		return mFunctionName;
	}

	/**
	 * @param pFunctionName the functionName to set
	 */
	public void setFunctionName(String pFunctionName)
	{
		mFunctionName = pFunctionName;
	}

	/**
	 * @return the request
	 */
	public FRequest getRequest()
	{
		return mRequest;
	}

	/**
	 * @param pRequest the request to set
	 */
	public void setRequest(FRequest pRequest)
	{
		mRequest = pRequest;
	}

	/**
	 * @return the response
	 */
	public HttpServletResponse getResponse()
	{
		return mResponse;
	}

	/**
	 * @param pResponse the response to set
	 */
	public void setResponse(HttpServletResponse pResponse)
	{
		mResponse = pResponse;
	}

	/**
	 * @return the session
	 */
	public IHttpSession getSession()
	{
		return mSession;
	}

	/**
	 * @param pSession the session to set
	 */
	public void setSession(IHttpSession pSession)
	{
		mSession = pSession;
	}
} // FServletAction

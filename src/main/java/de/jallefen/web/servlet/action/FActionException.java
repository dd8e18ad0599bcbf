/*
 * Exception thrown from actions that wraps an application error and a flag saying whether to
 * forward. Every constructor ends in the error-plus-flag constructor, which takes the exception
 * message from the error.
 */
package de.jallefen.web.servlet.action;

import de.jallefen.app.FAppError;
import de.jallefen.app.IErrorConstant;
import de.jallefen.web.servlet.FServletException;

/**
 * exception for errors in actions, carries an application error
 * and a flag whether to forward
 *
 */
public class FActionException extends FServletException
{

	private static final long serialVersionUID = -8811840856434472196L;

	private FAppError mAppError = null;

	private boolean mForward = false;

	public FActionException(FAppError pAppError)
	{
		// Without an explicit flag, forwarding stays off.
		this(pAppError, false);
	}

	public FActionException(IErrorConstant pErrorConstant)
	{
		this(pErrorConstant.getError());
	}

	public FActionException(FAppError pAppError, boolean pForward)
	{
		// The message is read from the error, so a null error fails here with a
		// NullPointerException.
		super(pAppError.getMessage());
		mAppError = pAppError;
		mForward = pForward;
	}

	public FActionException(IErrorConstant pErrorConstant, boolean pForward)
	{
		this(pErrorConstant.getError(), pForward);
	}

	public FAppError getAppError()
	{
		return mAppError;
	}

	/**
	 * @return true or false
	 */
	public boolean isForward()
	{
		return mForward;
	}

}

/*
 * Holds the outcome of an application-specific security check: a secure flag that starts false and
 * an optional error message that starts null, both set by the checker.
 */
package de.jallefen.web.servlet.action;

/**
 * Class as return value for application specific security checks
 *
 */
public class FCheckActionResult
{

	private boolean mSecure = false;

	private String mErrorMessage = null;

	public FCheckActionResult()
	{
	}

	public String getErrorMessage()
	{
		return mErrorMessage;
	}

	public void setErrorMessage(String pErrorMessage)
	{
		mErrorMessage = pErrorMessage;
	}

	public boolean isSecure()
	{
		return mSecure;
	}

	public void setSecure(boolean pSecure)
	{
		mSecure = pSecure;
	}

}

/*
 * Action exception marking a failed security check; both constructors only pass the message and
 * cause to the parent.
 */
package de.jallefen.web.servlet.action;

public class FSecurityCheckException extends FServletActionException
{

	private static final long serialVersionUID = -8377388968850251962L;

	public FSecurityCheckException(String pMessage)
	{
		super(pMessage);
	}

	public FSecurityCheckException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}

}

/*
 * Base exception for action errors; its constructors pass the message and optional cause straight
 * to the servlet exception.
 */
package de.jallefen.web.servlet.action;

import de.jallefen.web.servlet.FServletException;

public class FServletActionException extends FServletException
{

	private static final long serialVersionUID = -7452876761930260697L;

	public FServletActionException(String pMessage)
	{
		super(pMessage);
	}

	public FServletActionException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}

} // FServletActionException

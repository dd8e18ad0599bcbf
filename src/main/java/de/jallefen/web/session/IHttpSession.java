package de.jallefen.web.session;

import de.jallefen.web.request.FRequest;

import java.io.Serializable;

/**
 * <b>Interface for session</b><br/>
 */
public interface IHttpSession extends Serializable {

	// ------------------------------------------------------------------
	// ( p u b l i c
	// ( i n s t a n c e   m e t h o d s )
	// ------------------------------------------------------------------

	public String getSessionId();

	public void setSessionId(final String pSessionId);

	public void beforeCreation(final FRequest pRequest);
	
	public void afterCreation(final FRequest pRequest);

	public void beforeDestruction();
	
	public void afterDestruction();
	
	public void kill();

	public boolean isInvalid();

	public long getSessionTimeout();
	
	public void setSessionTimeout(final long pTimeout);
	
	public long getLastActivity();
	
	public void setLastActivity();
	
	public void setAttribute(final String pKey, final Object pValue);
	
	public Object getAttribute(final String pKey);
	
	public void removeAttribute(final String pKey);
	
	public void removeAllAttributes();
	
	public String getRemoteAddress();
	
	public void setRemoteAddress(final String pRemoteAddress);
	
	public String getRemoteHost();
	
	public void setRemoteHost(final String pRemoteHost);
	
	/**
	 * get root url for session  
	 * 
	 * @return root url of session 
	 */
	public String getRootUrl();

	/**
	 * set root url of session 
	 * 
	 * @param pRootUrl - root url of session
	 */
	public void setRootUrl(final String pRootUrl);
	
	public long incrementRequestCounter();
	
	public long getRequestCounter();
}

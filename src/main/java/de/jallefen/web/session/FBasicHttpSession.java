/*
 * Holds the state of one client session: its id, an attribute map, client address and host, a root
 * URL and a request counter. Expiry rests on the last-activity time and the timeout: the cleanup
 * job removes the session once their sum is earlier than the current time. Calling kill runs
 * beforeDestruction, marks the session invalid, logs, and then runs afterDestruction, which
 * unregisters the session from the continuation manager.
 */
package de.jallefen.web.session;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.continuation.FContinuationManager;
import de.jallefen.web.request.FRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * <b>common session implementation</b><br/>
 */
public class FBasicHttpSession implements IHttpSession {

    // ------------------------------------------------------------------
    // ( c l a s s   f i e l d s )
    // ------------------------------------------------------------------

    private static final long serialVersionUID = 3572496692548208871L;

    // ------------------------------------------------------------------
    // ( i n s t a n c e   f i e l d s )
    // ------------------------------------------------------------------

    protected FLogger mLogger = FLoggerFactory.getLogger(this.getClass());

    private String mSessionId         = null;

    /**
     * Each single get, put, remove or clear is synchronized on this map, but iterating over it
     * would still need a lock on the map itself.
     */
    private final Map<String,Object> mSessionData    = Collections.synchronizedMap(new HashMap<String,Object>());

    /**
     * Set when the object is built, so a new session counts its timeout from creation until
     * setLastActivity is first called.
     */
    private long mLastActivity        = System.currentTimeMillis();

    /**
     * With the default of zero, any session whose last activity is earlier than now expires: last
     * activity 1000 and timeout 0 give 1000, which is less than a current time of 1001, so the
     * cleanup job removes it.
     */
    private long mSessionTimeout      = 0;

    /**
     * Only kill sets this, and nothing here sets it back to false.
     */
    private boolean mInValid             = false;

    private String mRemoteAddress     = null;

    private String mRemoteHost        = null;

    private String mRootUrl           = null;

    private long mRequestCounter      = 0;

    // ------------------------------------------------------------------
    // ( p u b l i c
    // ( i n s t a n c e   m e t h o d s )
    // ------------------------------------------------------------------

    /** {@inheritDoc} */
    public String getSessionId() {

        return mSessionId;
    }

    /** {@inheritDoc} */
    public void setSessionId(final String pSessionId) {

        mSessionId = pSessionId;
    }

    /** {@inheritDoc} */
    public void beforeCreation(final FRequest pRequest) {

    }

    /** {@inheritDoc} */
    public void afterCreation(final FRequest pRequest) {

    }

    /** {@inheritDoc} */
    public void beforeDestruction() {

    }

    /** {@inheritDoc} */
    public void afterDestruction() {
        // Unregistering here means the continuation manager no longer refers to this session once
        // it has been killed.
        FContinuationManager.getInstance().removeReceiver(this);
    }

    /** {@inheritDoc} */
    public boolean isInvalid() {
        return mInValid;
    }

    /** {@inheritDoc} */
    public void kill() {

        // The hook runs before the flag is set, so an override of beforeDestruction still sees
        // isInvalid return false.
        beforeDestruction();

        mInValid = true;

        mLogger.info("[{}] session killed", mSessionId);

        afterDestruction();
    }

    /** {@inheritDoc} */
    public long getLastActivity() {
        return mLastActivity;
    }

    /** {@inheritDoc} */
    public void setLastActivity() {
        // The cleanup job measures the timeout from this time, so each call extends the session's
        // life by a full timeout.
        mLastActivity = System.currentTimeMillis();
    }

    /** {@inheritDoc} */
    public long getSessionTimeout() {
        return mSessionTimeout;
    }

    /** {@inheritDoc} */
    public void setSessionTimeout(final long pTimeout) {
        mSessionTimeout = pTimeout;
    }

    /** {@inheritDoc} */
    public Object getAttribute(final String pKey) {

        // Returns null both for a missing key and for a key stored with a null value.
        return mSessionData.get(pKey);
    }

    /** {@inheritDoc} */
    public void setAttribute(final String pKey, final Object pValue) {

        mSessionData.put(pKey, pValue);
    }

    /** {@inheritDoc} */
    public void removeAttribute(final String pKey) {

        mSessionData.remove(pKey);
    }

    /** {@inheritDoc} */
    public void removeAllAttributes() {

        mSessionData.clear();
    }

    /** {@inheritDoc} */
    public String getRemoteAddress() {

        return mRemoteAddress;
    }

    /** {@inheritDoc} */
    public String getRemoteHost() {

        return mRemoteHost;
    }

    /** {@inheritDoc} */
    public void setRemoteAddress(final String pRemoteAddress) {

        mRemoteAddress = pRemoteAddress;
    }

    /** {@inheritDoc} */
    public void setRemoteHost(final String pRemoteHost) {

        mRemoteHost = pRemoteHost;
    }

    /** {@inheritDoc} */
    public String getRootUrl() {
        return mRootUrl;
    }

    /** {@inheritDoc} */
    public void setRootUrl(final String pRootUrl) {
        mRootUrl = pRootUrl;
    }

    /** {@inheritDoc} */
    public long incrementRequestCounter() {

        // The pre-increment returns the new value, so the first call returns 1.
        return ++mRequestCounter;
    }

    /** {@inheritDoc} */
    public long getRequestCounter() {

        // Stays zero until incrementRequestCounter is first called.
        return mRequestCounter;
    }
}

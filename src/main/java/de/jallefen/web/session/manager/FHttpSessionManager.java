/*
 * Keeps one process-wide registry of HTTP sessions, each keyed by a random 50-character id.
 * Sessions are created through a bean factory or by reflection, found again through a request's
 * "sid" parameter, and killed when removed or at shutdown. getInstance builds the single manager
 * lazily, and its constructor starts a Timer that runs FSessionCleanupJob with this manager every
 * check interval. createSession calls beforeCreation, assigns the id and timeout, registers the
 * session, then calls afterCreation. getSession checks expiry with isValid and refreshes the last
 * activity on a valid hit.
 */
package de.jallefen.web.session.manager;

import de.jallefen.web.request.FRequest;
import de.jallefen.web.session.FBasicHttpSession;
import de.jallefen.web.session.IHttpSession;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * <b>session manager</b><br/>
 */
@ManagedResource(objectName = "Jallefen-Core:type=Session Management,name=Session Manager" , description = "session manager")
public class FHttpSessionManager extends FAbstractHttpSessionManager {

    // ------------------------------------------------------------------
    // ( c l a s s   f i e l d s )
    // ------------------------------------------------------------------

    private static final long                       DEFAULT_SESSIONTIMEOUT  = 1000 * 60 * 60;

    /**
     * One minute (60000 ms), used as both the initial delay and the period of the cleanup job.
     */
    private static final long                       DEFAULT_CHECKINTERVAL   = 1000 * 60;

    private static final Class<? extends IHttpSession> DEFAULT_SESSIONCLASS    = FBasicHttpSession.class;

    /**
     * Written by the constructor and by getInstance; volatile makes the write visible to threads
     * that read it without holding the class lock.
     */
    private static volatile FHttpSessionManager     sInstance               = null;

    /**
     * SecureRandom supplies the id characters, so ids cannot be derived from earlier ones the way
     * java.util.Random output can.
     */
    private final Random                            mRandom                 = new SecureRandom();

    // ------------------------------------------------------------------
    // ( i n s t a n c e   f i e l d s )
    // ------------------------------------------------------------------

    private Timer                                   mTimer                  = null;

    /**
     * In milliseconds, one hour by default. It is copied into each session at creation, so a later
     * setSessionTimeout call affects only sessions created afterwards.
     */
    private long                                    mSessionTimeout         = DEFAULT_SESSIONTIMEOUT;

    private final long                              mCheckInterval          = DEFAULT_CHECKINTERVAL;

    /**
     * The class that the one-argument createSession instantiates.
     */
    private Class<? extends IHttpSession>           mSessionClass           = DEFAULT_SESSIONCLASS;

    /**
     * Maps session id to session; createSession and removeSession also use it as a monitor.
     */
    private final Map<String, IHttpSession>         mSessions               = new ConcurrentHashMap<String, IHttpSession>();


    // ------------------------------------------------------------------
    // ( c o n s t r u c t o r s )
    // ------------------------------------------------------------------

    private FHttpSessionManager() {

        sInstance = this;

        // initialise timer
        mTimer = new Timer();

        // and start cleanup job
        mTimer.scheduleAtFixedRate(new FSessionCleanupJob(this), mCheckInterval, mCheckInterval);
    }

    // ------------------------------------------------------------------
    // ( c l a s s   m e t h o d s )
    // ------------------------------------------------------------------

    public static final synchronized FHttpSessionManager getInstance() {

        // The static synchronized method and the inner block both lock FHttpSessionManager.class.
        // The first call constructs the manager and starts its timer, and every later call returns
        // that same object.
        if (sInstance == null) {
            synchronized (FHttpSessionManager.class) {
                if (sInstance == null) {
                    sInstance = new FHttpSessionManager();
                }
            }
        }
        return sInstance;
    }

    // ------------------------------------------------------------------
    // ( p u b l i c
    // ( i n s t a n c e   m e t h o d s ) )
    // ------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public synchronized void shutdown() {
        
        mLogger.trace("session manager shutdown in progress ...");
        
        // shutdown the timer
        mLogger.trace("\tstopping session cleanup job");        
        
        // cancel stops further runs of the cleanup job, and purge then drops cancelled tasks from
        // the timer queue.
        mTimer.cancel();
        mTimer.purge();
        
        mLogger.trace("\tremoving remaining sessions");        
        
        // and shutdown all remaining sessions
        // first create a lock for synchronisation
        final Object tLock = new Object();
        
        synchronized (tLock) {

            // The ConcurrentHashMap iterator tolerates removeSession deleting entries during the
            // loop without throwing ConcurrentModificationException.
            for (final IHttpSession tSession : mSessions.values()) {
                
                tSession.kill();
                removeSession(tSession);
            }
            // Empties any entries the loop did not remove, such as ones added while it ran.
            mSessions.clear();
        }
                
        mLogger.info("session manager shutdown complete ");
    }
    
    /**
     * Builds a random 50 character alphanumeric id that is not yet in use.
     * 
     * @return the new session id
     */
    private String createSessionId() {

        String tSessionID = null;
        do {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 50; i++) {
                // Maps 62 values to characters: 0-9 plus 48 gives '0'-'9', 10-35 plus 55 gives
                // 'A'-'Z', and 36-61 plus 61 gives 'a'-'z'. For example, 12 becomes 67 ('C') and
                // 40 becomes 101 ('e').
                int tChar = mRandom.nextInt(62);

                if (tChar < 10) {
                    sb.append((char) (tChar + 48));
                }
                else {
                    if (tChar < 36) {
                        sb.append((char) (tChar + 55));
                    }
                    else {
                        sb.append((char) (tChar + 61));
                    }
                }
            }
            // The outer loop draws a fresh id whenever this one is already a key in mSessions.
            tSessionID = sb.toString();
        } while (mSessions.containsKey(tSessionID));

        return tSessionID;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized IHttpSession createSession(final FRequest pRequest) {

        // Uses whichever class setSessionClass last set, FBasicHttpSession by default.
        return createSession(pRequest, mSessionClass);
    }

    /**
     * {@inheritDoc}
     */
    public IHttpSession createSession(final FRequest pRequest, final Class<? extends IHttpSession> pSessionClass) {

        IHttpSession tSession = null;
        // With a bean factory, the session is fetched by type. Otherwise reflection needs an
        // accessible no-argument constructor, and any failure is logged and leaves tSession null,
        // which is then returned.
        if (getBeanFactory() != null) {
            tSession = (IHttpSession) getBeanFactory().getBean(pSessionClass);
        }
        else {
            try {
                tSession = pSessionClass.newInstance();
            }
            catch (final Exception tException) {
                mLogger.error("error creating session of class [" + pSessionClass.getName() + "]", tException);
            }
        }

        if (tSession != null) {
            
            // beforeCreation runs before the id and timeout are set. afterCreation runs only after
            // the session is in mSessions, so it can already be found by id.
            tSession.beforeCreation(pRequest);                        
            
            tSession.setSessionId(createSessionId());
            tSession.setSessionTimeout(mSessionTimeout);
            
            synchronized (mSessions) {
                mSessions.put(tSession.getSessionId(), tSession);
            }

            mLogger.debug("[{}] session [{}] created", tSession.getSessionId(), tSession.getClass().getName());
            
            tSession.afterCreation(pRequest);
        }
        else {
            mLogger.error("error creating session");
        }

        return tSession;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized IHttpSession getSession(final FRequest pRequest) {
        
        return getSession(pRequest, true);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized IHttpSession getSession(final FRequest pRequest, final boolean pUpdateTimeout) {

        // The id comes from the "sid" request parameter; without it, no lookup is made.
        final String tSessionID = pRequest.getParameterAsString("sid");

        if (tSessionID == null) {
            return null;
        }

        final IHttpSession tSession = mSessions.get(tSessionID);

        if (tSession != null) {
            // An expired session is killed here but stays in mSessions and is still returned to
            // the caller.
            if (!isValid(tSession)) {
                tSession.kill();
            }
            else {
                if (pUpdateTimeout) {
                    mLogger.debug("[{}] session [{}] updated", tSession.getSessionId(), tSession.getClass().getName());
                    // Refreshing moves expiry forward to the current time plus the session's
                    // timeout.
                    tSession.setLastActivity();
                }
            }
        }        

        return tSession;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized IHttpSession getSession(final String pSessionId) {

        // Unlike the request-based lookup, this one neither checks expiry nor updates activity.
        return mSessions.get(pSessionId);
    }

    /**
     * {@inheritDoc}
     */
    public List<IHttpSession> getSessions() {

        // Returns a fixed-size snapshot: later map changes are not reflected, and add or remove on
        // the list throws UnsupportedOperationException.
        return Arrays.asList(mSessions.values().toArray(new IHttpSession[0]));
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void removeSession(final IHttpSession pSession) {
        
        synchronized (mSessions) {

            // The session is killed before its entry is dropped, both under the mSessions monitor.
            pSession.kill();
            
            mSessions.remove(pSession.getSessionId());            
        }
        
        mLogger.debug("[{}] session removed", pSession.getSessionId());
    }

    /**
     * {@inheritDoc}
     */
    public void setSession(final IHttpSession pSession) {
        //not implemented
    }

    /**
     * Applies only to later calls of the one-argument createSession.
     */
    public void setSessionClass(final Class<? extends IHttpSession> pSessionClass) {

        mSessionClass = pSessionClass;
    }

    public void setSessionTimeout(final long pSessionTimeout) {

        mSessionTimeout = pSessionTimeout;
    }

    public boolean isValid(final IHttpSession pSession) {

        final long tCurrent = System.currentTimeMillis();
        // Example: with a last activity of 1,000,000 and a timeout of 3,600,000, tTimeOut is
        // 4,600,000. The session is valid only while the current time is below that; at exactly
        // 4,600,000 the strict comparison makes it invalid.
        final long tTimeOut = pSession.getLastActivity() + pSession.getSessionTimeout();

        return (tTimeOut > tCurrent);
    }
    
    @ManagedAttribute(description = "session count")
    public int getSessionCount() {
        
        // Counts every entry, including expired sessions that are still in the map.
        return mSessions.size();
    }
}

package de.jallefen.web.session.manager;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.session.IHttpSession;

import java.util.List;
import java.util.TimerTask;

/**
 * <b>session cleanup job</b><br/>
 */
public class FSessionCleanupJob extends TimerTask {

    // ------------------------------------------------------------------
    // ( i n s t a n c e   f i e l d s )
    // ------------------------------------------------------------------

    private final FLogger mLogger                          = FLoggerFactory.getLogger(this.getClass());

    private FAbstractHttpSessionManager      mSessionManager  = null;

    // ------------------------------------------------------------------
    // ( c o n s t r u c t o r s )
    // ------------------------------------------------------------------

    public FSessionCleanupJob(final FAbstractHttpSessionManager pSessionManager) {

        super();
        mSessionManager = pSessionManager;
    }

    // ------------------------------------------------------------------
    // ( p u b l i c
    // ( i n s t a n c e   m e t h o d s ) )
    // ------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        final List<IHttpSession> tSessions = mSessionManager.getSessions();

        synchronized (tSessions) {
            for (final IHttpSession tSession : tSessions) {

                final long tCurrent = System.currentTimeMillis();
                final long tTimeOut = tSession.getLastActivity() + tSession.getSessionTimeout();

                if (tTimeOut < tCurrent) {

                    // remove session after timeout
                    mSessionManager.removeSession(tSession);
                                        
                    mLogger.info("session [{}] removed after timeout", tSession.getSessionId());
                }
            }
        }
    }
}

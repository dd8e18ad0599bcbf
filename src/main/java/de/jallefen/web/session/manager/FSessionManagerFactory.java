package de.jallefen.web.session.manager;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

/**
 * <b>factory for session managers </b><br/>
 */
public class FSessionManagerFactory {

    // ------------------------------------------------------------------
    // ( c l a s s   f i e l d s )
    // ------------------------------------------------------------------

    private static FLogger                              sLogger               = FLoggerFactory.getLogger(FSessionManagerFactory.class);
    
    private static final Class<? extends FAbstractHttpSessionManager> DEFAULT_SESSIONMANAGERCLASS = FHttpSessionManager.class;

    private static Class<? extends FAbstractHttpSessionManager>       sSessionManagerClass         = DEFAULT_SESSIONMANAGERCLASS;

    // ------------------------------------------------------------------
    // ( c l a s s   m e t h o d s )
    // ------------------------------------------------------------------

    /**
     * Sets the session manager class by name; an unknown name resets it to the default.
     * 
     * @param pSessionManagerClass
     */
    @SuppressWarnings("unchecked")
    public static void setSessionManagerClass(final String pSessionManagerClass) {

        try {
            
            final Class tSessionManagerClass = Class.forName(pSessionManagerClass);
                      
            // A class that loads but is not a session manager is ignored, which keeps whatever
            // class was set before.
            if (FAbstractHttpSessionManager.class.isAssignableFrom(tSessionManagerClass)) {
                sSessionManagerClass = tSessionManagerClass;
            }
        }
        catch (final ClassNotFoundException tException) {
            sLogger.error("error setting session manager class", tException);            
            // Only a class that cannot be found resets the setting to the default.
            sSessionManagerClass = DEFAULT_SESSIONMANAGERCLASS;            
        }
    }
    
    public static FAbstractHttpSessionManager getSessionManager() {
        
        // This compares Class references. The default manager is shared through getInstance, while
        // any other class gets a fresh instance from its no-arg constructor on every call.
        if (sSessionManagerClass != DEFAULT_SESSIONMANAGERCLASS) {
            try {
                return sSessionManagerClass.newInstance();
            }
            catch (final Exception tException) {
                // If construction fails, the shared default is used but the configured class is
                // kept, so the next call tries again.
                sLogger.error("error creating session manager, using the default", tException);
            }
        }
        return FHttpSessionManager.getInstance();
    }
}

/*
 * Keeps a process-wide registry of IShutdown callbacks in one static list and, when this thread's
 * run method executes, calls them in reverse order of registration. The single instance is created
 * in a static initializer and handed out by getHook. addCallback and removeCallback synchronize on
 * the same list that run holds while it works, so they wait until a running shutdown has finished.
 */
package de.jallefen.app.hook;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;

public class FShutdownHook extends Thread {
	
	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());
	
	private static ArrayList<IShutdown> sManagedClasses = null;
    /**
     * The static block below must stay after these null initializers: static initializers run in
     * textual order, so placing it earlier would let this assignment reset the list the
     * constructor has just created.
     */
    private static FShutdownHook sShutdownHook = null;
    
    static {
        sShutdownHook = new FShutdownHook();
    }
    
    private FShutdownHook() {
    	sManagedClasses = new ArrayList<IShutdown>();
        mLogger.info("Shutdown hook registered.");
    }
    
    public static FShutdownHook getHook() {
        return (sShutdownHook);
    }
    
    public void addCallback(IShutdown pObject) {
        if (pObject != null) {
        	synchronized (sManagedClasses) {
	    		// Membership uses equals, so an object equal to an already registered one is
	    		// rejected as a duplicate.
	    		if (sManagedClasses.contains(pObject)) {
	    			mLogger.info("adding shutdown callback failed. callback for {} is already registered.",pObject.getClass().getName());
	    		}
	    		else {
	    			mLogger.info("adding shutdown callback for {}.",pObject.getClass().getName());
	    			sManagedClasses.add(pObject);
	    		}        		
	    	}
        }
        else {
        	mLogger.info("adding shutdown callback failed. parameter mustn't be null.");
        }
    }

    public void removeCallback(IShutdown pObject) {
        if (pObject != null) {
        	synchronized (sManagedClasses) {
	    		if (!sManagedClasses.contains(pObject)) {
	    			mLogger.info("removing shutdown callback failed. callback for {} isn't registered.", pObject.getClass().getName());
	    		}
	    		else {
	    			mLogger.info("removing shutdown callback for {}.", pObject.getClass().getName());
	    			sManagedClasses.remove(pObject);
	    		}
        	}
        }
        else {
        	mLogger.info("removing shutdown callback failed. parameter mustn't be null.");
        }
    }

    @Override
    public void run() {
        mLogger.info("Performing shutdown ...");
        synchronized (sManagedClasses) {
        	// Iterating a reversed copy makes the last registered callback run first. Because the
        	// lock is reentrant, a callback may call removeCallback from this thread without
        	// disturbing the loop.
        	ArrayList<IShutdown> tCallbacks = new ArrayList<IShutdown>(sManagedClasses);
	        Collections.reverse(tCallbacks);
	        for (IShutdown tClass: tCallbacks) {
	        	// A failure is logged and the loop goes on, so one throwing callback does not stop
	        	// the rest.
	        	try {
	        		if (tClass != null) {
	        			tClass.shutdown();
	        		}
	        	}
	        	catch (Exception e) {
	        		mLogger.error("Exception occured while shutdown process: {}", e);
	        	}
	        }
        }
    }        
}

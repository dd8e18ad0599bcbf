/*
 * Singleton application host that owns named working directories, a keyed set of application
 * modules and an optional lock. Constructing it runs the preInitialize hook, registers the
 * working, temp and etc directories and installs a JVM shutdown hook with itself as a callback.
 * start takes the lock if one is set, then starts the modules in insertion order. If any module
 * fails to start, shutdown is called and an FException is thrown. Subclasses plug in through
 * preInitialize, startApplication, stopApplication and doShutdown. main only loads a Spring XML
 * application context from the path given as the first argument.
 */
package de.jallefen.app.server;

import de.jallefen.FException;
import de.jallefen.app.EAppPlatform;
import de.jallefen.app.hook.FShutdownHook;
import de.jallefen.app.hook.IShutdown;
import de.jallefen.app.lock.FApplicationLock;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.util.FFileUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Spring's JMX export can expose the server as an MBean under this object name.
 */
@ManagedResource(objectName = "Jallefen-Core:name=ApplicationServer", description = "Jallefen Application Server")
public class FApplicationServer implements IShutdown, IApplicationModule {

    // constants
	public static String ROOT_DIR = "root";
	/**
	 * These constants are the keys into the directory map, not the paths themselves.
	 */
	public static String ETC_DIR = "etc";
	public static String TMP_DIR = "tmp";

    protected final FLogger mLogger = FLoggerFactory.getLogger(getClass());

    /**
     * Volatile so the double-checked read in getInstance sees the instance that was fully
     * published by another thread.
     */
    private static volatile FApplicationServer sInstance = null;

    private final Map<String, String> mDirectories;
    /**
     * A LinkedHashMap keeps insertion order, which fixes the order in which start and stop visit
     * the modules; every access below synchronizes on it.
     */
    private Map<String, IApplicationModule> mModules = null;
    /**
     * Stays null unless setLock is called; without a lock, start does no single-instance check and
     * getUpTime returns 0.
     */
    private FApplicationLock mLock = null;

    public final static FApplicationServer getInstance() {
        if (sInstance == null) {
            synchronized (FApplicationServer.class) {
                if (sInstance == null) {
                    // The constructor stores itself in sInstance, so later calls return this same
                    // object even though it is not assigned here.
                    return (new FApplicationServer());
                }
            }
        }

        return (sInstance);
    }

    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("class is singleton");
    }

    /**
     * Protected so only subclasses can construct it; each construction replaces the singleton.
     */
    protected FApplicationServer() {
        super();

        // set singleton instance
        sInstance = this;

        // preInitialize is called from this constructor, so a subclass override runs before the
        // subclass constructor body and field initializers.
        mLogger.info("Starting Application server on [{}] cpu's...", Runtime.getRuntime().availableProcessors());

        // fill directories
        mDirectories = new ConcurrentHashMap<String, String>();
        // fill modules
        mModules = new LinkedHashMap<String, IApplicationModule>();

        // perform preinitialization
        if (!preInitialize()) {
            mLogger.error("failed to preinitialize application, exiting ...");
            // Failing preInitialize ends the whole JVM, with exit status 0.
            System.exit(0);
        }

        // add root to directories
        File tRoot = new File(System.getProperty("user.dir"));
        if (tRoot.isDirectory()) {
            // A trailing slash is appended so that paths built by concatenation, like the etc path
            // below, become children of the root.
            String tPath = FFileUtils.convertPath(tRoot + "/");
            mLogger.info("initializing root directory: {}", tPath);
            addPath(ROOT_DIR, tPath);
        }
        // add temp to directories
        File tDir = new File(System.getProperty("java.io.tmpdir"));
        if (tDir.isDirectory()) {
            String tPath = FFileUtils.convertPath(tDir + "/");
            mLogger.info("initializing temp directory: {}", tPath);
            addPath(TMP_DIR, tPath);
        }

        // add etc to directories
        mLogger.info("initializing etc directory: {}", getPath(ROOT_DIR) + "etc");
        // With user.dir "/opt/app", the root becomes "/opt/app/" and etc becomes "/opt/app/etc",
        // which addPath creates if it is missing.
        addPath(ETC_DIR, getPath(ROOT_DIR) + "etc");
        
        FShutdownHook tHook = FShutdownHook.getHook();
        // The server is handed to the hook as a callback, and the hook is then registered with the
        // JVM to run at exit.
        tHook.addCallback(this);
        (Runtime.getRuntime()).addShutdownHook(tHook);
    }

    public boolean preInitialize() {
        return true;
    }

    /**
     * Returns true and registers the path when the directory already exists or a single-level
     * mkdir succeeds. A missing parent makes mkdir fail, so the method returns false and nothing
     * is stored. An existing key is overwritten. The key and path must not be null, because
     * ConcurrentHashMap rejects null keys and values.
     */
    public boolean addPath(String pKey, String pPath) {
        // register path, creating the directory if it doesn't exist
        File tDir = new File(pPath);
        if (tDir.isDirectory()) {
            mDirectories.put(pKey, pPath);
            return true;
        }
        if (tDir.mkdir()) {
            mDirectories.put(pKey, pPath);
            return true;
        }

        return false;
    }

    public String getPath(String pKey) {
        // Returns null for a key that was never registered.
        return mDirectories.get(pKey);
    }

    public Map<String, IApplicationModule> getModules() {
        // Returns the live map itself rather than a copy.
        return mModules;
    }

    public void setModules(Map<String, IApplicationModule> pModules) throws FException {
        synchronized (mModules) {
            // Keys are checked and added one at a time, so a duplicate key in the middle throws
            // after the earlier entries have already been added.
            for (String tModule: pModules.keySet()) {
                if (mModules.containsKey(tModule)) {
                    throw new FException("There already exists a module under the given key [" + tModule + "].");
                }

                mLogger.info("Adding module {} to application ...", tModule);
                mModules.put(tModule, pModules.get(tModule));
            }
        }
    }

    public void addModule(String pKey, IApplicationModule pModule) throws Exception {
        if (pKey == null || pKey.length() == 0) {
            throw new FException("You must specify a key for the module registration.");
        }
        if (pModule == null) {
            throw new FException("The module parameter can't be null.");
        }

        synchronized (mModules) {
            if (mModules.containsKey(pKey)) {
                throw new FException("There already exists a module under the given key [" + pKey + "].");
            }

            mLogger.info("Adding module {} to application ...", pKey);
            mModules.put(pKey, pModule);
        }

        mLogger.debug("added module [{}] with key [{}]", pModule.getClass().getName(), pKey);
    }

    public void removeModule(String pKey) throws Exception {
        if (pKey == null || pKey.length() == 0) {
            throw new FException("You must specify a key for the module.");
        }

        synchronized (mModules) {
            // Removing a key that is not present is a no-op.
            mModules.remove(pKey);
        }

        mLogger.debug("removed module with key [{}]", pKey);
    }

    public IApplicationModule getModule(String pKey) {
        synchronized (mModules) {
            return mModules.get(pKey);
        }
    }

    public EAppPlatform getPlatform() {
        // Windows is checked first, and only Linux needs an exact name. For example, "Mac OS X"
        // contains "mac" and maps to OSX, and "FreeBSD" contains "bsd" and maps to UNIX.
        String tOsName = System.getProperty("os.name").toLowerCase();

        if (tOsName.length() == 0) {
            return EAppPlatform.UNKNOWN;
        }

        if (tOsName.contains("windows")) {
            return EAppPlatform.WINDOWS;
        }
        else if (tOsName.equals("linux")) {
            return EAppPlatform.LINUX;
        }
        else if (tOsName.contains("mac")) {
            return EAppPlatform.OSX;
        }
        else if (tOsName.contains("unix") || tOsName.contains("bsd") || tOsName.contains("solaris")) {
            return EAppPlatform.UNIX;
        }

        return EAppPlatform.UNKNOWN;
    }

    public void start() throws FException {
        mLogger.info("Application server starting ... ");
        // The lock is taken before anything starts; if it cannot be acquired, no module is
        // touched.
        if (mLock != null && !mLock.lockApplication()) {
            throw new FException("Application is already running: lock can't be taken.");
        }
        this.startApplication();

        mLogger.info("Application server ... starting submodules.");
        synchronized (mModules) {
            Set<Map.Entry<String, IApplicationModule>> tEntries = mModules.entrySet();
            for (Map.Entry<String, IApplicationModule> tEntry: tEntries) {
                try {
                    tEntry.getValue().start();
                }
                catch (Exception tException) {
                    mLogger.error("Couldn't start module [{}] due to exception: {}", tEntry.getKey(), tException.getMessage());
                    // shutdown calls stop on every registered module, including those not yet
                    // started, and then releases the lock before the error is rethrown.
                    shutdown();
                    throw new FException("Error starting application", tException);
                }
            }
        }
        mLogger.info("Application server ... submodules started successfully.");
        mLogger.info("Application server is up and running.");
    }

    public void startApplication() throws FException {
    	
    }
    
    public void stop() {
        this.stopApplication();

        mLogger.info("Application server ... stopping submodules.");
        synchronized (mModules) {
            for (Map.Entry<String, IApplicationModule> tEntry: mModules.entrySet()) {
                try {
                    // Each module's exception is only logged, so the remaining modules are still
                    // stopped.
                    tEntry.getValue().stop();
                }
                catch (Exception tException) {
                    mLogger.error("Couldn't stop module [{}] due to exception: {}", tEntry.getKey(), tException.getMessage());
                }
            }
        }
        mLogger.info("Application server ... submodules stopped successfully.");
    }
    
    public void stopApplication() {
    	
    }
    
    public long getUpTime() {
        if (mLock != null) {
            return mLock.getUpTime();
        }

        return 0L;
    }

    /**
     * Order matters: modules stop first, then the doShutdown hook runs, and the lock is released
     * last so another instance cannot start while this one is still stopping.
     */
    public void shutdown() {
        mLogger.info("Application server preparing for shutdown.");

        this.stop();
        this.doShutdown();
        
        mLogger.info("Application server shutdown complete.");

        if (mLock != null) {
            mLock.releaseApplication();
            mLogger.info("Application lock released");
        }
    }

    protected void doShutdown() {

    }

    public static void main(String[] pArgs) throws Exception {
        // default initialization of the application context
        new FileSystemXmlApplicationContext(pArgs[0]);
    }

    public FApplicationLock getLock() {
        return mLock;
    }

    public void setLock(FApplicationLock pLock) {
        mLock = pLock;
    }
}

/*
 * Bootstraps an application and keeps its shared runtime state. main creates one instance, which
 * registers itself in the static App field and in the runtime tree of AppDb. init then sends
 * System.out and System.err to the logger, creates the working directories and parses the command
 * line into the "parameters" node. It also handles the help and debug flags and can swap in a
 * profile named by -conf. Directory paths live as string properties under the "directories" node,
 * read and written through the synchronized getPath and setPath. init must run before runApp,
 * because the timed backups read the user-app path that init stores.
 */
package de.jallefen.app;

import de.jallefen.app.version.FVersion;
import de.jallefen.app.version.IVersion;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.logging.FLoggingOutputStream;
import de.jallefen.object.tree.FNode;
import de.jallefen.util.FFileUtils;

import java.io.File;
import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;

public class FApp {

 // ############################################################################
 // ####                              Logger                                ####
 // ############################################################################
   
   private final FLogger mLogger             = FLoggerFactory.getLogger(getClass());

   
 // ############################################################################
 // ####                              Constants                             ####
 // ############################################################################
   
   public static final String PATH_ROOT     = "root";
   /**
    * Each of these names serves twice in initDirectories: as the subdirectory created under the
    * root and as the key its path is stored under, so changing one renames both the folder on disk
    * and its lookup key.
    */
   public static final String PATH_BIN      = "bin";
   public static final String PATH_LIB      = "lib";
   public static final String PATH_ETC      = "etc";
   public static final String PATH_LOG      = "log";
   public static final String PATH_DATA     = "data";
   public static final String PATH_TEMP     = "tmp";
   public static final String PATH_PLUG     = "plugins";
   public static final String PATH_PROF     = "prof";
   /**
    * These two are lookup keys only; the folder stored under user_app is named ".jallefen-app" on
    * disk.
    */
   public static final String PATH_USER_HOME      = "user_home";
   public static final String PATH_USER_APP       = "user_app";
   /**
    * Property and node names in the runtime tree: "runtime" holds the FApp instance, "parameters"
    * the parsed command line and "directories" the resolved paths.
    */
   public static final String APP_RUNTIME         = "runtime";
   public static final String APP_PARAMETERS      = "parameters";
   public static final String APP_DIRECTORIES     = "directories";

   
 // ############################################################################
 // ####                             Variables                              ####
 // ############################################################################

   public static final FAppDb AppDb                = new FAppDb();
   
   /**
    * Set by the constructor; FAppDb reaches the application only through this field, and a later
    * FApp instance replaces it.
    */
   public static FApp App;
   
   /**
    * Indicates if the app is running in debug mode.
    */
   private boolean mDebug;

   
   /**
    * Contains of any parameter sent to the application
    */
   private String[] mArgs;

     
   /**
    * The holder of the version information.
    */
   private IVersion mVersion                 = new FVersion();
   

 // ############################################################################
 // ####                              Methods                               ####
 // ############################################################################

   /**
    * Default Constructor
    */
   public FApp() {
      // Registering first lets FAppDb.getAbsolutePath and the backup methods find this instance
      // through FApp.App.
      App = this;
      AppDb.getRuntime().putProperty(FApp.APP_RUNTIME, this);
      mDebug = false;
   }

   
   /**
    * 
    * @param pArg
    */
   public void init(final String[] pArg) {
      mArgs = pArg;

      // initialize standardstream to logger
      System.setOut(new PrintStream(new FLoggingOutputStream(mLogger, Level.DEBUG), true));
      // Both streams flush automatically, so each println reaches the logger at once; standard
      // output is logged at DEBUG and standard error at ERROR.
      System.setErr(new PrintStream(new FLoggingOutputStream(mLogger, Level.ERROR), true));
      
      // quit calls System.exit(0), so a failure here ends the process before any later step runs.
      if (!initDirectories()) {
         mLogger.error("initialization of directories failed.");
         mLogger.error("application terminated.");
         quit();
      }
      
      // Must follow initDirectories, because createUserDirectories reads the user_home path stored
      // there.
      if (!initUserDirectories()) {
         mLogger.error("initialization of directories failed.");
         mLogger.error("application terminated.");
         quit();
      }
      
      // Arguments are parsed only after the directories exist, so even -h creates the folders
      // first.
      readCommandLineParameters(mArgs);
      
      FNode tParams = AppDb.getRuntime().node(FApp.APP_PARAMETERS);
      
      if (tParams.containsPropertyName("-h") || tParams.containsPropertyName("-help")) {
         showCmdHelp();
         quit();
      }
      
      // Debug mode dumps the runtime, profile and settings trees to the debug log.
      if (tParams.containsPropertyName("-d") || tParams.containsPropertyName("-debug")) {
         mDebug = true;
         AppDb.dump();
      }
      
      // The boolean result is not used; the outcome of loading a profile shows only in the log.
      initConfig();
   }
   
   /**
    * Method can be used to create user related directories.
    * 
    * @throws Exception
    */
   protected void createUserDirectories() throws Exception {
      
      // Creates or reuses "<home>/.jallefen-app" and stores it as user_app, where the backup and
      // restore methods of FAppDb put their files; an exception here makes init quit.
      initDir(getPath(FApp.PATH_USER_HOME), ".jallefen-app", FApp.PATH_USER_APP);
   }
   
   /**
    * Method to initialize directories when available.
    * @return {@code true} on success.
    */
   protected boolean initDirectories() {
      File tDir = null;
      // The user's home must be an existing directory, or startup stops.
      if (!(tDir = new File(System.getProperty("user.home"))).isDirectory()) {
         return false;
      }
      
      // The root is the working directory unless a subclass overrides getRootDirName; null aborts
      // startup.
      String tRoot = getRootDirName();
      if (tRoot == null) {
         return false;
      }
      // Paths are stored with a trailing "/", so callers append file names directly, as in
      // getPath(PATH_USER_HOME) + "backup.cfg".
      tRoot = FFileUtils.convertPath(tRoot + "/");
      
      setPath(FApp.PATH_USER_HOME, FFileUtils.convertPath(tDir + "/"));
      setPath(FApp.PATH_ROOT, tRoot);
      // The first directory that cannot be created aborts the rest; folders and paths set before
      // it are kept.
      try {
         initDir(tRoot, PATH_TEMP, FApp.PATH_TEMP);
         initDir(tRoot, PATH_BIN, FApp.PATH_BIN);
         initDir(tRoot, PATH_PROF, FApp.PATH_PROF);
         initDir(tRoot, PATH_LIB, FApp.PATH_LIB);
         initDir(tRoot, PATH_DATA, FApp.PATH_DATA);
         initDir(tRoot, PATH_ETC, FApp.PATH_ETC);
         initDir(tRoot, PATH_LOG, FApp.PATH_LOG);
         initDir(tRoot, PATH_PLUG, FApp.PATH_PLUG);
      } catch (final Exception pEx) {
         return false;
      }
      return true;
   }

   /**
    * Method initializes user related directories.
    * 
    * @return
    */
   protected boolean initUserDirectories() {
      try {
         createUserDirectories();
      } catch (final Exception pEx) {
         return false;
      }
      return true;
   }
   
   /**
    * Method to initialize public directories in application.
    * 
    * @param pRootDir
    * @param pSubDir
    * @param pKey
    * @throws Exception
    */
   protected void initDir(final String pRootDir, final String pSubDir, final String pKey) throws Exception {
      File tDir = null;
      // An existing directory is reused. mkdir creates only the last level, so pRootDir itself
      // must already exist.
      if (!(tDir = new File(pRootDir, pSubDir)).isDirectory()) {
         if (!(tDir = new File(pRootDir + "/" + pSubDir + "/")).mkdir()) {
            throw new Exception("Could not create directory " + pRootDir + "/" + pSubDir + "/");
         }
      }
      setPath(pKey, FFileUtils.convertPath(tDir + "/"));
   }
   
   /**
    * Method initializes the configuration.
    */
   protected boolean initConfig() {
      boolean tResult = false;
      
      // setting up an appropriate configuration
      FNode tNode = AppDb.getRuntime().node(FApp.APP_PARAMETERS);
      // The value is the words after the flag joined by spaces; "-conf" given alone yields the
      // string "true", which is then tried as a file path.
      Object tConfigProperty = tNode.getProperty("-conf");
      if (tConfigProperty != null) {
         String tPath = tConfigProperty.toString();
         // If loading fails, the current profile stays in place.
         FAppProfile tProfile = FAppProfile.createFromFile(new File(tPath));
         if (tProfile != null) {
            mLogger.info("loading alternative application config {}", tPath);
            AppDb.setProfile(tProfile);
         } else {
            mLogger.error("loading alternative application config {} failed.", tPath);
         }
      }
      return tResult;
   }
   
   /**
    * Method overwritten to make use of.
    */
   protected void startApp() {}
   
   /**
    * Method to run the application.
    */
   protected void runApp() {
      // new Timer() runs on a non-daemon thread, so the process keeps running after main returns;
      // the first backup fires after 15 s, then every 15 s.
      Timer tSaver = new Timer();
      tSaver.schedule(new TimerTask() {
         @Override
         public void run() {
            autoBackup();
         }
      }, 15000, 15000);
   }
   
   /**
    * 
    * @return
    */
   protected String getRootDirName() {
      File tDir = new File(System.getProperty("user.dir"));
      // user.dir is the directory the JVM was started from.
      return tDir.isDirectory() ? tDir.toString() : null;
   }

   
   /**
    * @return
    */
   public FLogger getLogger() {
      return mLogger;
   }
   
   
   /**
    * @param pPathReference
    * @return
    */
   public synchronized boolean hasPath(final String pPathReference) {
      // A path counts as set only when its stored string is non-empty.
      return AppDb.getRuntime().node(FApp.APP_DIRECTORIES).property(pPathReference).length() > 0;
   }
   
   /**
    * @param pPathReference
    * @return
    */
   public synchronized String getPath(final String pPathReference) {
      return AppDb.getRuntime().node(FApp.APP_DIRECTORIES).property(pPathReference);
   }
   
   /**
    * @param pPathReference
    * @param pPath
    */
   public synchronized void setPath(final String pPathReference, final String pPath) {
      AppDb.getRuntime().node(FApp.APP_DIRECTORIES).putProperty(pPathReference, pPath);
   }
   
   /**
    * @return the platform
    */
   public static final EAppPlatform getPlatform() {
      // Checks run in order: "windows" matches any name containing it, while "linux" and "mac os
      // x" must match exactly; for example "Windows 10" gives WINDOWS and "FreeBSD" gives UNIX.
      final String tOsName = System.getProperty("os.name").toLowerCase();
      if (tOsName.length() == 0) {
         return EAppPlatform.UNKNOWN;
      }
      if (tOsName.contains("windows")) {
         return EAppPlatform.WINDOWS;
      }
      if (tOsName.equals("linux")) {
         return EAppPlatform.LINUX;
      }
      if (tOsName.equals("mac os x")) {
         return EAppPlatform.OSX;
      }
      if (tOsName.contains("unix") || tOsName.contains("bsd") || tOsName.contains("solaris")) {
         return EAppPlatform.UNIX;
      }
      return EAppPlatform.UNKNOWN;
   }
   
   /**
    * Method to terminate the application.
    */
   public void quit() {
      // Exits with status 0 in every case, including the error paths in init.
      System.exit(0);
   }
   
   
   /**
    * Method outputs a helpscreen for all available command line parameters.
    */
   protected void showCmdHelp() {
      mLogger.info("this shows the available command line parameters.");
      mLogger.info("-h or -help      : show this help screen");
      mLogger.info("-d or -debug     : switch debug mode on");
      mLogger.info("-conf [path]     : load configfile from given path");
   }
   
   
   /**
    * Method to read command line parameters.
    * 
    * @param pArg
    */
   private final void readCommandLineParameters(final String[] pArg) {
      // Example: "-conf my file.xml -d" stores -conf = "my file.xml" and -d = "true". Each word is
      // appended to tParam and the trimmed value is rewritten, and every flag resets it. Words
      // before any flag go under the key "", and a repeated flag keeps only its last value.
      String tKey = "";
      String tParam = "";

      FNode tParameters = AppDb.getRuntime().node(FApp.APP_PARAMETERS);
      
      for (String tElement : pArg) {
         if (tElement.startsWith("-")) {
            tKey = tElement;
            tParam = "";
         }
         else {
            tParam += tElement + " ";
         }
         tParameters.putProperty(tKey, tParam.equals("") ? "true" : tParam.trim());
      }
   }
   
   /**
    * Runs on the timer thread, not on the thread that called main.
    */
   protected void autoBackup() {
      mLogger.debug("performing automatic backup ...");
      if (!AppDb.backup()) {
         mLogger.error("Couldn't autosave backup to {}", getPath(PATH_USER_HOME) + "backup.cfg");
      }
   }
   
   

   /**
    * @param args
    */
   public static void main(final String[] args) {
      // Exceptions from startup are printed to System.err, which after init goes to the logger at
      // ERROR level.
      try {
         FApp tApp = new FApp();
         tApp.init(args);
         tApp.startApp();
         tApp.runApp();
      } catch (final Exception tEx) {
         System.err.println("Unknown fatal error while command execution.");
         tEx.printStackTrace();
      }
   }



   /**
    * @return the debug
    */
   public final synchronized boolean isDebug() {
      return mDebug;
   }

   /**
    * @param pDebug the debug to set
    */
   public final synchronized void setDebug(final boolean pDebug) {
      mDebug = pDebug;
   }


   /**
    * @return the version
    */
   public final IVersion getVersion() {
      return mVersion;
   }


   /**
    * @param pVersion the version to set
    */
   public final void setVersion(final IVersion pVersion) {
      mVersion = pVersion;
   }

}

package de.jallefen.app;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.util.FFileUtils;

public class FAppDb {
   
   private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

   
   
   public static final int CATEGORY_RUNTIME = 1;
   
   public static final int CATEGORY_PROFILE = 2;
   
   public static final int CATEGORY_SETTINGS = 4;
   
   
 // ############################################################################
 // ####                            Variables                               ####
 // ############################################################################
   private FAppProfile mProfile;
   
   private FAppSettings mSettings;
   
   private final FAppRuntime mRuntime;

   
 // ############################################################################
 // ####                             Methods                                ####
 // ############################################################################
   
   /**
    * Constructor
    */
   public FAppDb() {
      mProfile = new FAppProfile();
      mSettings = new FAppSettings();
      mRuntime = new FAppRuntime();
   }
   
   /**
    * Method returns the absolute path using the given path reference and the file.
    * 
    * @param pPath
    * @param pFile
    * @return
    */
   public static String getAbsolutePath(final String pPath, final String pFile) {
      return (FApp.App.hasPath(pPath) ? FApp.App.getPath(pPath) : pPath) + pFile;
   }
   
   /* ########################################################################## */
   /* ####                               Logging                            #### */
   /* ########################################################################## */
   
   /**
    * This method dumps the content of the database to the debug log. To be used with caution.
    */
   public void dump() {
      dump(CATEGORY_RUNTIME | CATEGORY_PROFILE | CATEGORY_SETTINGS);
   }
   
   /**
    * This method dumps the content of the given categories to the debug log. To be used with caution.
    */
   public void dump(final int pCategory) {
      if ((pCategory & CATEGORY_RUNTIME) == CATEGORY_RUNTIME) {
         mLogger.debug(mRuntime.toXML());
      }
      if ((pCategory & CATEGORY_PROFILE) == CATEGORY_PROFILE) {
         mLogger.debug(mProfile.toXML());
      }
      if ((pCategory & CATEGORY_SETTINGS) == CATEGORY_SETTINGS) {
         mLogger.debug(mSettings.toXML());
      }
   }
   
   
   /* ########################################################################## */
   /* ####                              IO operations                       #### */
   /* ########################################################################## */
   
   
   /**
    * Method saves the database to default file.
    * 
    * @return
    */
   public boolean save() {
      return save(CATEGORY_PROFILE | CATEGORY_SETTINGS);
   }
   
   /**
    * Method saves the given categories to their configured files.
    * 
    * @param pCategory
    * @return
    */
   public boolean save(final int pCategory) {
      boolean tResult = true;
      if ((pCategory & CATEGORY_PROFILE) == CATEGORY_PROFILE) {
         tResult &= mProfile.save(); 
      }
      if ((pCategory & CATEGORY_SETTINGS) == CATEGORY_SETTINGS) {
         tResult &= mSettings.save(); 
      }
      return tResult;
   }
   
   /**
    * Method loads profile from given path and settings from their configured path.
    * 
    * @param pPath
    * @return
    */
   public boolean load(final String pPath) {
      return load(CATEGORY_PROFILE | CATEGORY_SETTINGS, pPath);
   }
   
   /**
    * Method loads profile from given path and settings from their configured path.
    * 
    * @param pPath
    * @return
    */
   public boolean load(final int pCategory, final String pPath) {
      boolean tResult = true;
      
      if ((pCategory & CATEGORY_PROFILE) == CATEGORY_PROFILE) {
         tResult &= mProfile.load(pPath + "profile.xml", true);
      }
      if ((pCategory & CATEGORY_SETTINGS) == CATEGORY_SETTINGS) {
         tResult &= mSettings.load(FAppDb.getAbsolutePath(mSettings.getPath(), mSettings.getFile()), true);
      }
      return tResult;
   }
   
   /**
    * Method loads profile and settings simultanously from given path or secondary path if given path is not available.
    * 
    * @param pPath
    * @param pAlternativePath
    * @return
    */
   public boolean load(final int pCategory, final String pPath, final String pAlternativePath) {
      boolean tResult = true;
      
      if ((pCategory & CATEGORY_PROFILE) == CATEGORY_PROFILE) {
         tResult &= mProfile.load(pPath + "profile.xml", pAlternativePath + "profile.xml", true);
      }
      if ((pCategory & CATEGORY_SETTINGS) == CATEGORY_SETTINGS) {
         tResult &= mSettings.load(pPath + mSettings.getFile(), pAlternativePath + mSettings.getFile(), true);
      }
      return tResult;
   }
   
   
   /**
    * Method to backup the current database.
    * 
    * @return
    */
   public boolean backup() {
      return backup(FAppDb.CATEGORY_PROFILE | FAppDb.CATEGORY_SETTINGS);
   }

   /**
    * Method to backup the current database.
    * 
    * @return
    */
   public boolean backup(final int pCategory) {
      final String tPath = FApp.App.getPath(FApp.PATH_USER_APP);
      boolean tResult = true;

      if ((pCategory & CATEGORY_PROFILE) == CATEGORY_PROFILE) {
         tResult &= mProfile.save(tPath + "profile.sav");
      }
      if ((pCategory & CATEGORY_SETTINGS) == CATEGORY_SETTINGS) {
         tResult &= mSettings.save(tPath + "settings.sav");
      }
      return tResult;
   }
   
   /**
    * Method restores a backup.
    * 
    * @return
    */
   public boolean restore() {
      return restore(FAppDb.CATEGORY_PROFILE | FAppDb.CATEGORY_SETTINGS);
   }

   /**
    * Method restores a backup.
    * 
    * @return
    */
   public boolean restore(final int pCategory) {
      final String tPath = FApp.App.getPath(FApp.PATH_USER_APP);
      boolean tResult = true;
      if ((pCategory & CATEGORY_PROFILE) == CATEGORY_PROFILE) {
         tResult &= mProfile.load(tPath + "profile.sav", true);
      }
      if ((pCategory & CATEGORY_SETTINGS) == CATEGORY_SETTINGS) {
         tResult &= mSettings.load(tPath + "settings.sav", true);
      }
      return tResult;
   }
   
   /**
    * Method deletes existing backups.
    * 
    * @return
    */
   public boolean removeBackup() {
      return removeBackup(FAppDb.CATEGORY_PROFILE | FAppDb.CATEGORY_SETTINGS);
   }
   
   /**
    * Method deletes existing backups.
    * 
    * @param pCategory
    * @return
    */
   public boolean removeBackup(final int pCategory) {
      final String tPath = FApp.App.getPath(FApp.PATH_USER_APP);
      boolean tResult = true;
      if ((pCategory & CATEGORY_PROFILE) == CATEGORY_PROFILE) {
         tResult &= FFileUtils.deleteFile(tPath + "profile.sav");
      }
      if ((pCategory & CATEGORY_SETTINGS) == CATEGORY_SETTINGS) {
         tResult &= FFileUtils.deleteFile(tPath + "settings.sav");
      }
      return tResult;
   }
   
   /**
    * Method to check for existing backups.
    * 
    * @param pCategory
    * @return
    */
   public boolean hasBackup(final int pCategory) {
      final String tPath = FApp.App.getPath(FApp.PATH_USER_APP);
      boolean tResult = true;
      if ((pCategory & CATEGORY_PROFILE) == CATEGORY_PROFILE) {
         tResult &= FFileUtils.fileExist(tPath + "profile.sav");
      }
      if ((pCategory & CATEGORY_SETTINGS) == CATEGORY_SETTINGS) {
         tResult &= FFileUtils.fileExist(tPath + "settings.sav");
      }
      return tResult;
   }
   
   /* ########################################################################## */
   /* ####                               Getters                            #### */
   /* ########################################################################## */

   /**
    * @return the profile
    */
   public final synchronized FAppProfile getProfile() {
      return mProfile;
   }

   /**
    * @param pProfile the profile to set
    */
   public final synchronized void setProfile(final FAppProfile pProfile) {
      mProfile = pProfile;
   }

   /**
    * @return the settings
    */
   public final synchronized FAppSettings getSettings() {
      return mSettings;
   }

   /**
    * @param pSettings the settings to set
    */
   public final synchronized void setSettings(final FAppSettings pSettings) {
      mSettings = pSettings;
   }

   /**
    * @return the runtime
    */
   public final synchronized FAppRuntime getRuntime() {
      return mRuntime;
   }
   
}

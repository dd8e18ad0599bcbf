package de.jallefen.app.version;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class FVersion extends FAbstractVersion
{
   /*
    * ---------------------------------------------------------------
    * -------------------------= defines =-------------------------
    */

   private final static String VERSIONFILE = "version.properties";

   /*
    * ---------------------------------------------------------------
    * ---------------------= member variables =---------------------
    */

   private String              mPath        = null;
   private String              mInternalName   = "";
   private String              mDisplayName    = "";
   private String              mReleaseState   = "";
   private String              mCompany        = "Acme Telemetry AG";
   private String              mCopyright      = "Copyright 2008";
   private String              mIcon           = "";

   /*
    * ---------------------------------------------------------------
    * --------------------= constructor =---------------------------
    */

   public FVersion()
   {
      Properties tProperties = new Properties();
      // The file is resolved against "user.dir", so which file is found depends on the directory
      // the JVM was started from.
      File tVersionFile = new File(System.getProperty("user.dir"), VERSIONFILE);

      // Without the file, construction ends here: every field keeps its initial value and mPath
      // stays null.
      if (!tVersionFile.exists())
         return;

      // The path is recorded before loading, so it stays set even if the read below fails.
      mPath = tVersionFile.getPath();

      // try-with-resources closes the stream whether or not load throws.
      try (FileInputStream tInput = new FileInputStream(tVersionFile))
      {
         tProperties.load(tInput);
      }
      catch (Exception e)
      {
         // A read or parse failure is only logged, not rethrown, so the object is still usable
         // with its initial values.
         mLogger.error("error loading version properties", e);
         return;
      }

      // The version parts are passed with no fallback, so a missing key hands null to the setter.
      // The text fields below pass their current value as the default instead.
      setAppVersionMajor(tProperties.getProperty("application.version.major"));
      setAppVersionMinor(tProperties.getProperty("application.version.minor"));
      setAppVersionMicro(tProperties.getProperty("application.version.micro"));
      setAppVersionBuild(tProperties.getProperty("application.version.build"));
      setInternalName(tProperties.getProperty("application.version.name_internal", getInternalName()));
      setDisplayName(tProperties.getProperty("application.version.name_display", getDisplayName()));
      setReleaseState(tProperties.getProperty("application.version.state", getReleaseState()));
      setCopyright(tProperties.getProperty("application.version.copyright", getCopyright()));
      setCompany(tProperties.getProperty("application.version.company", getCompany()));
      setIcon(tProperties.getProperty("application.version.icon", getIcon()));
   }

   /*
    * ---------------------------------------------------------------
    * ---------------------= methods =-----------------------------
    */

   @Override
   public String getVersion()
   {
      return getAppVersion();
   }

   public String getCompleteVersion()
   {
      StringBuilder tVersion = new StringBuilder();
      tVersion.append(getVersion());
      tVersion.append(" ");
      tVersion.append(getReleaseState());
      return tVersion.toString();
   }

   public String getName()
   {
      return mDisplayName;
   }

   public String getCompleteName()
   {
      StringBuilder tName = new StringBuilder();
      tName.append(getDisplayName());
      tName.append(" - ");
      tName.append(getVersion());
      return tName.toString();
   }

   public String getAppVersion()
   {
      StringBuilder tVersion = new StringBuilder();
      tVersion.append(getAppVersionMajor());
      tVersion.append(".");
      tVersion.append(getAppVersionMinor());
      tVersion.append(".");
      tVersion.append(getAppVersionMicro());
      tVersion.append(".");
      tVersion.append(getAppVersionBuild());
      return tVersion.toString();
   }

   /*
    * ---------------------------------------------------------------
    * ------------------= getter / setter =------------------------
    */

   protected String getPath()
   {
      return mPath;
   }

   public final synchronized String getInternalName()
   {
      return mInternalName;
   }

   public final synchronized void setInternalName(String pInternalName)
   {
      mInternalName = pInternalName;
   }

   public final synchronized String getDisplayName()
   {
      return mDisplayName;
   }

   public final synchronized void setDisplayName(String pDisplayName)
   {
      mDisplayName = pDisplayName;
   }

   public final synchronized String getReleaseState()
   {
      return mReleaseState;
   }

   public final synchronized void setReleaseState(String pReleaseState)
   {
      mReleaseState = pReleaseState;
   }

   public final synchronized String getCompany()
   {
      return mCompany;
   }

   public final synchronized void setCompany(String pCompany)
   {
      mCompany = pCompany;
   }

   public final synchronized String getCopyright()
   {
      return mCopyright;
   }

   public final synchronized void setCopyright(String pCopyright)
   {
      mCopyright = pCopyright;
   }

   public final synchronized String getIcon()
   {
      return mIcon;
   }

   public final synchronized void setIcon(String pIcon)
   {
      mIcon = pIcon;
   }

   /**
    * Replaces the path taken from the constructor's file lookup, and getPath then returns the new
    * value.
    */
   public final synchronized void setPath(String pPath)
   {
      mPath = pPath;
   }
}

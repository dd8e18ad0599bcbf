/*
 * Holds an application version as five separate string parts, major, minor, micro, build and
 * state, which default to "1", "0", "0", "0" and empty. It also keeps a logger created for the
 * runtime subclass. Subclasses supply getPath and getVersion, and so decide how the parts combine
 * into one version string. The accessors are final, so subclasses reach the stored parts only
 * through them.
 */
package de.jallefen.app.version;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

public abstract class FAbstractVersion implements IVersion
{
   /*
    * ---------------------------------------------------------------
    * --------------------= member variables =---------------------
    */

   protected FLogger mLogger = FLoggerFactory.getLogger(getClass());

   // application version
   private String    mAppVersionMajor = "1";
   private String    mAppVersionMinor = "0";
   private String    mAppVersionMicro = "0";
   private String    mAppVersionBuild = "0";
   /**
    * The state part defaults to an empty string rather than null, so concatenating all parts adds
    * nothing instead of the text "null".
    */
   private String    mAppVersionState = "";

   /*
    * ---------------------------------------------------------------
    * ---------------------= methods =-----------------------------
    */

   protected abstract String getPath();

   /**
    * Redeclared abstract here, so each subclass must build its own combined version text from the
    * parts.
    */
   public abstract String getVersion();

   public final String getAppVersionMajor()
   {
      return mAppVersionMajor;
   }

   /**
    * The setters here and below store the given value as is, with no check for null or numeric
    * form.
    */
   public final void setAppVersionMajor(String pAppVersionMajor)
   {
      mAppVersionMajor = pAppVersionMajor;
   }

   public final String getAppVersionMinor()
   {
      return mAppVersionMinor;
   }

   public final void setAppVersionMinor(String pAppVersionMinor)
   {
      mAppVersionMinor = pAppVersionMinor;
   }

   public final String getAppVersionMicro()
   {
      return mAppVersionMicro;
   }

   public final void setAppVersionMicro(String pAppVersionMicro)
   {
      mAppVersionMicro = pAppVersionMicro;
   }

   public final String getAppVersionBuild()
   {
      return mAppVersionBuild;
   }

   public final void setAppVersionBuild(String pAppVersionBuild)
   {
      mAppVersionBuild = pAppVersionBuild;
   }

   public final String getAppVersionState()
   {
      return mAppVersionState;
   }

   public final void setAppVersionState(String pAppVersionState)
   {
      mAppVersionState = pAppVersionState;
   }
}

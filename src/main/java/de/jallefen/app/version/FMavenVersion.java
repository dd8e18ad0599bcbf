/*
 * Reads an artifact's version from the pom.properties resource that Maven packs under
 * META-INF/maven/<group>/<artifact>. The constructor does all the reading once and stores the
 * version number and a build timestamp; the getters only return stored values. Any failure, such
 * as a missing resource or a file with too few lines, is swallowed and leaves the version and
 * timestamp empty. getName prefers an explicitly set name and falls back to the artifact id, and
 * getCompleteName joins them as in "core - 2.1.0".
 */
package de.jallefen.app.version;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class FMavenVersion implements IVersion
{

   /*
    * ---------------------------------------------------------------
    * -------------------------= defines =-------------------------
    */

   private static final String PATH_PREFIX  = "/META-INF/maven/";
   private static final String PATH_POSTFIX = "/pom.properties";

   /*
    * ---------------------------------------------------------------
    * ---------------------= member variables =---------------------
    */

   private String              mName;
   private String              mArtifact;
   private String              mVersionTimestamp = "";
   private String              mVersionNumber    = "";
   private String              mCompany          = "Acme Telemetry AG";

   /*
    * ---------------------------------------------------------------
    * --------------------= constructor =---------------------------
    */

   public FMavenVersion(String pArtifact)
   {
      // Uses the fixed group id de.jallefen, so only artifacts of that group are found this way.
      this("de.jallefen", pArtifact);
   }

   public FMavenVersion(String pGroupId, String pArtifact)
   {
      // For example, group de.jallefen and artifact core give
      // /META-INF/maven/de.jallefen/core/pom.properties; the leading slash makes the lookup start
      // at the classpath root.
      String sPomProperties = PATH_PREFIX + pGroupId + "/" + pArtifact + PATH_POSTFIX;
      try
      {
         // The artifact is stored before reading, so getName still has a value when the read
         // fails.
         mArtifact = pArtifact;
         // A missing resource returns null, and wrapping it in the reader then throws, which lands
         // in the catch below.
         InputStream tResourceStream = getResourceAsStream(sPomProperties);
         LineNumberReader lReader = new LineNumberReader(new InputStreamReader(tResourceStream));
         // Skips the first comment line; the second line, minus its leading '#' comment marker, is
         // kept as the timestamp.
         lReader.readLine();
         mVersionTimestamp = lReader.readLine().substring(1);
         String tLine;
         while ((null != (tLine = lReader.readLine())))
         {
            // Splits on '=' together with surrounding spaces or tabs, so "version = 2.1.0" gives
            // ["version", "2.1.0"]; a bare "version=" gives one element, the index below throws,
            // and the version stays empty.
            String[] tSplit = tLine.split("[ \t]*=[ \t]*");
            if ("version".equals(tSplit[0]))
            {
               mVersionNumber = tSplit[1];
               // Only the first version key counts; later lines are not read.
               break;
            }
         }
         lReader.close();
         tResourceStream.close();
      }
      catch (Exception e)
      {
         // ignore and live with the empty versions
      }
   }

   /*
    * ---------------------------------------------------------------
    * ---------------------= methods =-----------------------------
    */

   @Override
   public String getCompany()
   {
      // Returns a fixed value from field initialization; nothing in this class changes it.
      return mCompany;
   }

   @Override
   public String getCompleteVersion()
   {
      // Same value as getVersion; the timestamp is not included.
      return mVersionNumber;
   }

   @Override
   public String getCompleteName()
   {
      StringBuilder tName = new StringBuilder();
      tName.append(getName());
      tName.append(" - ");
      tName.append(getVersion());
      return tName.toString();
   }

   /**
    * wrapper for variables and methods which may be overwritten for testing
    */

   protected InputStream getResourceAsStream(String pPropertiesPath)
   {
      // Resolves through the runtime class, so a test subclass can override this method to feed
      // its own stream.
      return getClass().getResourceAsStream(pPropertiesPath);
   }

   /*
    * ---------------------------------------------------------------
    * ------------------= getter / setter =------------------------
    */

   public String getArtifact()
   {
      return mArtifact;
   }

   @Override
   public String getVersion()
   {
      return mVersionNumber;
   }

   public String getVersionTimestamp()
   {
      return mVersionTimestamp;
   }

   @Override
   public final String getName()
   {
      // A null or empty explicit name falls back to the artifact id.
      if (null != mName && !mName.isEmpty())
         return mName;
      return mArtifact;
   }

   public final void setName(String pName)
   {
      mName = pName;
   }
}

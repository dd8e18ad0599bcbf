/*
 * Collects IVersion objects in a map keyed by each one's name, so a second version with the same
 * name replaces the first. toString renders every entry on its own line as "name: version".
 */
package de.jallefen.app.version.holder;

import de.jallefen.app.version.IVersion;

import java.util.HashMap;
import java.util.Map;

public class FVersionHolder
{

   /*
    * ---------------------------------------------------------------
    * ---------------------= member variables =---------------------
    */

   private Map<String, IVersion> mVersions = new HashMap<String, IVersion>();

   /*
    * ---------------------------------------------------------------
    * ---------------------------= methods =-------------------------
    */

   public final Map<String, IVersion> getVersions()
   {
      // Returns the live map, so caller changes alter the holder directly.
      return mVersions;
   }

   public final void setVersion(IVersion pVersion)
   {
      // Null is ignored; the key is the name at insert time, and a later setName on the object
      // does not re-key it.
      if (null != pVersion)
         mVersions.put(pVersion.getName(), pVersion);
   }

   @Override
   public String toString()
   {
      StringBuilder tBuilder = new StringBuilder();
      // HashMap iteration order, so the lines come in no fixed order.
      for (IVersion tVersion : mVersions.values())
      {
         tBuilder.append(tVersion.getName());
         tBuilder.append(": ");
         tBuilder.append(tVersion.getVersion());
         tBuilder.append("\n");
      }
      return tBuilder.toString();
   }
}

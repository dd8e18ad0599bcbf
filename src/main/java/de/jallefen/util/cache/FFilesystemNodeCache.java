/*
 * Remembers, for each path string, whether a file or folder existed when it was first asked about,
 * in one shared instance. getInstance creates that instance lazily with double-checked locking,
 * and doesExist answers from the map or checks the filesystem once and stores the answer, so later
 * creation or deletion of that path is not seen.
 */
package de.jallefen.util.cache;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FFilesystemNodeCache
{
   private FLogger mLogger;

   private volatile static FFilesystemNodeCache sInstance = null;
   private Map<String, Boolean> mEntries;

   private FFilesystemNodeCache()
   {
      mLogger = FLoggerFactory.getLogger(this.getClass());

      mEntries = new HashMap<String, Boolean>();

      // The constructor publishes itself here, so the `new` in getInstance needs no assignment of
      // its own.
      sInstance = this;
   }

   public final static FFilesystemNodeCache getInstance()
   {
      if (sInstance == null)
      {
         synchronized(FFilesystemNodeCache.class)
         {
            if (sInstance != null)
            {
               return sInstance;
            }
            return new FFilesystemNodeCache();
         }
      }

      return sInstance;
   }

   public synchronized boolean doesExist(String pFilename)
   {
      if (mEntries.containsKey(pFilename))
      {
         return mEntries.get(pFilename);
      }

      File tFile = new File(pFilename);
      boolean tExists = tFile.exists();
      // Both outcomes are stored, so a missing path is also checked only once.
      mEntries.put(pFilename, tExists);
      mLogger.debug("Adding file/folder to filesystem node cache: " + pFilename);

      return tExists;
   }

}

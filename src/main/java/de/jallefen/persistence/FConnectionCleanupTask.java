/*
 * Periodic timer job that closes pooled connections left idle longer than their data source's
 * timeout. It walks the manager's idle map by data source name, turns each source's timeout into
 * milliseconds, and disconnects and removes every expired entry, all while holding the map's
 * monitor.
 */
package de.jallefen.persistence;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class FConnectionCleanupTask extends TimerTask
   {

   /*
    * data
    * 
    */
   private final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());

   /*
    * methods
    * 
    */
   @Override
   public void run()
      {

      FPersistenceManager tPersistenceManager = FPersistenceManager.getInstance();
      Iterator<String> tIterator;
      Iterator<FPersistenceManager.FPersistenceConnection> tConnectionIterator;
      List<FPersistenceManager.FPersistenceConnection> tIdleList;
      FDataSource tDataSource;
      String tDataSourceName;
      long tTimeOut;
      long tCurrent;
      FConnection tConnection;
      Map<String, List<FPersistenceManager.FPersistenceConnection>> tIdleConnections = tPersistenceManager
            .getIdleConnections();
      // Locking the shared map keeps other code that synchronizes on the same map from changing it
      // during the sweep.
      synchronized (tIdleConnections)
         {
         tIterator = tIdleConnections.keySet().iterator();
         while (tIterator.hasNext())
            {
            tDataSourceName = tIterator.next();
            tDataSource = tPersistenceManager.getDataSourceByName(tDataSourceName);
            tIdleList = tIdleConnections.get(tDataSourceName);

            // Names without a matching data source or idle list are skipped, leaving their entries
            // untouched.
            if (tDataSource == null)
               continue;
            if (tIdleList == null)
               continue;

            // getTimeOut is treated as seconds, so a value of 30 gives 30000 ms.
            tTimeOut = 1000L * tDataSource.getTimeOut();

            tCurrent = System.currentTimeMillis();
            tConnectionIterator = tIdleList.iterator();
            while (tConnectionIterator.hasNext())
               {
               FPersistenceManager.FPersistenceConnection tConnectionPoolEntry = tConnectionIterator
                     .next();
               // An entry inserted at time 1000 with a 30000 ms timeout expires once the time read
               // above exceeds 31000.
               if ((tTimeOut + tConnectionPoolEntry.getTimeInserted()) < tCurrent)
                  {
                  tConnection = tConnectionPoolEntry.getConnection();
                  try
                     {
                     tConnection.disconnect();
                     this.mLogger.info("{}: removing from pool", tConnection.getName());
                     }
                  catch (FPersistenceException tException)
                     {
                     this.mLogger.warn("error closing connection", tException);
                     }
                  finally
                     {
                     // Removal sits in finally so a connection whose disconnect fails still leaves
                     // the pool, and the iterator's remove avoids a
                     // ConcurrentModificationException.
                     tConnectionIterator.remove();
                     }
                  }
               }
            }
         }

      this.mLogger.trace("cleanup task finished");
      return;
      }
   }

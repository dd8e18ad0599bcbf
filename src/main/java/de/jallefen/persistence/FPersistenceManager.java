/*
 * Pools database connections per datasource name and hands them to callers, blocking a caller
 * while its datasource is at its limit. getConnection first takes an idle pooled connection, else
 * creates one while the used count is below getMaxConnections, else queues the request object and
 * waits on the queue's monitor. releaseConnection rolls back, closes results, returns the
 * connection to the idle list or disconnects it, then wakes the waiters. One lazily created
 * instance owns a Timer that runs a cleanup task every minute and a batch check task every half
 * second, and it also keeps one persistence batch per class. shutdown tears all of this down and
 * clears the singleton, so a later getInstance builds a fresh manager.
 */
package de.jallefen.persistence;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.persistence.batch.FPersistenceBatch;
import de.jallefen.persistence.batch.FPersistenceBatchCheckTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Spring exports the instance as a JMX MBean under this object name; getRequestQueueSize is the
 * only method marked as a managed attribute.
 */
@ManagedResource(objectName = "Jallefen-Core:name=DatabaseManager", description = "database manager")
public class FPersistenceManager
   {

   /*
    * data
    * 
    */
   class FPersistenceConnection
      {
      /*
       * data
       * 
       */
      // data
      private FConnection mConnection = null;
      /**
       * Milliseconds since the epoch at which the wrapper was built.
       */
      private long mTimeInserted = 0L;

      /*
       * constructer
       * 
       */
      public FPersistenceConnection(FConnection pConnection)
         {
         this.mConnection = pConnection;
         // releaseConnection wraps the connection anew on every return to the pool, so this time
         // is when it last became idle, not when it was opened.
         this.mTimeInserted = System.currentTimeMillis();
         return;
         }

      /*
       * getter and setter
       * 
       */
      // conn
      public FConnection getConnection()
         {
         return this.mConnection;
         }

      // inserted
      public long getTimeInserted()
         {
         return this.mTimeInserted;
         }

      }

   // singelton
   private static volatile FPersistenceManager sInstance = null;

   // logger
   private FLogger mLogger = FLoggerFactory.getLogger(this.getClass());

   // datasources
   private Map<String, FDataSource> mRegisteredSources = new HashMap<String, FDataSource>();

   // idle connections
   private Map<String, List<FPersistenceConnection>> mIdleConnections = new HashMap<String, List<FPersistenceConnection>>();

   // used connections
   private Map<String, List<FConnection>> mUsedConnections = new HashMap<String, List<FConnection>>();

   // request queue
   private List<Object> mRequestQueue = new ArrayList<Object>();
   
   // persistence batches
   private Map<Class<?>, FPersistenceBatch<?>> mRegisteredBatches = new HashMap<Class<?>, FPersistenceBatch<?>>();

   // timer for the cleanup and batch tasks
   private Timer mTimer = null;

   /*
    * creator method
    * 
    */
   public static final FPersistenceManager getInstance()
      {
      // Double-checked locking: the volatile field makes a thread that skips the lock still see a
      // fully built manager.
      if (sInstance == null)
         synchronized (FPersistenceManager.class)
            {
            // Checked again under the class lock so that two racing threads cannot each build a
            // manager, each with its own Timer.
            if (sInstance == null)
               sInstance = new FPersistenceManager();
            }
      return sInstance;
      }

   /*
    * constructer
    * 
    */
   private FPersistenceManager()
      {
      this.mLogger.trace("creating persistence manager ...");

      // define singleton
      sInstance = this;

      // startup cleaner timer
      this.mLogger.trace("\tcreating timer");
      // A Timer built with no arguments runs on a non-daemon thread, which keeps the JVM alive
      // until shutdown cancels it.
      this.mTimer = new Timer();

      // creating and scheduling cleanup task
      this.mLogger.trace("\tcreating cleanup task");
      // First run after 60 seconds, then every 60 seconds; at a fixed rate, late runs are caught
      // up rather than skipped.
      this.mTimer.scheduleAtFixedRate(new FConnectionCleanupTask(), 60000L, 60000L);
      
      // creating and scheduling batch task
      this.mTimer.scheduleAtFixedRate(new FPersistenceBatchCheckTask(), 500L, 500L);

      // finished
      return;
      }

   /*
    * shutdown
    * 
    */
   public synchronized void shutdown() throws FPersistenceException
      {
      // Runs under the instance lock. The timer stops first so that no scheduled task runs while
      // the pools and batches are being cleared.
      this.mLogger.trace("persistence manager shutdown in progress ...");

      // stopping timer tasks
      this.mLogger.trace("\tstopping timer tasks");
      // cancel stops all future runs, but a task that is already running is allowed to finish;
      // purge then drops the cancelled tasks from the queue.
      this.mTimer.cancel();
      this.mTimer.purge();
      
      // closing batches
      this.mLogger.trace("\tclosing batches");
      synchronized (this.mRegisteredBatches)
         {
         for (FPersistenceBatch<?> tBatch : this.mRegisteredBatches.values())
            tBatch.close();
         this.mRegisteredBatches.clear();
         }

      // closing idle connections
      this.mLogger.trace("\tclosing idle connections");
      synchronized (this.mIdleConnections)
         {
         // Each disconnect goes through disconnectOnShutdown, so one failing connection is logged
         // and the remaining ones are still closed.
         for (List<FPersistenceConnection> tIdleList : this.mIdleConnections.values())
            for (FPersistenceConnection tDatabaseConnection : tIdleList)
               this.disconnectOnShutdown(tDatabaseConnection.getConnection());
         this.mIdleConnections.clear();
         }

      // closing used connections
      this.mLogger.trace("\tclosing used connections");
      synchronized (this.mUsedConnections)
         {
         // Connections that callers still hold are disconnected as well.
         for (List<FConnection> tUsedList : this.mUsedConnections.values())
            for (FConnection tDatabase : tUsedList)
               this.disconnectOnShutdown(tDatabase);
         this.mUsedConnections.clear();
         }

      // clearing request queue
      this.mLogger.trace("\tclearing request queue");
      this.mRequestQueue.clear();

      // closing datasources
      this.mLogger.trace("\tshutdown and remove datasources");
      // Datasources are shut down only after every pooled and borrowed connection has been closed.
      for (FDataSource tDataSource : this.mRegisteredSources.values())
         tDataSource.shutdown();
      this.mRegisteredSources.clear();

      // waking the waiting requests: their datasource is gone
      synchronized (this.mRequestQueue)
         {
         // Waiting getConnection calls wake, find that their datasource is no longer registered,
         // and throw FPersistenceException.
         this.mRequestQueue.notifyAll();
         }

      // release singleton
      this.mLogger.trace("\tremoving instance");
      // Cleared so that the next getInstance creates a new manager with a new timer.
      sInstance = null;

      // finished
      this.mLogger.info("persistence manager shutdown complete");
      return;
      }

   // a connection that fails to disconnect does not stop the shutdown
   private void disconnectOnShutdown(FConnection pConnection)
      {
      try
         {
         pConnection.disconnect();
         }
      catch (FPersistenceException tException)
         {
         this.mLogger.error("failed to disconnect " + pConnection.getName(), tException);
         }
      }

   /*
    * other methods
    * 
    */
   // add new datasource
   public void addDataSource(FDataSource pDataSource) throws FPersistenceException
      {
      // Checked in this order: null, missing name, the datasource's own check, then a duplicate
      // name. Nothing is registered if any of them throws.
      if (pDataSource == null)
         throw new FPersistenceException("null is not allowed as datasource");
      if (pDataSource.getName() == null)
         throw new FPersistenceException("a name is required for a datasource");
      pDataSource.check();
      if (this.mRegisteredSources.containsKey(pDataSource.getName()))
         throw new FPersistenceException("datasource " + pDataSource.getName()
               + " is already registered");
      this.mRegisteredSources.put(pDataSource.getName(), pDataSource);
      return;
      }

   /*
    * getter and setter
    * 
    */
   // datasource
   public FDataSource getDataSourceByName(String pDataSourceName)
      {
      // Returns null for a name that is not registered.
      return this.mRegisteredSources.get(pDataSourceName);
      }

   // datasources
   public List<FDataSource> getDatasources()
      {
      // Returns a copy, so changing the list does not change the registrations.
      return new ArrayList<FDataSource>(this.mRegisteredSources.values());
      }

   public void setDatasources(List<FDataSource> pDataSources) throws FPersistenceException
      {
      // Existing registrations are dropped before the new ones are added. If one entry fails, the
      // entries before it stay registered and the rest are not; the pools of earlier names are not
      // touched.
      this.mRegisteredSources.clear();
      for (FDataSource tDataSource : pDataSources)
         this.addDataSource(tDataSource);
      return;
      }

   /*
    * factory methods
    * 
    */
   // factory method
   public FConnection getConnection(String pDataSourceName, Object pRequestObject)
         throws FPersistenceException
      {
      // The name must be registered; the request object is used only for logging and as the queue
      // entry.
      if (this.mRegisteredSources.containsKey(pDataSourceName) == false)
         throw new FPersistenceException("datasource " + pDataSourceName
               + " is not registered");

      FDataSource tDataSource = this.mRegisteredSources.get(pDataSourceName);
      FConnection tDatabase = null;

      // try to create a new connection, add to request queue if no free connection can be created
      // (both under the queue's lock, so that no release falls between)
      synchronized (this.mRequestQueue)
         {
         // This attempt and the wait below both run under the queue lock. releaseConnection takes
         // the same lock for notifyAll, so a release cannot slip in between a failed attempt and
         // the wait.
         tDatabase = this.createConnection(tDataSource);
         // notifyAll also wakes callers waiting for other datasources, so each caller retries and
         // waits again while createConnection still returns null.
         while (tDatabase == null)
            {
            try
               {
               // enqueue
               this.mLogger.debug("{} waiting for a connection", pRequestObject.getClass()
                     .getName());
               // Added on every round and removed in the finally block, so the queue holds only
               // callers that are waiting at this moment.
               this.mRequestQueue.add(pRequestObject);

               // wait
               this.mRequestQueue.wait();
               }
            catch (InterruptedException tException)
               {
               // An interrupt while waiting ends the request with FPersistenceException.
               throw new FPersistenceException("error while waiting for a connection",
                     tException);
               }
            finally
               {
               // Runs after a normal wake-up and after an interrupt alike.
               this.mRequestQueue.remove(pRequestObject);
               }

            // try to get connection
            if (this.mRegisteredSources.get(pDataSourceName) != tDataSource)
               throw new FPersistenceException("datasource " + pDataSourceName
                     + " is not registered");
            tDatabase = this.createConnection(tDataSource);
            }
         }

      // return
      this.mLogger.debug("{} gets connection {}", pRequestObject.getClass().getName(),
            tDatabase.getName());
      // The connection is now counted in the used list, and the caller must hand it back through
      // releaseConnection.
      return tDatabase;
      }

   // return factory
   public void releaseConnection(FConnection pConnection)
      {
      // check db connection
      if (pConnection == null)
         return;

      // for safty -> rollback
      if (pConnection.inTransaction() == true)
         try
            {
            // Uncommitted work is rolled back so that it does not carry over to the next borrower;
            // a failed rollback is logged and the release goes on.
            pConnection.rollback();
            this.mLogger.info("database [{}] rolled back on release",
                  pConnection.getName());
            }
         catch (FPersistenceException tException)
            {
            this.mLogger.error("error rollback database[" + pConnection.getName()
                  + "] on release", tException);
            }

      // close all result instances
      try
         {
         pConnection.closeResults();
         }
      catch (FPersistenceException tException)
         {
         this.mLogger.error("error closing results for database[" + pConnection.getName()
               + "] on release", tException);
         }

      // The pool is found through the connection's own datasource, so the caller does not name it.
      FDataSource tDataSource = pConnection.getDataSource();

      // released db is valid
      if (pConnection.isValid() == true)
         {
         // release db
         synchronized (this.mIdleConnections)
            {
            // createConnection made this list when it handed out the connection, so it exists
            // here.
            List<FPersistenceConnection> tIdleList = this.mIdleConnections.get(tDataSource
                  .getName());
            // The idle list is capped at the datasource maximum. For example, with a maximum of 5
            // and 5 idle entries, the returned connection is disconnected instead of pooled.
            if (tIdleList.size() < tDataSource.getMaxConnections())
               {
               tIdleList.add(new FPersistenceConnection(pConnection));
               this.mLogger.debug("{} pushed to connection pool", pConnection.getName());
               }
            else
               try
                  {
                  pConnection.disconnect();
                  }
               catch (FPersistenceException tException)
                  {
                  this.mLogger.warn("error closing connection", tException);
                  }
            }
         }
      else
         try
            {
            // A connection that is not valid is never put back in the pool.
            pConnection.disconnect();
            }
         catch (FPersistenceException tException)
            {
            this.mLogger.warn("error closing connection", tException);
            }

      // regsitered
      synchronized (this.mUsedConnections)
         {
         // Removing the connection frees a slot under the maximum, so createConnection may open a
         // new one. remove matches with equals and drops the first match.
         List<FConnection> tUsesList = this.mUsedConnections.get(tDataSource.getName());
         tUsesList.remove(pConnection);
         }

      // notify the objects in queue, each tries again for its own datasource
      synchronized (this.mRequestQueue)
         {
         // Waiters are woken only if there are any.
         if (this.mRequestQueue.size() > 0)
            {
            this.mRequestQueue.notifyAll();
            this.mLogger.debug("{} waiting requests notified", this.mRequestQueue.size());
            }
         }

      // finished
      return;
      }

   // create new database connection
   private FConnection createConnection(FDataSource pDataSource)
         throws FPersistenceException
      {
      // Returns null only when no connection is idle and the used count has reached the maximum;
      // getConnection then waits.
      FConnection tDatabase = null;
      // The idle lock is always taken before the used lock, here and nowhere else nested, while
      // releaseConnection takes them one at a time, so these locks cannot deadlock each other.
      synchronized (this.mIdleConnections)
         {
         synchronized (this.mUsedConnections)
            {
            // registered
            List<FPersistenceConnection> tIdleList = this.mIdleConnections.get(pDataSource.getName());
            // Both lists are created on the first request for a datasource name.
            if (tIdleList == null)
               {
               tIdleList = new ArrayList<FPersistenceConnection>();
               this.mIdleConnections.put(pDataSource.getName(), tIdleList);
               }
            List<FConnection> tUsedList = this.mUsedConnections.get(pDataSource.getName());
            if (tUsedList == null)
               {
               tUsedList = new ArrayList<FConnection>();
               this.mUsedConnections.put(pDataSource.getName(), tUsedList);
               }

            // try to create a connection
            FPersistenceConnection tPoolEntry = null;
            // connection pool
            if (tIdleList.size() > 0)
               {
               // Takes the oldest entry, since releases append at the end; the pool is therefore
               // first in, first out.
               tPoolEntry = tIdleList.get(0);
               tUsedList.add(tPoolEntry.getConnection());
               tIdleList.remove(0);
               tDatabase = tPoolEntry.getConnection();
               this.mLogger.debug("{} taken from connection pool", tDatabase.getName());
               }

            // not in pool --> try to create new
            else if (tUsedList.size() < pDataSource.getMaxConnections())
               {
               // If creation throws, the exception passes out of getConnection and the connection
               // is not counted.
               tDatabase = FConnection.createConnection(pDataSource);
               tUsedList.add(tDatabase);
               this.mLogger.info("{}: new created", tDatabase.getName());
               }
            }
         }

      // ready
      return tDatabase;
      }

   // idle connections
   public Map<String, List<FPersistenceConnection>> getIdleConnections()
      {
      // Returns the live map, not a copy. Code here locks the map itself before touching it.
      return this.mIdleConnections;
      }

   // datasources
   public Map<String, FDataSource> getRegisteredSources()
      {
      // The live registration map; changes made through it change the registrations directly.
      return this.mRegisteredSources;
      }

   /*
    * getters for spring information
    * 
    */
   // getter for used connections
   int getUsedConnections(String pDataSourceName)
      {
      // Package-visible count that is 0 for a name that has never been requested; it is read
      // without taking the lock.
      List<FConnection> tList = this.mUsedConnections.get(pDataSourceName);
      return tList == null ? 0 : tList.size();
      }

   // getter for available connections
   int getIdleConnections(String pDataSourceName)
      {
      List<FPersistenceConnection> tList = this.mIdleConnections.get(pDataSourceName);
      return tList == null ? 0 : tList.size();
      }

   // getter for request queue
   @ManagedAttribute(description = "Request queue size")
   public int getRequestQueueSize()
      {
      // The number of getConnection calls that are waiting right now.
      return this.mRequestQueue.size();
      }

   /*
    * batches
    * 
    */
   public <T> FPersistenceBatch<T> createBatch(Class<T> pClass, String pDataSourceName)
         throws FPersistenceException
      {
      // The datasource must be registered before a batch can be bound to it.
      FDataSource tDataSource = this.getDataSourceByName(pDataSourceName);
      if (tDataSource == null)
         throw new FPersistenceException("no datasource with name " + pDataSourceName
               + " found");
      synchronized (this.mRegisteredBatches)
         {
         // There is at most one batch per class, whatever datasource it uses.
         if (this.mRegisteredBatches.containsKey(pClass) == true)
            throw new FPersistenceException("a batch for the class [" + pClass.getName()
                  + "] is already registered");
         FPersistenceBatch<T> tBatch = new FPersistenceBatch<T>(pClass, pDataSourceName);
         this.mRegisteredBatches.put(pClass, tBatch);
         return tBatch;
         }
      }

   public <T> FPersistenceBatch<T> getBatch(Class<T> pClass) throws FPersistenceException
      {
      FPersistenceBatch<T> tBatch;
      synchronized (this.mRegisteredBatches)
         {
         // This unchecked cast matches because createBatch only stores a batch of T under
         // Class<T>.
         tBatch = (FPersistenceBatch<T>) this.mRegisteredBatches.get(pClass);
         }
      if (tBatch == null)
         throw new FPersistenceException("batch for class [" + pClass.getName() + "] is not registered");
      return tBatch;
      }

   /**
    * The datasource name is used only when a batch is created; an existing batch for the class is
    * returned even if it is bound to another datasource.
    */
   public <T> FPersistenceBatch<T> getBatch(Class<T> pClass, String pDataSourceName)
         throws FPersistenceException
      {
      FPersistenceBatch<T> tBatch;
      synchronized (this.mRegisteredBatches)
         {
         tBatch = (FPersistenceBatch<T>) this.mRegisteredBatches.get(pClass);
         }
      if (tBatch == null)
         return this.createBatch(pClass, pDataSourceName);
      return tBatch;
      }
   
   public void removeBatch(Class<?> pClass) throws FPersistenceException
      {
      synchronized (this.mRegisteredBatches)
         {
         FPersistenceBatch<?> tBatch = this.mRegisteredBatches.get(pClass);
         if (tBatch == null)
            throw new FPersistenceException("batch for class [" + pClass.getName() + "] is not registered");
         try
            {
            tBatch.close();
            }
         finally
            {
            // The batch is unregistered even when close throws, and that exception still reaches
            // the caller.
            this.mRegisteredBatches.remove(pClass);
            }
         }
      }

   /**
    * Returns the live batch map, which is locked on itself by the methods here.
    */
   public Map<Class<?>, FPersistenceBatch<?>> getRegisteredBatches()
      {
      return this.mRegisteredBatches;
      }
   }

/*
 * Defines the contract every database connection fulfils and the factory that builds one from a
 * data source. createConnection picks the concrete class from the data source's connection type,
 * instantiates it reflectively, names it with the data source's next identity, attaches the data
 * source and then connects, in that order, so a subclass has its data source set before connect
 * runs. Subclasses supply queries, results, transactions and value-to-literal conversion. The base
 * class keeps only the name and a counter for naming results.
 */
package de.jallefen.persistence;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.FQuery;
import de.jallefen.persistence.query.FSource;
import de.jallefen.persistence.query.ICondition;
import de.jallefen.persistence.query.IGisCondition;
import de.jallefen.persistence.query.IQuerySyntax;

public abstract class FConnection
   {
   
   /*
    * creaters
    * 
    */
   // creator method
   public static FConnection createConnection(FDataSource pDataSource)
         throws FPersistenceException
      {
      Class<? extends FConnection> tClass = null;
      FConnection tDatabase = null;
      EConnectionType tDatabaseType = pDataSource.getConnectionType();
      if (tDatabaseType == null)
         throw new FPersistenceException("connection type not specified in datasource ["
               + pDataSource.getName() + "]");
      tClass = tDatabaseType.getConnectionClass();
      try
         {
         tDatabase = tClass.newInstance();
         // The name is the data source name plus ".C" and its counter, e.g. "main.C1" for the
         // first connection of a source named "main".
         tDatabase.setName(pDataSource.createIdentity());
         tDatabase.setDataSource(pDataSource);
         tDatabase.connect();
         }
      catch (InstantiationException tException)
         {
         throw new FPersistenceException("failed to create new database connection: ", tException);
         }
      catch (IllegalAccessException tException)
         {
         throw new FPersistenceException("failed to create new database connection: ", tException);
         }
      return tDatabase;
      }

   /*
    * data
    * 
    */
   // data
   protected FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
   /**
    * Per-connection counter behind createResultIdentity; it starts at 0, so the first result is
    * numbered 1.
    */
   private int mCounter = 0;
   protected String mName = null;
   
   /*
    * getter and setter
    * 
    */
   public abstract IPersister getPersister();
   
   // getter
   public abstract FDataSource getDataSource();

   // setter
   protected abstract void setDataSource(FDataSource pDataSource) throws FPersistenceException;

   /*
    * methods
    * 
    */
   // connection
   protected abstract void connect() throws FPersistenceException;

   public abstract void disconnect() throws FPersistenceException;

   public abstract boolean isValid();

   // results
   public abstract void close(IResult pResult) throws FPersistenceException;

   public abstract void closeResults() throws FPersistenceException;

   // query**
   public abstract FQuery createQuery(EQueryType pQueryType);

   // querysyntax**
   public abstract IQuerySyntax getQuerySyntax();

   // source**
   public abstract FSource createSource();

   // condition**
   public abstract ICondition createCondition();
   
   /**
    * Default for connections without spatial support; a subclass must override it to offer GIS
    * conditions.
    */
   public IGisCondition createGisCondition()
      {
      throw new UnsupportedOperationException();
      }

   // execute
   public abstract FExecutionResult execute(String pQuery) throws FPersistenceException;

   // sync
   public abstract IResult select(String pQuery) throws FPersistenceException;

   // transaction
   public abstract void beginTransaction() throws FPersistenceException;

   public abstract boolean inTransaction();

   public abstract void commit() throws FPersistenceException;

   public abstract void rollback() throws FPersistenceException;

   // parameter
   public abstract String toQuery(Object pValue) throws FPersistenceException;

   public abstract String toQuery(long pValue) throws FPersistenceException;

   public abstract String toQuery(int pValue) throws FPersistenceException;

   public abstract String toQuery(short pValue) throws FPersistenceException;

   public abstract String toQuery(byte pValue) throws FPersistenceException;

   public abstract String toQuery(double pValue) throws FPersistenceException;

   public abstract String toQuery(float pValue) throws FPersistenceException;

   public abstract String toQuery(char pValue) throws FPersistenceException;

   public abstract String toQuery(boolean pValue) throws FPersistenceException;

   /*
    * getter and setter
    * 
    */
   // getter
   public String getName()
      {
      return this.mName;
      }

   // setter
   private void setName(String pName)
      {
      this.mName = pName;
      }
   
   /*
    * other methods
    * 
    */
   public String createResultIdentity()
      {
      // Resetting at Integer.MAX_VALUE keeps the pre-increment below from overflowing, and after
      // the reset the next number is 1 again, so result names can repeat after about two billion
      // results. For a connection named "main.C1" the first call returns "main.C1.R1".
      if (this.mCounter == Integer.MAX_VALUE)
         this.mCounter = 0;
      return this.mName + ".R" + ++this.mCounter;
      }
   }

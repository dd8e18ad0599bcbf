/*
 * Base for named connection sources that hold the connection type, hand out sequential connection
 * identities and report pool usage from the persistence manager. Subclasses provide the connection
 * limit, timeout and shutdown. The properties constructor reads the type from "connection-type",
 * and check rejects a source whose type is still unset.
 */
package de.jallefen.persistence;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.util.Properties;

import org.springframework.jmx.export.annotation.ManagedAttribute;

public abstract class FDataSource
   {

   /*
    * data
    * 
    */
   private static final String CONNECTION_TYPE = "connection-type";

   // data
   protected FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
   private int mCounter = 0;
   private String mName = null;
   private EConnectionType mConnectionType = null;

   /*
    * constructer
    * 
    */
   // custom
   protected FDataSource(String pName)
      {
      super();

      this.mCounter = 0;
      this.mName = pName;
      return;
      }

   public abstract void shutdown() throws FPersistenceException;

   /**
    * Synchronized so concurrent callers get distinct numbers. It wraps at Integer.MAX_VALUE back
    * to 1; a source named "main" yields "main.C1", then "main.C2".
    */
   public synchronized String createIdentity()
      {
      if (this.mCounter == Integer.MAX_VALUE)
         this.mCounter = 0;
      return this.getName() + ".C" + Integer.toString(++this.mCounter);
      }

   public FDataSource(String pName, Properties pProperties)
      {
      this(pName);

      // The value is matched case-insensitively against the enum names, so "derby" selects DERBY.
      // An unknown value makes valueOf throw IllegalArgumentException.
      if (pProperties.containsKey(CONNECTION_TYPE))
         this.mConnectionType = EConnectionType.valueOf(pProperties
               .getProperty(CONNECTION_TYPE).toUpperCase());
      return;
      }

   /*
    * other methods
    * 
    */
   // check
   public void check() throws FPersistenceException
      {
      if (this.mConnectionType == null)
         throw new FPersistenceException("attribute [connection-type] is required");
      return;
      }

   /*
    * getter and setter
    * 
    */
   // getter
   public abstract int getMaxConnections();

   public abstract long getTimeOut();

   public String getName()
      {
      return this.mName;
      }

   // setter
   public void setName(String pName)
      {
      this.mName = pName;
      }

   // connection type
   public EConnectionType getConnectionType()
      {
      return this.mConnectionType;
      }

   // conn type
   public void setConnectionType(EConnectionType pConnectionType)
      {
      this.mConnectionType = pConnectionType;
      return;
      }

   /*
    * additional getters
    * 
    */
   @ManagedAttribute(description = "used connections of the datasource")
   public int getUsedConnections()
      {
      // Counts come from the manager keyed by this source's current name, so renaming through
      // setName changes which pool entries are counted.
      return FPersistenceManager.getInstance().getUsedConnections(FDataSource.this.mName);
      }

   /**
    * Spring's ManagedAttribute exposes this getter as a read-only JMX attribute when the bean is
    * exported.
    */
   @ManagedAttribute(description = "idle connections of the datasource")
   public int getIdleConnections()
      {
      return FPersistenceManager.getInstance().getIdleConnections(FDataSource.this.mName);
      }
   }

/*
 * Maps each supported database kind to the connection class that FConnection.createConnection
 * instantiates reflectively, so each class named here needs an accessible no-argument constructor.
 */
package de.jallefen.persistence;

import de.jallefen.persistence.database.jdbc.FJdbcConnection;
import de.jallefen.persistence.database.jdbc.derby.FDerbyJdbcConnection;
import de.jallefen.persistence.database.jdbc.mysql.FMySQLJdbcConnection;
import de.jallefen.persistence.database.jdbc.postgresql.FPostgreSQLJdbcConnection;

public enum EConnectionType
   {
   DERBY(FDerbyJdbcConnection.class),
   MYSQL(FMySQLJdbcConnection.class),
   POSTGRESQL(FPostgreSQLJdbcConnection.class);
   
   private Class<? extends FConnection> mConnectionClass = null;
   
   /**
    * Accepts only JDBC-based connection classes, while the getter widens the type to FConnection.
    */
   EConnectionType(Class<? extends FJdbcConnection> pConnectionClass)
      {
      this.mConnectionClass = pConnectionClass;
      }
   
   public Class<? extends FConnection> getConnectionClass()
      {
      return this.mConnectionClass;
      }
   }

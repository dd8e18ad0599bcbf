/*
 * Base for DAOs that holds a persistence manager and a data source name, both set through setters,
 * and borrows connections from that manager and gives them back. Callers pair getConnection with
 * releaseConnection in a finally block, as existsTable does. The manager has to be set before any
 * connection method runs; otherwise getPersistenceManager() returns null and getConnection throws
 * a NullPointerException.
 */
package de.jallefen.persistence.dao;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.FPersistenceManager;
import de.jallefen.persistence.IResult;

/**
 * base class for all persistence daos
 * 
 */
public class FAbstractPersistenceDao {
    /**
     * getClass() resolves to the runtime subclass, so log entries carry the concrete DAO's name.
     */
    protected FLogger mLogger = FLoggerFactory.getLogger(getClass());

    private FPersistenceManager mPersistenceManager;

    private String mDataSource;

    /**
     * Empty hook that subclasses may override.
     */
    protected void init() {
    }

    protected FConnection getConnection() throws FPersistenceException {
        return this.getPersistenceManager().getConnection(this.getDataSource(), this);
    }

    protected void releaseConnection(final FConnection pConnection) {
        // The null check is needed because callers call this from finally, even when getConnection
        // threw before the variable was assigned.
        if (pConnection != null) {
            this.getPersistenceManager().releaseConnection(pConnection);
        }
    }

    protected boolean existsTable(final String pTableName) {
        // Null or empty names return false without borrowing a connection.
        if (pTableName == null || pTableName.isEmpty()) {
            return false;
        }
        boolean tExists = false;
        FConnection tConnection = null;
        try {
            tConnection = this.getConnection();
            // The table name goes through the connection's toQuery before it is placed into the
            // SHOW TABLES LIKE statement.
            IResult tResult = tConnection.select("show tables like " + tConnection.toQuery(pTableName));
            // The table counts as existing when the query returns at least one row.
            tExists = tResult.next();
            tResult.close();
        } catch (FPersistenceException tException) {
            // After logging, the method returns false, so a failed check looks the same to the
            // caller as a missing table.
            this.mLogger.error("failed to check if table exists", tException);
        } finally {
            this.releaseConnection(tConnection);
        }
        return tExists;
    }

    /**
     * @return the persistenceManager
     */
    public final FPersistenceManager getPersistenceManager() {
        return this.mPersistenceManager;
    }

    /**
     * @param pPersistenceManager the persistenceManager to set
     */
    public final void setPersistenceManager(final FPersistenceManager pPersistenceManager) {
        this.mPersistenceManager = pPersistenceManager;
    }

    /**
     * @return the dataSource
     */
    public final String getDataSource() {
        return this.mDataSource;
    }

    /**
     * @param pDataSource the dataSource to set
     */
    public final void setDataSource(final String pDataSource) {
        this.mDataSource = pDataSource;
    }

}

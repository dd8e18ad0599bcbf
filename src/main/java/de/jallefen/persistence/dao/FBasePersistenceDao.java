/*
 * Generic DAO that implements the IDao operations for one entity class. Each write borrows a
 * connection, lets the entity persist itself through that connection, and releases it in finally.
 * A persistence exception is logged and turned into a false result. Key-based lookups and deletes
 * build a probe entity through the abstract getKeyEntity, which carries only the key fields.
 * findAll instead hands the entity class and an optional sort condition to the connection's
 * persister.
 */
package de.jallefen.persistence.dao;

import de.jallefen.entity.persistence.IPersistableEntity;
import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.query.ICondition;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the entity type handled by the CRUD methods, and K is the key type that getKeyEntity turns
 * into a probe entity.
 */
public abstract class FBasePersistenceDao<T extends IPersistableEntity, K> extends FAbstractPersistenceDao
        implements IDao<T, K> {

    /**
     * The bounded wildcard lets a DAO declared for T load a concrete subclass of T in findAll.
     */
    private final Class<? extends T> mEntityClass;

    protected FBasePersistenceDao(final Class<? extends T> pEntityClass) {
        this.mEntityClass = pEntityClass;
    }

    @Override
    public boolean save(final T pEntity) {
        // The result starts false, so an exception from getConnection or from the entity leaves
        // false after logging; insert, update, replace and delete below follow the same pattern.
        boolean tSuccess = false;
        FConnection tConnection = null;
        try {
            tConnection = this.getConnection();
            // The DAO only supplies the connection; what gets written is decided by the entity's
            // own save method.
            tSuccess = pEntity.save(tConnection);
        } catch (FPersistenceException tException) {
            this.mLogger.error("failed to save entity", tException);
        } finally {
            this.releaseConnection(tConnection);
        }
        return tSuccess;
    }

    @Override
    public boolean insert(final T pEntity) {
        boolean tSuccess = false;
        FConnection tConnection = null;
        try {
            tConnection = this.getConnection();
            tSuccess = pEntity.insert(tConnection);
        } catch (FPersistenceException tException) {
            this.mLogger.error("failed to insert entity", tException);
        } finally {
            this.releaseConnection(tConnection);
        }
        return tSuccess;
    }

    @Override
    public boolean update(final T pEntity) {
        boolean tSuccess = false;
        FConnection tConnection = null;
        try {
            tConnection = this.getConnection();
            tSuccess = pEntity.update(tConnection);
        } catch (FPersistenceException tException) {
            this.mLogger.error("failed to update entity", tException);
        } finally {
            this.releaseConnection(tConnection);
        }
        return tSuccess;
    }

    @Override
    public boolean replace(final T pEntity) {
        boolean tSuccess = false;
        FConnection tConnection = null;
        try {
            tConnection = this.getConnection();
            tSuccess = pEntity.replace(tConnection);
        } catch (FPersistenceException tException) {
            this.mLogger.error("failed to replace entity", tException);
        } finally {
            this.releaseConnection(tConnection);
        }
        return tSuccess;
    }

    @Override
    public boolean delete(final T pEntity) {
        boolean tSuccess = false;
        FConnection tConnection = null;
        try {
            tConnection = this.getConnection();
            tSuccess = pEntity.delete(tConnection);
        } catch (FPersistenceException tException) {
            this.mLogger.error("failed to delete entity", tException);
        } finally {
            this.releaseConnection(tConnection);
        }
        return tSuccess;
    }

    @Override
    public boolean deleteByKey(final K pKey) {
        // deleteByKey opens no connection itself; delete borrows and releases its own.
        T tEntity = this.getKeyEntity(pKey);
        return this.delete(tEntity);
    }

    /**
     * @param pKey
     * @return an entity with filled key fields that is used for the findByKey query
     */
    protected abstract T getKeyEntity(final K pKey);

    @Override
    public T findByKey(final K pKey) {
        T tEntity = null;
        FConnection tConnection = null;
        try {
            tConnection = this.getConnection();
            // The probe entity is built after the connection is obtained, so a failed connection
            // means getKeyEntity is never called.
            tEntity = this.getKeyEntity(pKey);
            // If load reports false, meaning no matching row, the result is null, just as it is
            // when an exception was logged.
            if (!tEntity.load(tConnection)) {
                tEntity = null;
            }
        } catch (FPersistenceException tException) {
            this.mLogger.error("failed to find entityby key", tException);
        } finally {
            this.releaseConnection(tConnection);
        }
        return tEntity;
    }

    @Override
    public List<T> findAll() {
        // Starting from an empty list means a failure returns an empty list rather than null,
        // which callers cannot tell apart from a table with no rows.
        List<T> tEntities = new ArrayList<T>();
        FConnection tConnection = null;
        try {
            tConnection = this.getConnection();
            // The sort condition is built with the same borrowed connection, and the persister's
            // result is copied into a new ArrayList that the caller owns.
            tEntities = new ArrayList<T>(tConnection.getPersister().load(this.getEntityClass(), this.getSortCondition(tConnection)));
        } catch (FPersistenceException tException) {
            this.mLogger.error("failed to find all entities", tException);
        } finally {
            this.releaseConnection(tConnection);
        }
        return tEntities;
    }

    /**
     * null by default, can be overriden to set the default sort condition in findAll
     * 
     * @param pConnection
     * @return
     */
    protected ICondition getSortCondition(final FConnection pConnection) throws FPersistenceException {
        // Returning null passes no sort condition to the persister, so findAll keeps whatever
        // order the persister produces.
        return null;
    }

    /**
     * @return the entityClass
     */
    protected final Class<? extends T> getEntityClass() {
        return this.mEntityClass;
    }
}

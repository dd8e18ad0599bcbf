package de.jallefen.entity.persistence;

import de.jallefen.FException;
import de.jallefen.entity.FEntity;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingManager;
import de.jallefen.mapping.persistence.FPersistenceMapping;
import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.FPersistenceManager;
import de.jallefen.persistence.IPersister;
import de.jallefen.persistence.IResult;
import de.jallefen.persistence.query.ICondition;

/**
 * FPersistableEntity implements base functionality for persistable entities.
 * It is possible to use the implemented functions load, insert, update, save
 * and delete of the IPersister implementation.
 *
 * @see de.jallefen.entity.FEntity
 */
public abstract class FPersistableEntity extends FEntity implements Cloneable, IPersistableEntity {
	/** Logger to log messages. */
	protected transient FLogger mLogger = FLoggerFactory.getLogger(getClass());
	/** Flag indicating if this entity is new (has not been loaded) */
	private transient boolean mNew = true;

	/**
	 * Load this object from database using the IPersister functionality in
	 * the provided connection.
	 *
	 * @param pConnection the connection to database
	 * @return true if loading was successful, false otherwise
	 */
	public final boolean load(FConnection pConnection) {
		return load(pConnection, null);
	}

	/**
	 * Load this object from database using the IPersister functionality in
	 * the provided connection. Beside of that a condition can be provided
	 * which is used to restrict loading and retrieve only fitting rows.
	 * If the provided condition contains any parameters, their values need
	 * to be set before calling this method.
	 *
	 * @param pConnection the connection to database
	 * @param pCondition the condition to filter rows
	 * @return true if loading was successful, false otherwise
	 */
	public final boolean load(FConnection pConnection, ICondition pCondition) {
		try {
			if (!beforeLoad(pConnection))
				return false;

			boolean tSuccess = false;
			IPersister tPersister = pConnection.getPersister();

			if (pCondition == null)
				tSuccess = tPersister.load(this);
			else
				tSuccess = tPersister.load(this, pCondition);
			tSuccess = afterLoad(pConnection, tSuccess);
			if (tSuccess)
				mNew = false;
			return tSuccess;
		} catch (FPersistenceException tException) {
			mLogger.error("error loading object from database", tException);
			return false;
		}
	}

	/**
	 * Load this object from database using the IPersister functionality in
	 * the provided connection.
	 *
	 * @param pDataSourceName the name of the data source to use
	 * @return true if loading was successful, false otherwise
	 */
	public final boolean load(String pDataSourceName) {
		FPersistenceManager tPersistenceManager = FPersistenceManager.getInstance();
		FConnection tConnection = null;
		boolean tSuccess = false;

		try {
			tConnection = tPersistenceManager.getConnection(pDataSourceName, this);
			tSuccess = load(tConnection);
		} catch (FPersistenceException tException) {
			mLogger.error("error loading object from database", tException);
		} finally {
			if (tConnection != null)
				tPersistenceManager.releaseConnection(tConnection);
		}
		return tSuccess;
	}

	/**
	 * Tries to load a result into this object using the persister
	 * functionality. This is useful if a result is received that contains
	 * data to initialize this object without the need of an additional
	 * SQL statement.
	 * 
	 * @param pResult the result to load the field values from
	 * @return boolean indicating success
	 */
	public boolean load(IResult pResult) {
		try {
			FMapping<? extends FPersistableEntity> tMapping = FMappingManager.getInstance().getMapping(this);

			if (!tMapping.hasPersistenceMapping())
				return false;
			FPersistenceMapping<? extends FPersistableEntity> tPersistenceMapping = tMapping.getPersistenceMapping();
			for (String tFieldName : tPersistenceMapping.getPersistenceFields().keySet()) {
				if (pResult.hasColumn(tFieldName))
					tPersistenceMapping.getPersistenceField(tFieldName).setSelectResult(pResult, this);
			}
			mNew = false;
			return true;
		} catch (FException tException) {
			mLogger.error("error loading result to object [" + getClass().getName() + "]", tException);
			return false;
		}
	}
	
	/**
	 * Defines actions which should be taken before loading the object.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is to be loaded and further processing should occur, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean beforeLoad(FConnection pConnection) throws FPersistenceException {
		return true;
	}

	/**
	 * Defines actions which should be taken after loading the object.
	 *
	 * @param pConnection a database connection
	 * @param pSuccess the result of the load operation
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean afterLoad(FConnection pConnection, boolean pSuccess) throws FPersistenceException {
		return pSuccess;
	}

	/**
	 * Writes the entity to database using persistence functionality.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean insert(FConnection pConnection) throws FPersistenceException {
		boolean tSuccess = false;
		IPersister tPersister = pConnection.getPersister();

		if (beforeInsert(pConnection)) {
			tSuccess = tPersister.insert(this);
			tSuccess = afterInsert(pConnection, tSuccess);
		}
		if (tSuccess)
			mNew = false;
		return tSuccess;
	}

	/**
	 * Updates the entity in database using persistence functionality.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean update(FConnection pConnection) throws FPersistenceException {
		boolean tSuccess = false;
		IPersister tPersister = pConnection.getPersister();

		if (beforeUpdate(pConnection)) {
			tSuccess = tPersister.update(this);
			tSuccess = afterUpdate(pConnection, tSuccess);
		}
		if (tSuccess)
			mNew = false;
		return tSuccess;
	}

	/**
	 * Saves the entity to database using persistence functionality.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public final boolean save(FConnection pConnection) throws FPersistenceException {
		boolean tSuccess = false;

		if (beforeSave(pConnection)) {
			IPersister tPersister = pConnection.getPersister();

			if (mNew) {
				if (beforeInsert(pConnection)) {
					tSuccess = tPersister.insert(this);
					tSuccess = afterInsert(pConnection, tSuccess);
				}
			}
			else {
				if (beforeUpdate(pConnection)) {
					tSuccess = tPersister.update(this);
					tSuccess = afterUpdate(pConnection, tSuccess);
				}
			}
			tSuccess = afterSave(pConnection, tSuccess);
		}
		if (tSuccess)
			mNew = false;
		return tSuccess;
	}

	/**
	 * Save this object to database using the IPersister functionality in
	 * the provided connection.
	 *
	 * @param pDataSourceName the name of the data source to use
	 * @return true if saving was successful, false otherwise
	 */
	public final boolean save(String pDataSourceName) {
		FPersistenceManager tPersistenceManager = FPersistenceManager.getInstance();
		FConnection tConnection = null;
		boolean tSuccess = false;

		try {
			tConnection = tPersistenceManager.getConnection(pDataSourceName, this);
			tConnection.beginTransaction();
			tSuccess = save(tConnection);
			if (tSuccess)
				tConnection.commit();
			else
				tConnection.rollback();
		} catch (FPersistenceException tException) {
			mLogger.error("error saving object to database", tException);
		} finally {
			if (tConnection != null)
				tPersistenceManager.releaseConnection(tConnection);
		}
		return tSuccess;
	}

	/**
	 * Replaces the entity in database using persistence functionality.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public final boolean replace(FConnection pConnection) throws FPersistenceException {
		boolean tSuccess = false;
		IPersister tPersister = pConnection.getPersister();

		tSuccess = tPersister.replace(this);
		if (tSuccess)
			mNew = false;
		return tSuccess;
	}

	/**
	 * Replace this object to database using the IPersister functionality in
	 * the provided connection.
	 *
	 * @param pDataSourceName the name of the data source to use
	 * @return true if replacing was successful, false otherwise
	 */
	public final boolean replace(String pDataSourceName) {
		FPersistenceManager tPersistenceManager = FPersistenceManager.getInstance();
		FConnection tConnection = null;
		boolean tSuccess = false;

		try {
			tConnection = tPersistenceManager.getConnection(pDataSourceName, this);
			tConnection.beginTransaction();
			tSuccess = replace(tConnection);
			if (tSuccess)
				tConnection.commit();
			else
				tConnection.rollback();
		} catch (FPersistenceException tException) {
			mLogger.error("error replacing object in database", tException);
		} finally {
			if (tConnection != null)
				tPersistenceManager.releaseConnection(tConnection);
		}
		return tSuccess;
	}

	/**
	 * Defines actions which should be taken before saving the object.
	 *
	 * @param pConnection a database connection
	 * @return true if the save operation should be performed, false otherwise.
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean beforeSave(FConnection pConnection) throws FPersistenceException {
		return true;
	}

	/**
	 * Defines actions which should be taken after saving the object.
	 *
	 * @param pConnection a database connection
	 * @param pSuccess the result of the save operation
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean afterSave(FConnection pConnection, boolean pSuccess) throws FPersistenceException {
		return pSuccess;
	}

	/**
	 * Defines actions which should be taken before inserting the object.
	 *
	 * @param pConnection a database connection
	 * @return true if the insert operation should be performed, false otherwise.
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean beforeInsert(FConnection pConnection) throws FPersistenceException {
		return true;
	}

	/**
	 * Defines actions which should be taken after inserting the object.
	 *
	 * @param pConnection a database connection
	 * @param pSuccess the result of the insert operation
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean afterInsert(FConnection pConnection, boolean pSuccess) throws FPersistenceException {
		return pSuccess;
	}

	/**
	 * Defines actions which should be taken before updating the object.
	 *
	 * @param pConnection a database connection
	 * @return true if the update operation should be performed, false otherwise.
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean beforeUpdate(FConnection pConnection) throws FPersistenceException {
		return true;
	}

	/**
	 * Defines actions which should be taken after updating the object.
	 *
	 * @param pConnection a database connection
	 * @param pSuccess the result of the update operation
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean afterUpdate(FConnection pConnection, boolean pSuccess) throws FPersistenceException {
		return pSuccess;
	}

	/**
	 * Deletes the entity from database using persistence functionality.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public final boolean delete(FConnection pConnection) throws FPersistenceException {
		boolean tSuccess = false;

		if (beforeDelete(pConnection)) {
			IPersister tPersister = pConnection.getPersister();

			tSuccess = tPersister.delete(this);
			tSuccess = afterDelete(pConnection, tSuccess);
		}
		return tSuccess;
	}

	/**
	 * Delete the object in database using the IPersister functionality in
	 * the provided connection.
	 *
	 * @param pDataSourceName the name of the data source to use
	 * @return true if deletion was successful, false otherwise
	 */
	public final boolean delete(String pDataSourceName) {
		FPersistenceManager tPersistenceManager = FPersistenceManager.getInstance();
		FConnection tConnection = null;
		boolean tSuccess = false;

		try {
			tConnection = tPersistenceManager.getConnection(pDataSourceName, this);
			tConnection.beginTransaction();
			tSuccess = delete(tConnection);
			if (tSuccess)
				tConnection.commit();
			else
				tConnection.rollback();
		} catch (FPersistenceException tException) {
			mLogger.error("error deleting object from database", tException);
		} finally {
			if (tConnection != null)
				tPersistenceManager.releaseConnection(tConnection);
		}
		return tSuccess;
	}

	/**
	 * Defines actions which should be taken before deleting the object.
	 *
	 * @param pConnection a database connection
	 * @return true if the delete operation should be performed, false otherwise.
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean beforeDelete(FConnection pConnection) throws FPersistenceException {
		return true;
	}

	/**
	 * Defines actions which should be taken after deleting the object.
	 *
	 * @param pConnection a database connection
	 * @param pSuccess the result of the delete operation
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean afterDelete(FConnection pConnection, boolean pSuccess) throws FPersistenceException {
		return pSuccess;
	}

	/**
	 * Checks if this entity is considered 'new' meaning that it has not been
	 * loaded from database. This method should be used to differentiate between
	 * objects which should be inserted and objects which should be updated.
	 * 
	 * @return true if this object is new, false otherwise
	 */
	public boolean isNew() {
		return mNew;
	}

	/**
	 * Sets the 'new' state of this object.
	 * 
	 * @param pNew new state of this object
	 */
	public final void setNew(boolean pNew) {
		this.mNew = pNew;
	}

	/**
	 * Override default clone to set 'new' property to true. This is necessary
	 * for cloning to ensure the copy is inserted as a new row to database
	 * instead of to try and update an existing row.
	 * 
	 * @return clone of this object
	 * @throws CloneNotSupportedException if cloning is not possible
	 */
	protected Object clone() throws CloneNotSupportedException {
		FPersistableEntity tEntity = (FPersistableEntity)super.clone();

		tEntity.setNew(true);
		return tEntity;
	}
}

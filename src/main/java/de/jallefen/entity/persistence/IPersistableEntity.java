package de.jallefen.entity.persistence;

import de.jallefen.entity.IEntity;
import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.IResult;
import de.jallefen.persistence.query.ICondition;

/**
 * Interface defining functionality of persistable entities.
 *
 * @see de.jallefen.mapping.persistence.FPersistenceMapping
 * @see de.jallefen.entity.FEntity
 */
public interface IPersistableEntity extends IEntity {
	/**
	 * Load this object from database using the IPersister functionality in
	 * the provided connection.
	 *
	 * @param pConnection the connection to database
	 * @return true if loading was successful, false otherwise
	 */
	public boolean load(FConnection pConnection);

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
	public boolean load(FConnection pConnection, ICondition pCondition);

	/**
	 * Tries to load a result into this object using the persister
	 * functionality. This is useful if a result is received that contains
	 * data to initialize this object without the need of an additional
	 * SQL statement.
	 * 
	 * @param pResult the result to load the field values from
	 * @return boolean indicating success
	 */
	public boolean load(IResult pResult);

	/**
	 * Writes the entity to database using persistence functionality.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean insert(FConnection pConnection) throws FPersistenceException;

	/**
	 * Updates the entity in database using persistence functionality.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean update(FConnection pConnection) throws FPersistenceException;

	/**
	 * Saves the entity to database using persistence functionality.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean save(FConnection pConnection) throws FPersistenceException;

	/**
	 * Replaces the entity in database using persistence functionality.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean replace(FConnection pConnection) throws FPersistenceException;

	/**
	 * Deletes the entity from database using persistence functionality.
	 *
	 * @param pConnection a database connection
	 * @return true if the object is considered valid, false otherwise
	 * @throws FPersistenceException if something goes wrong
	 */
	public boolean delete(FConnection pConnection) throws FPersistenceException;
}

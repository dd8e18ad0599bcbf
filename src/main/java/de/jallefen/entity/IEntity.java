package de.jallefen.entity;

/**
 * Interface defining base functionality of an entity.
 *
 * @see de.jallefen.mapping.persistence.FPersistenceMapping
 * @see de.jallefen.entity.FEntity
 */
public interface IEntity {
	/**
	 * Returns an array containing the names of the fields for this entity.
	 *
	 * @return An array containing the names of the fields for this entity.
	 * @throws FEntityException
	 */
	public String[] getFieldNames() throws FEntityException;

	/**
	 * Returns the data type for the specified field.
	 *
	 * @param pField the name of the field
	 * @return The data type of the specified field.
	 * @throws FEntityException
	 */
	public Class<?> getFieldType(String pField) throws FEntityException;

	/**
	 * Gets the value for the specified field.
	 *
	 * @param pField the name of the field
	 * @return the value for the specified field
	 * @throws FEntityException
	 */
	public Object invokeGet(String pField) throws FEntityException;

	/**
	 * Sets the value for the specified field.
	 *
	 * @param pValue the value to set
	 * @param pField the name of the field
	 * @throws FEntityException
	 */
	public void invokeSet(Object pValue, String pField) throws FEntityException;
}

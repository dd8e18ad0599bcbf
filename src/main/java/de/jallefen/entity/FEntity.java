package de.jallefen.entity;

import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingField;
import de.jallefen.mapping.FMappingManager;

/**
 * FEntity provides access to meta information as well as getting and setting
 * field values via invoke methods. Other base implementations use FEntity
 * as base class. But it is also possible to use FEntity directly and implement
 * the interface methods. In any case the FEntity implementation should have
 * a mapping descriptor.
 *
 * @see de.jallefen.mapping.persistence.FPersistenceMapping
 */
public abstract class FEntity implements IEntity {
	
	/**
	 * Get the names of all the fields of this object which are part of the 
	 * entity mapping.
	 * 
	 * @return The names of all the fields of this object.
	 * @throws FEntityException of something goes wrong
	 * 
	 * @see de.jallefen.entity.IEntity#getFieldNames()
	 */
	public String[] getFieldNames() throws FEntityException {
		try {
			FMappingManager tMappingManager = FMappingManager.getInstance();
			
			return tMappingManager.getMapping(getClass()).getFieldNames();
		} catch (FMappingException tException) {
			throw new FEntityException(getClass(), "failed to get field names from entity", tException);
		}
	}

	/**
	 * Get the type of the specified field name
	 *
	 * @param pFieldName the name of the field
	 * @return the type of the field
	 * @throws FEntityException if something goes wrong or the field name is invalid
	 * 
	 * @see de.jallefen.entity.IEntity#getFieldType(java.lang.String)
	 */
	public Class<?> getFieldType(String pFieldName) throws FEntityException {
		try {
			FMappingManager tMappingManager = FMappingManager.getInstance();
			
			return getField(tMappingManager.getMapping(getClass()), pFieldName).getType();
		} catch (FMappingException tException) {
			throw new FEntityException(getClass(), pFieldName, "failed to get field type from entity", tException);
		}
	}
	
	/**
	 * Invoke the getter method for the specified field name.
	 *
	 * @param pFieldName the name of the field
	 * @return the value of the field
	 * @throws FEntityException if something goes wrong
	 * 
	 * @see de.jallefen.entity.IEntity#invokeGet(java.lang.String)
	 */
	public Object invokeGet(String pFieldName) throws FEntityException {
		try {
			FMappingManager tMappingManager = FMappingManager.getInstance();
			FMapping<?> tMapping = tMappingManager.getMapping(getClass());
			
			return getField(tMapping, pFieldName).invokeGet(this);
		} catch (FMappingException tException) {
			throw new FEntityException(getClass(), pFieldName, "failed to invoke get", tException);
		}
	}
	
	/**
	 * Invoke the setter method for the specified field name.
	 * 
	 * @param pValue the value to set
	 * @param pFieldName the name of the field
	 * @throws FEntityException if something goes wrong.
	 * 
	 * @see de.jallefen.entity.IEntity#invokeSet(java.lang.Object, java.lang.String)
	 */
	public void invokeSet(Object pValue, String pFieldName) throws FEntityException {
		try {
			FMappingManager tMappingManager = FMappingManager.getInstance();
			FMapping<?> tMapping = tMappingManager.getMapping(getClass());
			
			getField(tMapping, pFieldName).invokeSet(this, pValue);
		} catch (FMappingException tException) {
			throw new FEntityException(getClass(), pFieldName, "failed to invoke set", tException);
		}
	}

	/**
	 * Get the mapping field of the specified field name.
	 *
	 * @param pMapping the mapping of this entity
	 * @param pFieldName the name of the field
	 * @return the mapping field
	 * @throws FEntityException if the field name is invalid
	 */
	private FMappingField<?> getField(FMapping<?> pMapping, String pFieldName) throws FEntityException {
		FMappingField<?> tField = pMapping.getField(pFieldName);
		if (tField == null) {
			throw new FEntityException(getClass(), pFieldName, "invalid field name");
		}
		return tField;
	}
}

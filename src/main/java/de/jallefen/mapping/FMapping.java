package de.jallefen.mapping;

import de.jallefen.mapping.configuration.FConfigurationMapping;
import de.jallefen.mapping.persistence.FPersistenceMapping;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The resolved mapping of one class: its fields by name, and its persistence
 * and configuration mappings where it has them.
 */
public class FMapping<T> {

	private final Class<T> mMappedClass;
	private final Map<String, FMappingField<?>> mFields = new LinkedHashMap<String, FMappingField<?>>();
	private FPersistenceMapping<T> mPersistenceMapping = null;
	private FConfigurationMapping<T> mConfigurationMapping = null;

	public FMapping(Class<T> pMappedClass) {
		mMappedClass = pMappedClass;
	}

	public Class<T> getMappedClass() {
		return mMappedClass;
	}

	public void addField(FMappingField<?> pField) {
		mFields.put(pField.getName(), pField);
	}

	/**
	 * @return the field of the given name, or <code>null</code> if unknown
	 */
	public FMappingField<?> getField(String pName) {
		return mFields.get(pName);
	}

	/**
	 * @return the names of the fields in reading order
	 */
	public String[] getFieldNames() {
		return mFields.keySet().toArray(new String[mFields.size()]);
	}

	public void setPersistenceMapping(FPersistenceMapping<T> pPersistenceMapping) {
		mPersistenceMapping = pPersistenceMapping;
	}

	public boolean hasPersistenceMapping() {
		return mPersistenceMapping != null;
	}

	public FPersistenceMapping<T> getPersistenceMapping() {
		return mPersistenceMapping;
	}

	public void setConfigurationMapping(FConfigurationMapping<T> pConfigurationMapping) {
		mConfigurationMapping = pConfigurationMapping;
	}

	public boolean hasConfigurationMapping() {
		return mConfigurationMapping != null;
	}

	public FConfigurationMapping<T> getConfigurationMapping() {
		return mConfigurationMapping;
	}
}

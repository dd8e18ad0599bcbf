package de.jallefen.mapping.base.data;

import de.jallefen.mapping.configuration.data.FConfigurationData;
import de.jallefen.mapping.persistence.data.FPersistenceData;

import java.util.ArrayList;
import java.util.List;

public class FMappingData<T> {
	private Class<T> mMappedClass = null;
	private final List<FMappingFieldData<?>> mFieldData = new ArrayList<FMappingFieldData<?>>();
	
	private FPersistenceData<T> mPersistenceData = null;
	private FConfigurationData<T> mConfigurationData = null;
	
	public boolean hasPersistenceData() {
		return mPersistenceData != null;
	}
	
	public boolean hasConfigurationData() {
		return mConfigurationData != null;
	}
	
	public FPersistenceData<T> getPersistenceData() {
		return mPersistenceData;
	}
	
	/**
	 * Set persistent data to be resolved for class.
	 * 
	 * @param pPersistenceData the persistent data to be set
	 */
	public void setPersistenceData(FPersistenceData<T> pPersistenceData) {
		mPersistenceData = pPersistenceData;
	}
	
	public final FConfigurationData<T> getConfigurationData() {
		return mConfigurationData;
	}
	
	/**
	 * Set configuration data to be resolved for class.
	 * 
	 * @param pConfigurationData the configuration data to be set
	 */
	public final void setConfigurationData(FConfigurationData<T> pConfigurationData) {
		mConfigurationData = pConfigurationData;
	}
	
	/**
	 * Constructor for stored class.
	 * 
	 * @param pMappedClass the class to be mapped
	 */
	public FMappingData(Class<T> pMappedClass) {
		mMappedClass = pMappedClass;
	}
	
	public Class<T> getMappedClass() {
		return mMappedClass;
	}
	
	public List<FMappingFieldData<?>> getFieldData() {
		return mFieldData;
	}
	
	public void addFieldData(FMappingFieldData<?> pFieldData) {
		mFieldData.add(pFieldData);
	}
}

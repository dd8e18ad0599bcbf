/*
 * Collects persistence metadata for one mapped type: table names, a factory method name, and
 * ordered lists of field and relation descriptors. The constructor passes the new object to the
 * given mapping data through setPersistenceData, so the two refer to each other from the start.
 */
package de.jallefen.mapping.persistence.data;

import de.jallefen.mapping.base.data.FMappingData;

import java.util.ArrayList;
import java.util.List;

public class FPersistenceData<T> {
	private FMappingData<T> mMappingData;
	/**
	 * The bound is a supertype of T, so the persistence class may be T itself or a class T
	 * extends.
	 */
	private Class<? super T> mPersistenceClass;
	private String mTable;
	private String mSelectTable;
	private String mFactoryMethod;
	
	/**
	 * Both lists keep insertion order, and the getters return them directly, so changes made by
	 * callers show up here.
	 */
	private final List<FPersistenceFieldData> mPersistenceFieldData = new ArrayList<FPersistenceFieldData>();
	private final List<FPersistenceRelationData<?>> mPersistenceRelationData = new ArrayList<FPersistenceRelationData<?>>();
	
	public FPersistenceData(FMappingData<T> pMappingData, Class<? super T> pPersistenceClass) {
		mMappingData = pMappingData;
		mPersistenceClass = pPersistenceClass;
		// This runs on an object that is not fully set up yet: table, select table and factory
		// method are still null at this point.
		mMappingData.setPersistenceData(this);
	}
	
	public String getTable() {
		return mTable;
	}
	
	public void setTable(String pTable) {
		mTable = pTable;
	}
	
	public final String getSelectTable() {
		return mSelectTable;
	}
	
	public final void setSelectTable(String pSelectTable) {
		mSelectTable = pSelectTable;
	}
	
	public final String getFactoryMethod() {
		return mFactoryMethod;
	}
	
	public final void setFactoryMethod(String pFactoryMethod) {
		mFactoryMethod = pFactoryMethod;
	}
	
	public FMappingData<T> getMappingData() {
		return mMappingData;
	}
	
	public Class<? super T> getPersistenceClass() {
		return mPersistenceClass;
	}
	
	public List<FPersistenceFieldData> getPersistenceFieldData() {
		return mPersistenceFieldData;
	}
	
	public final List<FPersistenceRelationData<?>> getPersistenceRelationData() {
		return mPersistenceRelationData;
	}
	
	public void addPersistenceFieldData(FPersistenceFieldData pPersistenceFieldData) {
		mPersistenceFieldData.add(pPersistenceFieldData);
	}
	
	public void addPersistenceRelationData(FPersistenceRelationData<?> pPersistenceRelationData) {
		mPersistenceRelationData.add(pPersistenceRelationData);
	}
}

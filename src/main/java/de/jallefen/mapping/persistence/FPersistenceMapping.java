/*
 * Holds one mapped class's table names, key fields, column fields and relations, and moves objects
 * into and out of database rows by handing each step to those fields. The constructor ties this
 * mapping to its FMapping, and fields should be added before the first query, because column lists
 * are cached on first read and never rebuilt. Insert columns and prepared insert values are both
 * produced by walking the same field map, so they line up only while that map stays unchanged.
 */
package de.jallefen.mapping.persistence;

import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.persistence.relation.FPersistenceRelation;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.IResult;
import de.jallefen.persistence.database.IPreparedStatement;
import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.ICondition;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FPersistenceMapping<T> {
	private Class<T> mClass;
	private String mTable;
	private String mSelectTable;
	private Method mFactoryMethod;
	private boolean mAutoKey;
	/**
	 * Keyed by the lowercased column name, so "Name" and "NAME" count as the same column.
	 */
	private final Map<String, FPersistenceKeyField<?>> mPersistenceKeyFields = new HashMap<String, FPersistenceKeyField<?>>();
	private final Map<String, FPersistenceField<?>> mPersistenceFields = new HashMap<String, FPersistenceField<?>>();
	/**
	 * Keyed by the exact relation name, so relation lookups are case-sensitive, unlike field
	 * lookups.
	 */
	private final Map<String, FPersistenceRelation<?>> mPersistenceRelations = new HashMap<String, FPersistenceRelation<?>>();
	/**
	 * Built lazily on first request. Concurrent first calls may each build a list, and the last
	 * write wins.
	 */
	private volatile List<String> mCachedSelectColumns;
	private volatile List<String> mCachedPreparedInsertColumns;
	
	public FPersistenceMapping(FMapping<T> pMapping) {
		mClass = pMapping.getMappedClass();
		// Registers this object on the given mapping, so the mapping can reach it as soon as
		// construction ends.
		pMapping.setPersistenceMapping(this);
	}
	
	public Class<T> getMappedClass() {
		return mClass;
	}
	
	public boolean hasPersistenceField(String pFieldName) {
		if (pFieldName == null || pFieldName.equals("")) {
			return false;
		}
		// Lowercasing matches the keys written by addField, so the lookup ignores case.
		return mPersistenceFields.containsKey(pFieldName.toLowerCase());
	}
	
	public FPersistenceField<?> getPersistenceField(String pFieldName) {
		return mPersistenceFields.get(pFieldName.toLowerCase());
	}
	
	public Map<String, FPersistenceField<?>> getPersistenceFields() {
		return mPersistenceFields;
	}
	
	@SuppressWarnings("unchecked")
	public T newInstance() throws FMappingException {
		try {			
			// A factory method takes priority and is called statically, with no receiver and no
			// arguments.
			if(mFactoryMethod != null) {
				return (T)mFactoryMethod.invoke(null);
			}
			else if(mClass.isMemberClass() && !Modifier.isStatic(mClass.getModifiers())) {
				Class<?> tParent = mClass.getEnclosingClass();
				Constructor<T> tConstructor = mClass.getConstructor(tParent);
				return tConstructor.newInstance(tParent.newInstance());
			}
			else {
				return mClass.newInstance();
			}
		}
		catch (Exception tException) {
			// Every reflection or factory failure is wrapped, so callers only handle
			// FMappingException.
			throw new FMappingException(mClass, "failed to create instance", tException);
		}
	}
	
	public T newInstance(IResult pResult) throws FMappingException {
		T tInstance = this.newInstance();
		this.setSelectResult(tInstance, pResult);
		return tInstance;
	}
	
	public void addKeyField(FPersistenceKeyField<?> pPersistenceKeyField) throws FMappingException {
		// Duplicates are detected case-insensitively, so adding "Id" after "ID" is rejected.
		if (mPersistenceKeyFields.containsKey(pPersistenceKeyField.getColumnName().toLowerCase())) {
			throw new FMappingException(mClass, "persistence key field [" + pPersistenceKeyField.getColumnName() + "] already exists");
		}
		mPersistenceKeyFields.put(pPersistenceKeyField.getColumnName().toLowerCase(), pPersistenceKeyField);
	}
	
	public Collection<FPersistenceKeyField<?>> getPersistenceKeyFields() {
		return mPersistenceKeyFields.values();
	}
	
	public void addField(FPersistenceField<?> pPersistenceField) throws FMappingException {
		if (mPersistenceFields.containsKey(pPersistenceField.getColumnName().toLowerCase())) {
			throw new FMappingException(mClass, "persistence field [" + pPersistenceField.getColumnName() + "] already exists");
		}
		mPersistenceFields.put(pPersistenceField.getColumnName().toLowerCase(), pPersistenceField);
	}
	
	public void addRelation(FPersistenceRelation<?> pPersistenceRelation) throws FMappingException {
		if (mPersistenceRelations.containsKey(pPersistenceRelation.getName())) {
			throw new FMappingException(mClass, "persistence relation already exists");
		}
		mPersistenceRelations.put(pPersistenceRelation.getName(), pPersistenceRelation);
	}
	
	public boolean hasRelations() {
		return !mPersistenceRelations.isEmpty();
	}
	
	public FPersistenceRelation<?> getPersistenceRelation(String pName) {
		return mPersistenceRelations.get(pName);
	}
	
	public final Collection<FPersistenceRelation<?>> getPersistenceRelations() {
		return mPersistenceRelations.values();
	}
	
	public List<String> getSelectColumns() {
		// Fields added after the first call do not appear here, because the cached list is
		// returned unchanged.
		if (mCachedSelectColumns != null) {
			return mCachedSelectColumns;
		}
		else {
			List<String> tSelectColumns = new ArrayList<String>();
			for (FPersistenceField<?> tPersistenceField : mPersistenceFields.values()) {
				String tSelectColumn = tPersistenceField.getSelectColumn();
				if (tSelectColumn != null) {
					tSelectColumns.add(tSelectColumn);
				}
			}
			mCachedSelectColumns = tSelectColumns;
			return tSelectColumns;
		}
	}
	
	/**
	 * Adds one equality term per key field to the given condition and returns that same condition.
	 * With no key fields it comes back unchanged.
	 */
	public final ICondition getKeyCondition(EQueryType pQueryType, ICondition pCondition, Object pObject) throws FMappingException {
		try {
			for (FPersistenceKeyField<?> tKeyField : mPersistenceKeyFields.values()) {
				// The current key value is read from the object, so the condition matches the row
				// this object was loaded from or saved as.
				pCondition.equals(tKeyField.getQualifiedColumnName(pQueryType), tKeyField.getMappingField().invokeGet(pObject));
			}
			return pCondition;
		}
		catch (FPersistenceException tException) {
			throw new FMappingException(mClass, "failed to create key condition", tException);
		}
	}
	
	public void setSelectResult(Object pObject, IResult pResult) throws FMappingException {
		for (FPersistenceField<?> tPersistenceField : mPersistenceFields.values()) {
			tPersistenceField.setSelectResult(pResult, pObject);		
		}
	}
	
	public Map<String, Object> getInsertValues(Object pObject) throws FMappingException {
		Map<String, Object> tInsertValues = new HashMap<String, Object>();
		for (FPersistenceField<?> tPersistenceField : mPersistenceFields.values()) {
			tPersistenceField.addInsertValue(tInsertValues, pObject);
		}
		return tInsertValues;
	}
	
	/**
	 * Cached like the select columns. Its order must match the order in which
	 * setPreparedInsertValues binds values.
	 */
	public List<String> getPreparedInsertColumns() {
		if (mCachedPreparedInsertColumns != null) {
			return mCachedPreparedInsertColumns;
		}
		else {
			List<String> tPreparedInsertColumns = new ArrayList<String>();
			for (FPersistenceField<?> tPersistenceField : mPersistenceFields.values()) {
				String tPreparedInsertColumn = tPersistenceField.getPreparedInsertColumn();
				if (tPreparedInsertColumn != null) {
					tPreparedInsertColumns.add(tPreparedInsertColumn);
				}
			}
			mCachedPreparedInsertColumns = tPreparedInsertColumns;
			return tPreparedInsertColumns;
		}
	}
	
	public void setPreparedInsertValues(IPreparedStatement pPreparedStatement, Object pObject) throws FMappingException {
		// Parameter positions start at 1.
		int tPosition = 1;
		for (FPersistenceField<?> tPersistenceField : mPersistenceFields.values()) {
			// Each field returns the next free position, so a field can bind zero or more
			// parameters. For example, fields binding one, zero and one value leave positions 1,
			// 2, 2, 3.
			tPosition = tPersistenceField.setPreparedInsertValue(pPreparedStatement, tPosition, pObject);
		}
	}
	
	public Class<?> getAutoKeyType() {
		if (mPersistenceKeyFields.isEmpty()) {
			return null;
		}
		else {
			// With several key fields, the field chosen depends on HashMap iteration order.
			FPersistenceKeyField<?> tPersistenceKeyField = mPersistenceKeyFields.values().iterator().next();
			return tPersistenceKeyField.getMappingField().getType();
		}
	}
	
	public void setLastAutoKey(Object pKey, Object pObject) throws FMappingException {
		for (FPersistenceKeyField<?> tPersistenceKeyField : mPersistenceKeyFields.values()) {
			// Only keys in AUTO mode take the generated key. Other key modes keep their values.
			if (tPersistenceKeyField.getKeyMode() == EKeyMode.AUTO) {
				tPersistenceKeyField.setLastAutoKey(pKey, pObject);
			}
		}
	}
	
	public Map<String, Object> getUpdateValues(Object pObject) throws FMappingException {
		Map<String, Object> tUpdateValues = new HashMap<String, Object>();
		for (FPersistenceField<?> tPersistenceField : mPersistenceFields.values()) {
			tPersistenceField.addUpdateValue(tUpdateValues, pObject);
		}
		return tUpdateValues;
	}
	
	public String getTable() {
		return mTable;
	}
	
	public void setTable(String pTable) {
		mTable = pTable;
	}
	
	public String getSelectTable() {
		// Falls back to the write table when no select table is set. For example, a null or empty
		// select table with table "orders" yields "orders".
		return ((mSelectTable != null) && (!mSelectTable.isEmpty()) ? mSelectTable : mTable);
	}
	
	public final void setSelectTable(String pSelectTable) {
		mSelectTable = pSelectTable;
	}
	
	public final Method getFactoryMethod() {
		return mFactoryMethod;
	}
	
	public final void setFactoryMethod(Method pFactoryMethod) {
		mFactoryMethod = pFactoryMethod;
	}
	
	public boolean hasAutoKey() {
		return mAutoKey;
	}
	
	public void setAutoKey(boolean pAutoKey) {
		mAutoKey = pAutoKey;
	}
}

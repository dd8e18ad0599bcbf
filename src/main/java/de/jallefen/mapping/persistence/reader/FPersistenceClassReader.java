/*
 * Reads persistence metadata from classes implementing IPersistable instead of from annotations.
 * An instance is created through the no-argument constructor and asked for the table name and key
 * info. Every field declared on the persistence class or its supertypes then becomes field data
 * with the field name as its column, and the key fields and their key modes come from the key
 * info. Select table, factory method, select-only flags and relations are not produced here.
 */
package de.jallefen.mapping.persistence.reader;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.base.data.FMappingFieldData;
import de.jallefen.mapping.persistence.FPersistenceKeyInfo;
import de.jallefen.mapping.persistence.IPersistable;
import de.jallefen.mapping.persistence.data.FPersistenceData;
import de.jallefen.mapping.persistence.data.FPersistenceFieldData;
import de.jallefen.mapping.persistence.data.FPersistenceKeyFieldData;

import java.lang.reflect.Field;
import java.util.List;

public class FPersistenceClassReader<T> extends FPersistenceReader<T> {

	/**
	 * True when the class or any supertype implements IPersistable.
	 */
	public static boolean isReadable(Class<?> pClass) {
		if (IPersistable.class.isAssignableFrom(pClass))
			return true;
		if (pClass.getSuperclass() != null)
			return isReadable(pClass.getSuperclass());
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? super T> getPersistenceClass(Class<? super T> pClass) {
		if (IPersistable.class.isAssignableFrom(pClass))
			return pClass;
		if (pClass.getSuperclass() != null)
			return (Class<? super T>) getPersistenceClass(pClass.getSuperclass());
		return null;
	}

	@Override
	public FPersistenceData<T> read(FMappingData<T> pMappingData) throws FMappingException {
		Class<? super T> tPersistenceClass = (Class<? super T>) getPersistenceClass(pMappingData.getMappedClass());
		if (tPersistenceClass == null)
			return null;
		
		sLogger.debug("persistence mapping is based on {}", tPersistenceClass.getName());
		
		IPersistable tPersistable = null;
		try {
			// Needs an accessible no-argument constructor; any failure, including an exception
			// thrown by the constructor, is wrapped into an FMappingException.
			tPersistable = (IPersistable) tPersistenceClass.newInstance();
		} catch (Exception tException) {
			throw new FMappingException(tPersistenceClass, "failed to create instance for class based persistence mapping", tException);
		}
		
		FPersistenceData<T> tPersistenceMappingData = new FPersistenceData<T>(pMappingData, tPersistenceClass);

		tPersistable.getTable();
		String tTable = tPersistable.getTable();
		if (tTable == null || tTable.length() == 0)
			throw new FMappingException(tPersistenceClass, "getTable() is null or empty");
		sLogger.trace("persistence table: {}", tTable);
		tPersistenceMappingData.setTable(tTable);

		// SelectTable and FactoryMethod are not supported in class based persistence mapping
				
		sLogger.trace("reading persistence fields ...");
		readFields(pMappingData, tPersistable.getKeyInfo());
		
		return tPersistenceMappingData;
	}
	
	// read in field data
	private void readFields(FMappingData<T> pMappingData, FPersistenceKeyInfo pKeyInfo) throws FMappingException {
		FPersistenceData<T> tPersistenceData = pMappingData.getPersistenceData();
		Class<?> tPersistenceClass = tPersistenceData.getPersistenceClass();
		List<FMappingFieldData<?>> tFieldList = pMappingData.getFieldData();
		for (FMappingFieldData<?> tFieldData : tFieldList) {
			Field tField = tFieldData.getField();
			if (tField.getDeclaringClass().isAssignableFrom(tPersistenceClass)) {
				// Keys are matched by the Java field name, and the column set below is always the
				// field name too.
				boolean tIsKey = pKeyInfo.isKey(tField.getName());
				
				sLogger.trace("reading persistence data for field: {}", tFieldData.getName());
					
				FPersistenceFieldData tPersistenceFieldData = null;
				// key or standard field data
				if (tIsKey) {
					FPersistenceKeyFieldData tPersistenceKeyFieldData = new FPersistenceKeyFieldData();
					// get key mode from key info
					tPersistenceKeyFieldData.setKeyMode(pKeyInfo.getKeyMode(tField.getName()));
					tPersistenceFieldData = tPersistenceKeyFieldData;
						
					sLogger.trace("field is key, key mode: {}", tPersistenceKeyFieldData.getKeyMode());
				} else
					tPersistenceFieldData = new FPersistenceFieldData();
					
				tPersistenceFieldData.setFieldName(tFieldData.getName());
					
				tPersistenceFieldData.setColumn(tFieldData.getName());
				sLogger.trace("column name: {}", tPersistenceFieldData.getColumn());
					
				tPersistenceData.addPersistenceFieldData(tPersistenceFieldData);
			}
		}
		
		// The key info's completeness is checked once, after all fields have been visited, and
		// failure aborts the whole read.
		if (!pKeyInfo.isComplete())
			throw new FMappingException(tPersistenceClass, "key fields are not complete");
	}	
}

/*
 * Maps a class without annotations: every private, non-final, non-static, non-transient field of
 * the class and its superclasses becomes field data with a derived name, a get or is getter and a
 * set setter.
 */
package de.jallefen.mapping.base.reader;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.base.data.FMappingFieldData;

import java.lang.reflect.Field;

public class FClassReader<T> extends FBaseReader<T> {
	/**
	 * Always true, so FBaseReader.getReader returns this reader whenever no class in the chain
	 * carries AMappable.
	 */
	public static boolean isReadable(Class<?> pClass) {
		// class based mapping reader is always available
		return true;
	}

	@Override
	public Class<? super T> getMappingClass(Class<? super T> pClass) {
		// The class is its own mapping base, so read starts at pClass itself.
		return pClass;
	}

	@Override
	public FMappingData<T> read(Class<T> pClass) throws FMappingException
	{
		sLogger.debug("mapping is based on {}", pClass.getName());
		FMappingData<T> tMappingData = new FMappingData<T>(pClass);
		
		sLogger.trace("reading fields ...");
		
		readFields(tMappingData, pClass);
		
		return tMappingData;
	}
	
	private void readFields(FMappingData<T> pMappingData, Class<? super T> pClass) throws FMappingException {
		Field[] tFields = pClass.getDeclaredFields();
		
		for (Field tField : tFields) {
			if (isValidField(tField)) {
				FMappingFieldData<?> tFieldData = FMappingFieldData.createMappingFieldData(tField, tField.getType());
				tFieldData.setName(convertFieldName(tField.getName()));
				tFieldData.setGetter(createGetterName(tFieldData.getName(), tField.getType()));
				tFieldData.setSetter(createSetterName(tFieldData.getName()));
				
				sLogger.trace("    create field data for {} [{}: {}, {}]",
						new Object[] {
							tFieldData.getName(),
							tFieldData.getType().getName(),
							tFieldData.getGetter(),
							tFieldData.getSetter()
						});
				
				pMappingData.addFieldData(tFieldData);
			}
		}
		
		// Climbs until getSuperclass returns null, listing subclass fields before inherited ones;
		// a boolean field gets an is getter, other types a get getter.
		if (pClass.getSuperclass() != null)
			readFields(pMappingData, pClass.getSuperclass());
	}
}

/*
 * Turns each field data record of a mapped class into an FMappingField by resolving its getter,
 * setter and optional factory method through reflection, then adds it to the mapping in list
 * order. The first unresolvable method stops the loop with an FMappingException, and fields
 * already added to the mapping stay there.
 */
package de.jallefen.mapping.base.mapper;

import de.jallefen.mapping.FMapper;
import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingField;
import de.jallefen.mapping.FMappingSupport;
import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.base.data.FMappingFieldData;

import java.lang.reflect.Method;
import java.util.List;

public class FBaseMapper extends FMapper {
	@Override
	protected <T> void map(FMapping<T> pMapping, FMappingData<T> pMappingData) throws FMappingException {
		List<FMappingFieldData<?>> tFieldDataList = pMappingData.getFieldData();
		Class<T> tClass = pMappingData.getMappedClass();
		sLogger.trace("mapping base data");
		
		for (FMappingFieldData<?> tFieldData : tFieldDataList) {
			// Created before the lookups so that each exception can name the failing field.
			FMappingField<?> tMappingField = FMappingField.createMappingField(tFieldData);
			
			String tGetterName = tFieldData.getGetter();
			try {
				// getMethod finds only public methods, inherited ones included, and here only one
				// taking no arguments.
				tMappingField.setGetMethod(tClass.getMethod(tGetterName));
			} catch (NoSuchMethodException tException) {
				throw new FMappingException(tClass, tMappingField, "get method [" + tGetterName
						+ "()] required");
			}
			
			String tSetterName = tFieldData.getSetter();
			try {
				// Parameter types must match exactly: a setter declared with a supertype of the
				// field type is not found.
				tMappingField.setSetMethod(tClass.getMethod(tSetterName, tFieldData.getType()));
			} catch (NoSuchMethodException tException) {
				throw new FMappingException(tClass, tMappingField, "set method [" + tSetterName
						+ "()] required");
			}
			
			String tFactoryMethod = tFieldData.getFactoryMethod();
			if (tFactoryMethod != null) {
				try {
					// The factory must be a public method with no parameters.
					Method tMethod = tClass.getMethod(tFactoryMethod);
					Class<?> tFieldType = tFieldData.getType();
					
					if (FMappingSupport.isEnumerationType(tMappingField)) {
						// enumeration level is ignored while testing for assignability
						// on factory method's return type
						tFieldType = FMappingSupport.getEnumerationComponentType(tMappingField);
					}
					
					// The return type may be the expected type or a subtype, e.g. an expected
					// Number accepts a factory returning Integer but not the reverse.
					if (tFieldType.isAssignableFrom(tMethod.getReturnType())) {
						tMappingField.setFactoryMethod(tMethod);
					} else
						throw new FMappingException(tClass, tMappingField,
								"factory method [" + tFactoryMethod
										+ "()] with return type [" + tFieldType
										+ "] required");
				} catch (NoSuchMethodException tException) {
					// This message reports the declared field type, even for enumeration fields.
					throw new FMappingException(tClass, tMappingField,
							"factory method [" + tFactoryMethod
									+ "()] with return type [" + tFieldData.getType()
									+ "] required");
				}
			}
			
			// Reached only after every lookup for this field has succeeded.
			pMapping.addField(tMappingField);
			sLogger.trace("    creating mapped field: {}", tMappingField.getName());
		}
	}
}

/*
 * Builds mapping data for classes that carry the AMappable annotation, or inherit from a class
 * that does. The nearest annotated class in the superclass chain decides the field mode. Its
 * declared fields, plus those of all its superclasses, become field data with a name, a getter and
 * a setter. In FULL mode every valid field is taken with derived names; in ANNOTATED mode only
 * fields marked with AMappableField are taken, and each non-empty annotation attribute replaces
 * the derived value.
 */
package de.jallefen.mapping.base.reader;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.base.EFieldMode;
import de.jallefen.mapping.base.annotations.AMappable;
import de.jallefen.mapping.base.annotations.AMappableField;
import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.base.data.FMappingFieldData;

import java.lang.reflect.Field;

public class FAnnotationReader<T> extends FBaseReader<T> {
	/**
	 * Walks the superclass chain starting with the class itself, returning true as soon as any
	 * class in it carries AMappable and false once getSuperclass yields null.
	 */
	public static boolean isReadable(Class<?> pClass) {
		if (pClass.isAnnotationPresent(AMappable.class))
			return true;
		else
			// no type annotation on class: ask superclass
			if (pClass.getSuperclass() != null)
				return isReadable(pClass.getSuperclass());
			else
				return false;
	}

	@Override
	public Class<? super T> getMappingClass(Class<? super T> pClass) {
		// Returns the nearest annotated class, starting with the given class: for C extends B
		// extends A with only B annotated, C gives B; null means no class in the chain is
		// annotated.
		if (pClass.isAnnotationPresent(AMappable.class))
			return pClass;
		else
			if (pClass.getSuperclass() != null)
				return getMappingClass(pClass.getSuperclass());
			else
				return null;
	}

	@Override
	public FMappingData<T> read(Class<T> pClass) throws FMappingException
	{
		// Fields are collected from the mapping class upward, so in the example above fields
		// declared only in C are left out, although the data is keyed to C.
		Class<? super T> tMappingClass = getMappingClass(pClass);
		
		// Null tells the caller this reader does not apply; no exception is raised.
		if (tMappingClass == null)
			return null;
		
		sLogger.debug("mapping is based on {}", tMappingClass.getName());
		
		FMappingData<T> tMappingData = new FMappingData<T>(pClass);
		
		sLogger.trace("reading fields ...");
		
		AMappable tMappable = tMappingClass.getAnnotation(AMappable.class);
		
		if (tMappable != null) {
			EFieldMode tFieldMode = tMappable.FieldMode();
			
			sLogger.trace("field mode: {}", tFieldMode);
			
			readFields(tMappingData, tMappingClass, tFieldMode);
		} else
			throw new FMappingException(tMappingClass, "annotation [AMappable] not found");
		
		return tMappingData;
	}
	
	private void readFields(FMappingData<T> pMappingData, Class<? super T> pClass, EFieldMode pFieldMode) throws FMappingException {
		Field[] tFields = pClass.getDeclaredFields();
		
		for (Field tField : tFields) {
			FMappingFieldData<?> tFieldData = null;
			
			if (isValidField(tField)) {
				switch (pFieldMode) {
				case FULL:
					tFieldData = FMappingFieldData.createMappingFieldData(tField, tField.getType());
					tFieldData.setName(convertFieldName(tField.getName()));
					tFieldData.setGetter(createGetterName(tFieldData.getName(), tField.getType()));
					tFieldData.setSetter(createSetterName(tFieldData.getName()));
					break;
				case ANNOTATED:
					if (tField.isAnnotationPresent(AMappableField.class)) {
						AMappableField tFieldAnnotation = tField.getAnnotation(AMappableField.class);
						
						if (tFieldAnnotation == null)
							break;
						
						// Object.class is the annotation's default and means the declared type is
						// used; any other value becomes the field data type.
						Class<?> tType = tFieldAnnotation.Type();
						
						if (tType == Object.class)
							tType = tField.getType();
						
						tFieldData = FMappingFieldData.createMappingFieldData(tField, tType);
						
						String tName = tFieldAnnotation.Name();
						
						if (tName.length() == 0)
							tName = convertFieldName(tField.getName());
						
						tFieldData.setName(tName);
						
						// The getter prefix comes from the declared field type, not from tType, so
						// setting Type does not switch between is and get; a boolean field with
						// Name "Active" gets isActive and setActive.
						String tGetterName = tFieldAnnotation.Getter();
						
						if (tGetterName.length() == 0)
							tGetterName = createGetterName(tName, tField.getType());
						
						tFieldData.setGetter(tGetterName);
						
						String tSetterName = tFieldAnnotation.Setter();
						
						if (tSetterName.length() == 0)
							tSetterName = createSetterName(tName);
						
						tFieldData.setSetter(tSetterName);
						
						// An empty FactoryMethod is the default and leaves the field data without
						// a factory method.
						if (tFieldAnnotation.FactoryMethod() != null && !tFieldAnnotation.FactoryMethod().isEmpty())
							tFieldData.setFactoryMethod(tFieldAnnotation.FactoryMethod());
					}
					break;
				// Reached only for a mode other than the two above, and it aborts reading the
				// whole class.
				default:
					throw new FMappingException(pClass, "no field mode specified");
				}
				
				if (tFieldData != null) {
					sLogger.trace("create field data for {} [{}: {}, {}]",
							new Object[] {
								tFieldData.getName(),
								tFieldData.getType().getName(),
								tFieldData.getGetter(),
								tFieldData.getSetter()
							});
					
					pMappingData.addFieldData(tFieldData);
				}
			}
		}
		
		// Recursing after the loop puts each class's fields before its superclasses' fields, and
		// the same field mode applies all the way up, even to superclasses that carry their own
		// AMappable.
		if (pClass.getSuperclass() != null)
			readFields(pMappingData, pClass.getSuperclass(), pFieldMode);
	}
}

package de.jallefen.mapping.base.reader;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingReader;
import de.jallefen.mapping.base.data.FMappingData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class FBaseReader<T> extends FMappingReader<T> {
	/**
	 * The annotation reader takes precedence. FClassReader.isReadable always returns true, so the
	 * final return of null is not reached.
	 */
	public static final <T> FBaseReader<T> getReader(Class<T> pClass) {
		sLogger.debug("determine base mapping reader for {}", pClass.getName());
		
		if (FAnnotationReader.isReadable(pClass)) {
			sLogger.debug("use annotation based reader");
			return new FAnnotationReader<T>();
		} else if (FClassReader.isReadable(pClass)) {
			sLogger.debug("use class based reader");
			return new FClassReader<T>();
		} else
			sLogger.debug("no compatible reader found");
		
		return null;
	}
	
	protected FBaseReader() {
	}
	
	/**
	 * @return the class the mapping of the given class is based on,
	 * 		or <code>null</code> if there is none
	 */
	public abstract Class<? super T> getMappingClass(Class<? super T> pClass);
	
	public abstract FMappingData<T> read(Class<T> pClass) throws FMappingException;
	
	/**
	 * Determine getter name from field name and type.
	 * <p>
	 * A leading <code>m</code> of the name is removed; <code>boolean</code> fields
	 * get the prefix <code>is</code>, all others the prefix <code>get</code>.
	 * 
	 * @param pName the field name
	 * @param pType the field type
	 * @return the getter name
	 */
	protected String createGetterName(String pName, Class<?> pType) {
		String tName = pName;
		
		// For example, "mName" gives "getName", and a boolean "mActive" gives "isActive".
		if (tName.startsWith("m"))
			tName = tName.substring(1);
		
		// Only primitive boolean gets "is"; a Boolean wrapper gets "get".
		if (pType.equals(boolean.class))
			return "is" + tName;
		else
			return "get" + tName;
	}
	
	protected boolean isValidField(Field pField) {
		// All four conditions must hold; these are the field rules listed for both EFieldMode
		// constants.
		return Modifier.isPrivate(pField.getModifiers())
			&& ! Modifier.isFinal(pField.getModifiers())
			&& ! Modifier.isStatic(pField.getModifiers())
			&& ! Modifier.isTransient(pField.getModifiers());
	}
	
	/**
	 * Determine setter for field name.
	 * <p>
	 * The name is prefixed with <code>set</code> as it is.
	 * 
	 * @param pName the field name
	 * @return the setter name
	 */
	protected String createSetterName(String pName) {
		// Unlike createGetterName, no leading "m" is removed here.
		return "set" + pName;
	}
	
}

package de.jallefen.mapping;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Helpers for enumeration fields: arrays and collections.
 */
public final class FMappingSupport {

	private FMappingSupport() {
	}

	/**
	 * @return <code>true</code> if the field holds an array or a collection
	 */
	public static boolean isEnumerationType(FMappingField<?> pField) {
		return pField.getType().isArray() || Collection.class.isAssignableFrom(pField.getType());
	}

	/**
	 * @return the component type of an array field, the type argument of a
	 *         collection field, or <code>null</code> if it can't be determined
	 */
	public static Class<?> getEnumerationComponentType(FMappingField<?> pField) {
		if (pField.getType().isArray())
			return pField.getType().getComponentType();
		Type tType = pField.getField().getGenericType();
		if (tType instanceof ParameterizedType) {
			Type[] tArguments = ((ParameterizedType) tType).getActualTypeArguments();
			if (tArguments.length == 1 && tArguments[0] instanceof Class)
				return (Class<?>) tArguments[0];
		}
		return null;
	}
}

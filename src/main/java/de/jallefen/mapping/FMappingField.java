/*
 * Holds the reflective handles of one mapped field, copied from its read field data, plus getter,
 * setter and factory methods attached later. It calls the getter and setter reflectively and turns
 * each reflection failure into an FMappingException naming the target's class and this field.
 */
package de.jallefen.mapping;

import de.jallefen.mapping.base.data.FMappingFieldData;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One resolved field of a mapping: its name, type and the methods to get and
 * set its value.
 */
public class FMappingField<F> {

	private final Field mField;
	private final String mName;
	private final Class<F> mType;
	/**
	 * The get and set methods stay null until their setters attach them, so invokeGet and
	 * invokeSet need those calls first.
	 */
	private Method mGetMethod = null;
	private Method mSetMethod = null;
	private Method mFactoryMethod = null;

	public static <F> FMappingField<F> createMappingField(FMappingFieldData<F> pFieldData) {
		return new FMappingField<F>(pFieldData);
	}

	private FMappingField(FMappingFieldData<F> pFieldData) {
		mField = pFieldData.getField();
		mName = pFieldData.getName();
		mType = pFieldData.getType();
	}

	public String getName() {
		return mName;
	}

	public Class<F> getType() {
		return mType;
	}

	public Field getField() {
		return mField;
	}

	public void setGetMethod(Method pMethod) {
		mGetMethod = pMethod;
	}

	public void setSetMethod(Method pMethod) {
		mSetMethod = pMethod;
	}

	/**
	 * @return the method creating new values of the field, or <code>null</code>
	 */
	public Method getFactoryMethod() {
		return mFactoryMethod;
	}

	public void setFactoryMethod(Method pMethod) {
		mFactoryMethod = pMethod;
	}

	public Object invokeGet(Object pTarget) throws FMappingException {
		return invoke(mGetMethod, pTarget);
	}

	public void invokeSet(Object pTarget, Object pValue) throws FMappingException {
		invoke(mSetMethod, pTarget, pValue);
	}

	/**
	 * An InvocationTargetException is unwrapped, so the thrown exception carries the accessor's
	 * own failure. An IllegalArgumentException, such as a wrongly typed value passed to the
	 * setter, keeps its message in the text.
	 */
	private Object invoke(Method pMethod, Object pTarget, Object... pArgs) throws FMappingException {
		try {
			return pMethod.invoke(pTarget, pArgs);
		} catch (IllegalAccessException tException) {
			throw new FMappingException(pTarget.getClass(), this, "method [" + pMethod.getName() + "] not accessible", tException);
		} catch (IllegalArgumentException tException) {
			throw new FMappingException(pTarget.getClass(), this, "method [" + pMethod.getName() + "] failed: " + tException.getMessage(), tException);
		} catch (InvocationTargetException tException) {
			throw new FMappingException(pTarget.getClass(), this, "method [" + pMethod.getName() + "] failed", tException.getCause());
		}
	}
}

/*
 * Holds the mapping metadata for one reflected field: its declared type, a name, the names of its
 * getter and setter, and an optional factory method name. The static factory sets only the field
 * and type, so the other values must be filled in through the setters before FBaseMapper resolves
 * these names into methods.
 */
package de.jallefen.mapping.base.data;

import java.lang.reflect.Field;

public class FMappingFieldData<F> {
	private Field mField       = null;
	private String mName       = null;
	private Class<F> mType     = null;
	private String mGetter     = null;
	private String mSetter     = null;
	/**
	 * Stays null when the field has no factory method; FBaseMapper skips the factory lookup in
	 * that case.
	 */
	private String mFactoryMethod = null;
	
	/**
	 * Name, getter, setter and factory method are left null here and must be set afterwards.
	 */
	public static <F> FMappingFieldData<F> createMappingFieldData(Field pField, Class<F> pType) {
		FMappingFieldData<F> tMappingFieldData = new FMappingFieldData<F>(pField);
		tMappingFieldData.setType(pType);
		return tMappingFieldData;
	}
	
	private FMappingFieldData(Field pField) {
		mField = pField;
	}
	
	public Field getField() {
		return mField;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		this.mName = pName;
	}

	public Class<F> getType() {
		return mType;
	}

	public void setType(Class<F> pType) {
		this.mType = pType;
	}

	public String getGetter() {
		return mGetter;
	}

	public void setGetter(String pGetter) {
		this.mGetter = pGetter;
	}

	public String getSetter() {
		return mSetter;
	}

	public void setSetter(String pSetter) {
		this.mSetter = pSetter;
	}

	public final String getFactoryMethod() {
		return mFactoryMethod;
	}

	public final void setFactoryMethod(String pFactoryMethod) {
		this.mFactoryMethod = pFactoryMethod;
	}
}

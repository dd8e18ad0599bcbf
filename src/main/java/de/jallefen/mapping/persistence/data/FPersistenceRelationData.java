/*
 * Describes a relation held by one field: the field's name, its declared type, the relation kind,
 * what it relates to, and whether it is optional. Instances come only from the static factory,
 * which copies the name and type from the mapping field data. Relation type and target stay null,
 * and optional stays false, until their setters are called.
 */
package de.jallefen.mapping.persistence.data;

import de.jallefen.mapping.base.data.FMappingFieldData;
import de.jallefen.mapping.persistence.relation.ERelationType;

public class FPersistenceRelationData<F> {
	private String mFieldName = null;
	private Class<F> mFieldType = null;
	private ERelationType mRelationType = null;
	private String mRelatedTo = null;
	private boolean mOptional = false;
	
	/**
	 * The type parameter F ties the stored field type to the mapping field's type.
	 */
	public static <F> FPersistenceRelationData<F> createPersistenceRelationData(FMappingFieldData<F> pMappingFieldData) {
		FPersistenceRelationData<F> tPersistenceRelationData = new FPersistenceRelationData<F>();
		tPersistenceRelationData.setFieldName(pMappingFieldData.getName());
		tPersistenceRelationData.setFieldType(pMappingFieldData.getType());
		return tPersistenceRelationData;
	}
	
	private FPersistenceRelationData() {
		super();
	}
	
	public final String getFieldName() {
		return mFieldName;
	}
	
	public final void setFieldName(String pFieldName) {
		mFieldName = pFieldName;
	}
	
	public final Class<F> getFieldType() {
		return mFieldType;
	}
	
	public final void setFieldType(Class<F> pFieldType) {
		mFieldType = pFieldType;
	}
	
	public final ERelationType getRelationType() {
		return mRelationType;
	}
	
	public final void setRelationType(ERelationType pRelationType) {
		mRelationType = pRelationType;
	}
	
	public final String getRelatedTo() {
		return mRelatedTo;
	}
	
	public final void setRelatedTo(String pRelatedTo) {
		mRelatedTo = pRelatedTo;
	}
	
	public final boolean isOptional() {
		return mOptional;
	}
	
	public final void setOptional(boolean pOptional) {
		mOptional = pOptional;
	}
}

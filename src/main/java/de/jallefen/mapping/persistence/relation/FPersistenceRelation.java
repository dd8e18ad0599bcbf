/*
 * Models the link between a parent mapped object and the child objects held in one of its mapping
 * fields. The static factory looks up that field by name and picks a concrete relation from the
 * relation type. Callers then register pairs of parent and child persistence fields with
 * addRelationField. Those pairs drive three operations: copying parent values into a child
 * (transferData), building a join condition that equates qualified parent and child columns, and
 * building a condition that selects the children of one parent object. Subclasses supply the child
 * mapping, the child type and how loaded children are stored in the parent; pairs must be
 * registered before these operations, since each one loops over the current list and does nothing
 * while it is empty.
 */
package de.jallefen.mapping.persistence.relation;

import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingField;
import de.jallefen.mapping.persistence.FPersistenceField;
import de.jallefen.mapping.persistence.data.FPersistenceRelationData;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.ICondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class to mapping-item relations.
 *
 * @param <F>
 */
public abstract class FPersistenceRelation<F> {
	
	/**
	 * Pair of a parent field and the child field it is related to.
	 */
	private final class FPersistenceRelationField {
		/**
		 * One pairing of a parent column field with the child column field that mirrors it, set
		 * once by the constructor.
		 */
		FPersistenceField<?> mParentField = null;
		FPersistenceField<?> mChildField = null;
		
		public FPersistenceRelationField(FPersistenceField<?> pParentField, FPersistenceField<?> pChildField) {
			mParentField = pParentField;
			mChildField = pChildField;
		}
		
		/**
		 * Copies the value of the parent field into the child field.
		 *
		 * @param pParent
		 * @param pChild
		 * @throws FMappingException
		 */
		public void transferData(Object pParent, Object pChild) throws FMappingException {
			// Reads the parent's value through the parent mapping field's getter and writes it
			// with the child's setter, e.g. a parent whose field holds 7 leaves 7 in the paired
			// child field.
			getChildMappingField().invokeSet(pChild, getParentMappingField().invokeGet(pParent));
		}
		
		public FMappingField<?> getParentMappingField() {
			return mParentField.getMappingField();
		}
		
		public FPersistenceField<?> getParentPersistenceField() {
			return mParentField;
		}
		
		public FMappingField<?> getChildMappingField() {
			return mChildField.getMappingField();
		}
		
		public FPersistenceField<?> getChildPersistenceField() {
			return mChildField;
		}
	}
	
	/**
	 * Holds ERelationType.getDefault() until setRelationType replaces it.
	 */
	private ERelationType mRelationType = ERelationType.getDefault();
	private FMappingField<F> mMappingField = null;
	/**
	 * Read by subclasses when children are stored; a to-many relation that is not optional rejects
	 * an empty child list.
	 */
	private boolean mOptional = false;
	/**
	 * Kept in insertion order, and every loop below walks it in that order; nothing stops the same
	 * pair being added twice, in which case it is applied twice.
	 */
	private final List<FPersistenceRelationField> mPersistenceRelationFields = new ArrayList<>();
	
	
	
	/**
	 * Method createPersistenceRelation
	 * 
	 * @param pMapping
	 * @param pPersistenceRelationData
	 * @return
	 * @throws FMappingException
	 */
	@SuppressWarnings ("unchecked")
	public static <F> FPersistenceRelation<F> createPersistenceRelation(FMapping<?> pMapping,
			FPersistenceRelationData<F> pPersistenceRelationData) throws FMappingException {
		String tFieldName = pPersistenceRelationData.getFieldName();
		// The unchecked cast ties the looked-up field to the caller's type parameter F.
		FMappingField<F> tMappingField = (FMappingField<F>) pMapping.getField(tFieldName);
		
		if (tMappingField == null) {
			throw new FMappingException(pMapping.getMappedClass(),
					"no mapping field for persistence relation " + tFieldName + " found");
		}
		
		// Only ONE_TO_ONE and ONE_TO_MANY return a relation; any other type leaves the switch and
		// reaches the exception below. The new relation has no field pairs yet.
		switch (pPersistenceRelationData.getRelationType()) {
			case ONE_TO_ONE: {
				return new FPersistenceOneToOneRelation<F>(tMappingField);
			}
			case ONE_TO_MANY: {
				return new FPersistenceOneToManyRelation<F>(tMappingField);
			}
		}
		
		throw new FMappingException(pMapping.getMappedClass(),
				"relation type " + pPersistenceRelationData.getRelationType() + " not supported");
	}
	
	protected FPersistenceRelation(FMappingField<F> pMappingField) {
		mMappingField = pMappingField;
	}
	
	/**
	 * Returns the return type of the field's factory method if it has one, else the field type.
	 *
	 * @return
	 */
	protected Class<?> getFieldType(FMappingField<F> pMappingField) {
		// A factory method's return type takes precedence over the declared field type.
		if (pMappingField.getFactoryMethod() != null) {
			return pMappingField.getFactoryMethod().getReturnType();
		} else {
			return pMappingField.getType();
		}
	}
	
	public abstract FMapping<?> getChildMapping() throws FMappingException;
	
	public abstract Class<?> getChildType() throws FMappingException;
	
	public void addRelationField(FPersistenceField<?> pParentPersistenceField, FPersistenceField<?> pChildPersistenceField) {
		mPersistenceRelationFields.add(new FPersistenceRelationField(pParentPersistenceField, pChildPersistenceField));
	}
	
	/**
	 * Method transferData
	 *
	 * @param pParent
	 * @param pChild
	 * @throws FMappingException
	 */
	public void transferData(Object pParent, Object pChild) throws FMappingException {
		// Copies each registered pair into the child; with no pairs the child is left unchanged.
		for (FPersistenceRelationField tRelationField : mPersistenceRelationFields) {
			tRelationField.transferData(pParent, pChild);
		}
	}
	
	/**
	 * Method setChildsToParent
	 *
	 * @param pParent
	 * @param pChilds
	 * @throws FMappingException
	 */
	public abstract <C> void setChildsToParent(Object pParent, List<C> pChilds) throws FMappingException;
	
	// SQL-Stuff
	/**
	 * Method getJoinCondition
	 *
	 * @param pQueryType
	 * @param pCondition
	 * @return
	 * @throws FMappingException
	 */
	public final ICondition getJoinCondition(EQueryType pQueryType, ICondition pCondition) throws FMappingException {
		try {
			// Adds one column-to-column equality per pair to the caller's condition, which is
			// modified in place and returned; qualified names keep parent and child columns apart
			// in the joined query.
			for (FPersistenceRelationField tPersistenceRelationField : mPersistenceRelationFields) {
				pCondition.equalsField(tPersistenceRelationField.getParentPersistenceField().getQualifiedColumnName(pQueryType),
						tPersistenceRelationField.getChildPersistenceField().getQualifiedColumnName(pQueryType));
			}
			
			return pCondition;
		} catch (FPersistenceException tException) {
			// Persistence errors are rethrown as mapping errors against the relation field's type.
			throw new FMappingException(mMappingField.getType(), "failed to create relation condition", tException);
		}
	}
	
	/**
	 * Method getRelationCondition
	 *
	 * @param pCondition
	 * @param pObject
	 * @return
	 * @throws FMappingException
	 */
	public final ICondition getRelationCondition(ICondition pCondition, Object pObject) throws FMappingException {
		try {
			for (FPersistenceRelationField tPersistenceRelationField : mPersistenceRelationFields) {
				// Compares each unqualified child column with the current value of the matching
				// field on pObject, e.g. child column = 7 for a parent holding 7, so only that
				// parent's children match.
				pCondition.equals(tPersistenceRelationField.getChildPersistenceField().getColumnName(),
						tPersistenceRelationField.getParentMappingField().invokeGet(pObject));
			}
			
			return pCondition;
		} catch (FPersistenceException tException) {
			throw new FMappingException(mMappingField.getType(), "failed to create relation condition", tException);
		}
	}

	public final ERelationType getRelationType() {
		return mRelationType;
	}
	
	public final void setRelationType(ERelationType pRelationType) {
		mRelationType = pRelationType;
	}
	
	public final String getName() {
		return mMappingField.getName();
	}
	
	public final FMappingField<F> getMappingField() {
		return mMappingField;
	}

	public final boolean isOptional() {
		return mOptional;
	}
	
	public final void setOptional(boolean pOptional) {
		mOptional = pOptional;
	}
}

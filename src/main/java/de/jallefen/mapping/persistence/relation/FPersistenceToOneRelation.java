/*
 * Relation whose field holds one related object: the child type is the field's type, its mapping
 * comes from the mapping manager singleton, and loaded children are set on the parent after a
 * count check.
 */
package de.jallefen.mapping.persistence.relation;

import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingField;
import de.jallefen.mapping.FMappingManager;

import java.util.List;

/**
 * Mapping relation to one other mapping.
 *
 * @param <F>
 */
public abstract class FPersistenceToOneRelation<F> extends FPersistenceRelation<F> {
	
	protected FPersistenceToOneRelation(FMappingField<F> pMappingField) {
		super(pMappingField);
	}
	
	@Override
	public FMapping<?> getChildMapping() throws FMappingException {
		return FMappingManager.getInstance().getMapping(getFieldType(getMappingField()));
	}
	
	@Override
	public Class<?> getChildType() throws FMappingException {
		return getFieldType(getMappingField());
	}
	
	/**
	 * Method setChildsToParent
	 *
	 * @param pParent
	 * @param pChilds
	 */
	@Override
	public <C> void setChildsToParent(Object pParent, List<C> pChilds) throws FMappingException {
		// An empty list is allowed only when the relation is optional, and then the field is left
		// untouched.
		if (!isOptional() && pChilds.isEmpty()) {
			throw new FMappingException(getMappingField().getType(), "no child elements for non optional relattion");
		}
		
		if (pChilds.isEmpty()) {
			return;
		}
		
		// Two or more children throw; exactly one is set through the field.
		if (pChilds.size() != 1) {
			throw new FMappingException(getMappingField().getType(), "more then one result for an one to one relation");
		}
		
		getMappingField().invokeSet(pParent, pChilds.get(0));
	}
}

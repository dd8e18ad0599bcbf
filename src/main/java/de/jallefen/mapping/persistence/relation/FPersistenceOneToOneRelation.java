/*
 * One-to-one relation that hands its mapping field to the to-one base unchanged.
 */
package de.jallefen.mapping.persistence.relation;

import de.jallefen.mapping.FMappingField;

public class FPersistenceOneToOneRelation<F> extends FPersistenceToOneRelation<F> {
	
	protected FPersistenceOneToOneRelation(FMappingField<F> pMappingField) {
		super(pMappingField);
	}
}

/*
 * One-to-many relation that hands its mapping field to the to-many base and adds no behavior.
 */
package de.jallefen.mapping.persistence.relation;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingField;

public class FPersistenceOneToManyRelation<F> extends FPersistenceToManyRelation<F> {
	
	protected FPersistenceOneToManyRelation(FMappingField<F> pMappingField) throws FMappingException {
		super(pMappingField);
	}
	
}

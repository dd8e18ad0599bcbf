package de.jallefen.mapping.persistence.relation;

/**
 * Enum-Type for the container kinds of a to-many relation.
 */
public enum ERelationEnumType {
	ARRAY,
	COLLECTION
}

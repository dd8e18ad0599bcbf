/*
 * Classifies relations by whether each side can hold several elements; each constant sets the
 * parent and child multiplicity flags.
 */
package de.jallefen.mapping.persistence.relation;

/**
 * Enum-Type for the different relation types.
 */
public enum ERelationType {
	ONE_TO_ONE(false, false),
	ONE_TO_MANY(false, true),
	MANY_TO_ONE(true, false),
	MANY_TO_MANY(true, true);
	
	private boolean mMultiParent = false;
	private boolean mMultiChild = false;
	
	ERelationType(boolean pMultiParent, boolean pMultiChild) {
		mMultiParent = pMultiParent;
		mMultiChild = pMultiChild;
	}
	
	public boolean hasMultipleChilds() {
		return mMultiChild;
	}
	
	public boolean hasMultipleParents() {
		return mMultiParent;
	}
	
	@Override
	public String toString() {
		// Gives the lowercase constant name, so MANY_TO_ONE prints as many_to_one.
		return name().toLowerCase();
	}
	
	public static ERelationType getDefault() {
		return ONE_TO_MANY;
	}
}

/*
 * Field descriptor for a key column that adds a key mode, which stays null until it is set.
 */
package de.jallefen.mapping.persistence.data;

import de.jallefen.mapping.persistence.EKeyMode;

public class FPersistenceKeyFieldData extends FPersistenceFieldData {
	private EKeyMode mKeyMode = null;	
	
	public EKeyMode getKeyMode() {
		return mKeyMode;
	}
	
	public void setKeyMode(EKeyMode pKeyMode) {
		mKeyMode = pKeyMode;
	}
}

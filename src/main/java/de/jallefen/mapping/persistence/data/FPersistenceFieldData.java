/*
 * Describes how one field maps to a column and whether it is only read in selects; key fields use
 * the key subclass.
 */
package de.jallefen.mapping.persistence.data;

public class FPersistenceFieldData {
	private String mFieldName = null;
	private String mColumn = null;
	private boolean mSelectOnly = false;
	
	/**
	 * Key status comes from the runtime subclass, not from a stored flag.
	 */
	public boolean isKey() {
		return this instanceof FPersistenceKeyFieldData;
	}
	
	public String getFieldName() {
		return mFieldName;
	}
	
	public void setFieldName(String pFieldName) {
		mFieldName = pFieldName;
	}
	
	public String getColumn() {
		return mColumn;
	}
	
	public void setColumn(String pColumn) {
		mColumn = pColumn;
	}
	
	public final boolean isSelectOnly() {
		return mSelectOnly;
	}
	
	public final void setSelectOnly(boolean pSelectOnly) {
		mSelectOnly = pSelectOnly;
	}
}

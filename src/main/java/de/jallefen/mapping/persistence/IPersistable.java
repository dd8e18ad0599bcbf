/*
 * Contract for objects that report their table name and key information.
 */
package de.jallefen.mapping.persistence;

public interface IPersistable {
	public String getTable();
	public FPersistenceKeyInfo getKeyInfo();
}

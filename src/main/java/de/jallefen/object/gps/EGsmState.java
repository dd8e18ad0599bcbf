/*
 * Enumerates registration states (UNKNOWN, REGISTERED, SEARCHING, ROAMING, DENIED) with no
 * behaviour attached.
 */
package de.jallefen.object.gps;

public enum EGsmState {
	UNKNOWN,
	REGISTERED,
	SEARCHING,
	ROAMING,
	DENIED
}

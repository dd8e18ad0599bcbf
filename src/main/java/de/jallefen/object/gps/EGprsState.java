/*
 * Enumerates connection states, from UNKNOWN and DISABLED through connecting, connected and
 * disconnecting.
 */
package de.jallefen.object.gps;

public enum EGprsState {
	UNKNOWN,
	DISABLED,
	CONNECTING,
	CONNECTED,
	DISCONNECTING,
	DISCONNECTED
}

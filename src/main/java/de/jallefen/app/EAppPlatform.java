/*
 * Enumerates five platform constants, with UNKNOWN alongside the named operating-system families.
 */
package de.jallefen.app;

public enum EAppPlatform {

   LINUX, OSX, UNIX, UNKNOWN, WINDOWS

}

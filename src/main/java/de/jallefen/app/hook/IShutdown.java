/*
 * Callback contract for objects that release their resources when the application stops.
 */
package de.jallefen.app.hook;

public interface IShutdown {
    void shutdown();
}

/*
 * Lifecycle contract for modules that the application server starts and stops in registration
 * order.
 */
package de.jallefen.app.server;

public interface IApplicationModule {

    public void start() throws Exception;

    public void stop() throws Exception;
    
}

package de.jallefen.util;

public interface ITimerEvent
{
	/**
	 * Wird aufgerufen, wenn der Timer gestartet wurde
	 * @param pMS Zeit in Millisekunden
	 */
	public void started(long pMS);
	
	/**
	 * Wird bei jedem Tick des Timers aufgerufen
	 * @param pMS Zeit in Millisekunden
	 */
	public void tick(long pMS);
	
	/**
	 * Wird aufgerufen, wenn der Timer gestoppt wurde
	 * @param pMS Zeit in Millisekunden
	 */
	public void stopped(long pMS);

	/**
	 * Wird aufgerufen, wenn der Timer zurückgesetzt wurde
	 */
	public void resetted();
}

/*
 * Message type the manager passes to receivers. Each implementation answers a boolean check
 * against one receiver.
 */
package de.jallefen.web.continuation;

public interface IContinuationMessage
{
   boolean checkMessage(FContinuationReceiver pReceiver);
}

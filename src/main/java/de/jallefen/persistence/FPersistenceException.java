/*
 * Persistence failure type whose constructors can prefix the message with the name of the
 * connection or result involved, as "name: message", or use that name alone as the message when
 * only a cause is given.
 */
package de.jallefen.persistence;

import de.jallefen.FException;

public class FPersistenceException extends FException
   {
   private static final long serialVersionUID = 6081845838152340422L;

   public FPersistenceException(String pMessage)
      {
      super(pMessage);
      return;
      }
   
   public FPersistenceException(String pMessage, Throwable pCause)
      {
      super(pMessage, pCause);
      }
   
   /**
    * The connection must be non-null, because its name is read to build the message.
    */
   public FPersistenceException(FConnection pConnection, String pMessage)
      {
      super(pConnection.getName() + ": " + pMessage);
      }
   
   public FPersistenceException(FConnection pConnection,
         Throwable pCause)
      {
      super(pConnection.getName(), pCause);
      }
   
   public FPersistenceException(FConnection pConnection, String pMessage,
         Throwable pCause)
      {
      super(pConnection.getName() + ": " + pMessage, pCause);
      }
   
   public FPersistenceException(IResult pResult, String pMessage)
      {
      super(pResult.getName() + ": " + pMessage);
      }
   
   public FPersistenceException(IResult pResult,
         Throwable pCause)
      {
      super(pResult.getName(), pCause);
      }
   
   }

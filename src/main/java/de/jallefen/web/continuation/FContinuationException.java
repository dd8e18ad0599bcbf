/*
 * Exception for continuation errors that only passes a message, a cause, or both on to the
 * FException constructors, with no state of its own.
 */
package de.jallefen.web.continuation;

import de.jallefen.FException;

public class FContinuationException extends FException
{
   private static final long serialVersionUID = 6296611692854104459L;

   public FContinuationException(String pMessage)
   {
      super(pMessage);
   }

   public FContinuationException(Throwable pCause)
   {
      super(pCause);
   }

   public FContinuationException(String pMessage, Throwable pCause)
   {
      super(pMessage, pCause);
   }
}

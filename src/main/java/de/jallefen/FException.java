/*
 * Declares the project's checked exception type, whose four constructors pass an optional message
 * and an optional cause on to Exception.
 */
package de.jallefen;

public class FException extends Exception {

   private static final long serialVersionUID = -5580404665471358725L;

   /**
    * Leaves both the message and the cause unset.
    */
   public FException() {
      // NOP
   }

   /**
    * @param pMessage
    */
   public FException(final String pMessage) {
      super(pMessage);
   }

   /**
    * @param pCause
    */
   public FException(final Throwable pCause) {
      super(pCause);
   }

   /**
    * @param pMessage
    * @param pCause
    */
   public FException(final String pMessage, final Throwable pCause) {
      super(pMessage, pCause);
   }

}

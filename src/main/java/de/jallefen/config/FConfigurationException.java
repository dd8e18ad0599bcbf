/*
 * Configuration error carrying a message and, optionally, the underlying cause, as when the reader
 * wraps an XML failure.
 */
package de.jallefen.config;

import de.jallefen.FException;

public class FConfigurationException extends FException
{
   /*
    * ===============================================================
    * ======================= static variables ======================
    */

   private static final long serialVersionUID = -6075640663857217429L;

   /*
    * ===============================================================
    * ====================== constructor ============================
    */

   public FConfigurationException(String pMessage)
   {
      super(pMessage);
   }

   public FConfigurationException(String pMessage, Throwable pCause)
   {
      super(pMessage, pCause);
   }
}

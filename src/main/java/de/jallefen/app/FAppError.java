package de.jallefen.app;

import de.jallefen.app.i18n.FLocalizer;

/**
 * This class describes an error that can occur on application runtime.
 * It holds a short and exact error-message and an error severity. The
 * severity gives a status of error that occured. The nested enumeration
 * stores the error constants.
 *
 */
public class FAppError {

   /**
    * This Nested Enumeration stores the level of Error Severity that
    * can occure on underlying system.
    *
    */
   public enum ERROR_SEVERITY {
      /**
       * Declaration order runs from least to most severe, which sets ordinal and compareTo order.
       */
      INFO, WARN, ERROR, CRITICAL
   }

   /**
    * Message that occured on occurance of error.
    */
   private String mMessage              = null;

   /**
    * Severity of error that occured.
    */
   private ERROR_SEVERITY mSeverity     = null;

   /**
    * Enumeration of the core error constants.
    *
    */
   public enum CORE_ERROR implements IErrorConstant {

      /**
       * The strings are localization keys, resolved by FLocalizer.getL10nValue, not display text.
       */
      APPLICATION_SPRINGERROR(ERROR_SEVERITY.CRITICAL, "error.application.SpringFailure"),
      APPLICATION_PARAMETERERROR(ERROR_SEVERITY.CRITICAL, "error.application.ParameterFailure"),
      APPLICATION_SECURITYCHECK(ERROR_SEVERITY.ERROR,"error.application.SecurityCheckFailed"),
      APPLICATION_WRITETOENTITY_FAILED(ERROR_SEVERITY.CRITICAL,"error.application.writetoentity.failed"),
      APPLICATION_NOTSUPPORTED(ERROR_SEVERITY.CRITICAL,"error.application.not.supported");;

      private ERROR_SEVERITY mSeverity    = null;
      private String mMessage             = null;

      private CORE_ERROR(ERROR_SEVERITY pSeverity, String pMessage) {
         mSeverity = pSeverity;
         mMessage = pMessage;
      }

      @Override
      public String getMessage() {
         return mMessage;
      }

      @Override
      public String getLocalizedMessage(final FLocalizer pLocalizer) {
         // A null localizer causes a NullPointerException.
         return pLocalizer.getL10nValue(mMessage);
      }

      @Override
      public ERROR_SEVERITY getSeverity() {
         return mSeverity;
      }

      @Override
      public FAppError getError() {
         // Each call returns a new FAppError holding the raw key, not the localized text.
         return new FAppError(getMessage(),getSeverity());
      }
   }

   /**
    * Constructor with message that describes the error that occures.
    * @param pMessage Describing the error that occured.
    */
   public FAppError(final String pMessage,
                    final ERROR_SEVERITY pSeverity) {
      // pMessage is stored unchanged; getMessage returns it as given, and getLocalizedMessage uses
      // it as the lookup key.
      mMessage = pMessage;
      mSeverity = pSeverity;
   }

   /**
    * @return Returns the mMessage.
    */
   public String getMessage() {
      return mMessage;
   }

   /**
    * @return Returns the mSeverity.
    */
   public ERROR_SEVERITY getSeverity() {
      return mSeverity;
   }

   /**
    * @param pLocalizer A localizer that provides access to localized messages.
    * @return Returns the translated message by an localizer.
    */
   public String getLocalizedMessage(final FLocalizer pLocalizer) {
      return pLocalizer.getL10nValue(mMessage);
   }
}

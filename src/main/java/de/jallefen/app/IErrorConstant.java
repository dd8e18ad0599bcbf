package de.jallefen.app;

import de.jallefen.app.i18n.FLocalizer;

public interface IErrorConstant {

   
   /**
    * This method returns the raw error message id. That maybe used for further
    * localization within the application.
    * @return Returns the raw error message.
    */
   String getMessage();
   
   /**
    * This method returns the localized message.
    * @param pLocalizer A localizer that provides access the l10n messages.
    * @return Returns the localized message.
    */
   String getLocalizedMessage(final FLocalizer pLocalizer);
   
   /**
    * Returns the {@link FAppError.ERROR_SEVERITY} that describes the intense of the error.
    * @return Returns the {@link FAppError.ERROR_SEVERITY}.
    */
   FAppError.ERROR_SEVERITY getSeverity();
   
   /**
    * Returns a newly created {@link FAppError} of the provides constants.
    * @return Returns a newly created {@link FAppError}.
    */
   FAppError getError();
}

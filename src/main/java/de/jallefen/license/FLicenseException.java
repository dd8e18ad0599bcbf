/*
 * Unchecked exception for licensing errors, plus a helper that turns a numeric HASP error code
 * into a readable message. Because it extends RuntimeException, code such as the FDongleFeatures
 * constructor can throw it without forcing its callers to catch or declare it. getHaspMessage
 * reads only its argument, never the exception's own message, so it gives the same text on any
 * instance.
 */
package de.jallefen.license;

/**
 * This exception is thrown whenever an error in the License
 * management occurred.
 * 
 * 
 */
public class FLicenseException extends RuntimeException
  {
  /**
   * Fixed serialization version; serialized instances stay compatible only while this value is
   * unchanged.
   */
  private static final long serialVersionUID =
    9169469706490743814L;

  /**
   * No message is set, so getMessage returns null for instances built this way.
   */
  public FLicenseException()
    {
    }

  /**
   * The text is handed to RuntimeException and comes back from getMessage.
   */
  public FLicenseException(String pMessage)
    {
    super(pMessage);
    }

  /**
   * Returns the appropriate error message for the given ERROR code
   * from the Hasp API.
   * 
   * @param pHaspErrorCode
   *            HASP error code
   * @return String describing this error.
   */
  public String getHaspMessage(int pHaspErrorCode)
    {
    // A plain switch over the listed codes; any code without a case, such as 2, 51 or a negative
    // value, reaches default instead of failing.
    switch (pHaspErrorCode) {
    // Code 0 is the only case whose text reports success; every other case describes a failure.
    case 0:
      return "HASP: OK";
    case 1:
      return "Request exceeds the HASP SRM protection key memory range.";
    case 3:
      return "System out of memory.";
    case 4:
      return "Too many open sessions.";
    case 5:
      return "Access to Feature denied.";
    case 6:
      return "Legacy decryption function cannot work on the Feature.";
    case 7:
      return "HASP SRM protection key no longer available.";
    case 8:
      return "Encrypted/decrypted data length too short to execute function call.";
    case 9:
      return "Invalid handle passed to function.";
    case 10:
      return "Specified File ID not recognized by API.";
    case 11:
      return "Installed driver too old to execute function.";
    case 12:
      return "Real-time clock (rtc) not available.";
    case 13:
      return "Generic error from host system call.";
    case 14:
      return "Required driver not installed.";
    case 15:
      return "Unrecognized file format for update.";
    case 16:
      return "Unable to execute function in this context.";
    case 17:
      return "Binary data passed to function does not contain an update.";
    case 18:
      return "HASP SRM license you requested to update not found.";
    case 19:
      return "Required XML tags not found. Contents in binary data are missing or invalid.";
    case 20:
      return "Update request not supported by HASP SRM protection key.";
    case 21:
      return "Update counter not set correctly.";
    case 22:
      return "Invalid Vendor Code passed.";
    case 23:
      return "HASP SRM protection key does not support encryption type.";
    case 24:
      return "Passed time value outside supported value range.";
    case 25:
      return "Real-time clock battery out of power.";
    case 26:
      return "Acknowledge data requested by the update, ack_data parameter is NULL.";
    case 27:
      return "Program running remotely on a terminal server.";
    case 28:
      return "Requested Feature type not implemented.";
    case 29:
      return "Unknown algorithm used in V2C file.";
    case 30:
      return "Signature verification operation failed.";
    case 31:
      return "Requested Feature no longer available.";
    case 32:
      return "Access log not enabled.";
    case 33:
      return "Communication error between program and local HASP License Manager.";
    case 34:
      return "Vendor Code not recognized by API.";
    case 35:
      return "Invalid XML specification.";
    case 36:
      return "Invalid XML scope.";
    case 37:
      return "Too many HASP SRM protection keys currently connected.";
    case 38:
      return "Too many users currently connected.";
    case 39:
      return "Session has been interrupted.";
    case 40:
      return "Communication error between local and remote HASP License Managers.";
    case 41:
      return "Feature expired.";
    case 42:
      return "HASP License Manager version too old.";
    case 43:
      // This text and the one for code 52 contain embedded newline characters, so they print
      // across several lines.
      return "Input/output error occurred in secure storage area of HASP SL key\nOR\nIn the case of a HASP HL key, USB communication error occurred.";
    case 44:
      return "Update installation not permitted.";
    case 45:
      return "System time has been tampered with.";
    case 46:
      return "Communication error occurred in secure channel.";
    case 47:
      return "Corrupt data exists in secure storage area of HASP SRM protection key.";
    case 48:
      return "Unable to find Vendor library.";
    case 49:
      return "Unable to load Vendor library.";
    case 50:
      return "Unable to locate any Feature matching scope.";
    case 52:
      return "HASP SL key incompatible with machine hardware. HASP SL key locked to different hardware.\nOR\nIn the case of a V2C file, conflict between HASP SL key data and machine hardware data. HASP SL key locked to different hardware.";
    case 53:
      return "Login denied because of user restrictions.";
    case 54:
      return "Trying to install a V2C file with an update counter that is out of sequence with update counter in the HASP SRM protection key. Values of update counter in file are lower than those in HASP SRM protection key.";
    case 55:
      return "Trying to install a V2C file with an update counter that is out of sequence with the update counter in the HASP SRM protection key. First value in file is more than 1 greater than value in HASP SRM protection key.";
    case 56:
      return "Vendor library too old.";
    // The codes from 400 upward report problems with the API's dynamic library, the scope length
    // or the API itself, not with a key.
    case 400:
      return "Unable to locate dynamic library for API.";
    case 401:
      return "Dynamic library for API is invalid.";
    case 501:
      return "Scope string too long (max. length 32 KB).";
    // Code 698 returns the same text as code 28.
    case 698:
      return "Requested Feature type not implemented.";
    case 699:
      return "Internal error occurred in API.";
    // The message is built from the number itself; for example, 51 gives "HASP: Unknown error with
    // ID 51".
    default:
      return "HASP: Unknown error with ID " + Integer.toString(pHaspErrorCode);
    }
    }

  }

/*
 * Holds a login and password given at construction and hands them to JavaMail as credentials when
 * a session asks for authentication.
 */
package de.jallefen.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Utility class of the mailsupport classes.
 */
public class FPasswordAuthenticator extends Authenticator {
	String mLogin     = null;
	String mPassword  = null;
	
	FPasswordAuthenticator( String pLogin, String pPassword ) {
		mLogin     = pLogin;
		mPassword  = pPassword;
	}
	
	/**
	 * Builds a fresh credentials object from the two stored fields on every call.
	 */
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication( mLogin, mPassword );
	}
}

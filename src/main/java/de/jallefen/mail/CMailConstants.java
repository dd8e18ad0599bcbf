package de.jallefen.mail;

import javax.mail.Folder;

/**
 * Class contains all constants needed for using the de.jallefen.mail classes.
 * 
 * Enumerations are as follow:
 * 
 * MAILPROVIDER
 * 
 * FOLDER_MODE
 */
public final class CMailConstants {
	private CMailConstants() {}

	public enum MAILPROVIDER {
		
		/**
		 * The lowercase strings are the JavaMail protocol names.
		 */
		IMAP( "imap" ),
		POP3( "pop3" ),
		SMTP( "smtp" );
		private String mProvider = null;
		private MAILPROVIDER( String pProvider ) {
			mProvider = pProvider;
		}
		public String getProvider() {
			return mProvider;
		}
	}

	public enum FOLDER_MODE {
		/**
		 * Carries the javax.mail.Folder open-mode constants, so getMode() can be passed to
		 * Folder.open.
		 */
		READONLY( Folder.READ_ONLY ),
		READWRITE( Folder.READ_WRITE );
		private int mMode = 0;
		private FOLDER_MODE( int pMode ) {
			mMode = pMode;
		}
		public int getMode() {
			return mMode;
		}
	}
}

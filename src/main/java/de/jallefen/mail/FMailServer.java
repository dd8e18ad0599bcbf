package de.jallefen.mail;

/**
 * A Mailserver is used to send mails (it cannot be used to access mailinboxes).
 */
public class FMailServer {
	
	private static volatile FMailServer sInstance = null;
	
	private String mServer   = null;

	String mLogin    = null;
	String mPassword = null;
	
	/**
	 * Creates a new MailServer
	 *  
	 * @param pServer IP or name of server
	 * @param pLogin Login name
	 * @param pPassword Password name
	 */
	private FMailServer( String pServer, String pLogin, String pPassword ) {
		mServer   = pServer;
		mLogin    = pLogin;
		mPassword = pPassword;
		sInstance = this;
	}
	
	public static final synchronized FMailServer getInstance() {
		return sInstance;
	}
	
	public synchronized FSendMail getSendMail() {
		return new FSendMail( mServer, mLogin, mPassword );
	}
}

package de.jallefen.mail;

import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * A mailbox represents a session on a remote server.
 */
public class FMailBox {

	private String mHost     = null;
	private String mUser     = null;
	private String mPassword = null;

	private Store mStore = null;

	/**
	 * Creates a new Mailbox.
	 * 
	 * Mailbox will use ssl for communication.
	 * 
	 * Arguments may be <code>null</code>.
	 * 
	 * @param pHost Address of the server to use.
	 * @param pUser User name for the server.
	 * @param pPassword Password for the user.
	 */
	public FMailBox( String pHost, String pUser, String pPassword ) {
		mHost = pHost;
		mUser = pUser;
		mPassword = pPassword;
	}

	/**
	 * Creates a connection to the remote server using the supplied protocol.
	 * 
	 * @param pProvider The default protocol. (e.g. imap, pop3, smtp, ...)
	 * 
	 * @throws FMailException If the protocol is not supported
	 * @throws FMailException If the connection attempt fails.
	 */
	public void connect( CMailConstants.MAILPROVIDER pProvider ) throws FMailException {
		// SSL connection for imap
        Security.addProvider(new Provider());

        final Properties tProperties = System.getProperties();
        tProperties.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        tProperties.setProperty("mail.imap.socketFactory.fallback", "false");
        tProperties.setProperty("mail.imap.socketFactory.port", "993");
        tProperties.setProperty("mail.imap.timeout", "30000");

        final Session tSession = Session.getInstance(tProperties);
        
		try {
			if ( ( mStore != null ) && mStore.isConnected() ) {
				disconnect();
			}
			mStore   = tSession.getStore( pProvider.getProvider() );
			mStore.connect( mHost, mUser, mPassword );
		}
		catch ( NoSuchProviderException tException ) {
			throw new FMailException( "provider " + pProvider.getProvider() + " not supported", tException );
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "connection failed", tException );
		}
	}

	/**
	 * Closes the connection to a remote server.
	 * 
	 * @throws FMailException
	 */
	public void disconnect() throws FMailException {
		if ( ( mStore != null ) && mStore.isConnected() ) {
			try {
				mStore.close();
			}
			catch ( MessagingException tException ) {
				throw new FMailException( "error closing connection", tException );
			}
		}
	}

	/**
	 * Retrieves a mail folder from the mailbox.
	 * 
	 * @param pFolder Path and name of the folder to retrieve.
	 * @return The folder.
	 * @throws FMailException
	 */
	public FMailFolder getFolder( String pFolder ) throws FMailException {
		try {
			Folder tFolder = mStore.getFolder( pFolder );
			return new FMailFolder( tFolder );
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting folder " + pFolder, tException );
		}
	}

}

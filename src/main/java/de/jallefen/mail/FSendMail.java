package de.jallefen.mail;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail with a text and attachments over the SMTP server of a
 * {@link FMailServer}.
 */
public class FSendMail {

	private final String mServer;
	private final String mLogin;
	private final String mPassword;
	private final List<FAttachment> mAttachments = new ArrayList<FAttachment>();

	/**
	 * @param pServer IP or name of the SMTP server
	 * @param pLogin login name, or <code>null</code> for none
	 * @param pPassword password
	 */
	FSendMail( String pServer, String pLogin, String pPassword ) {
		mServer   = pServer;
		mLogin    = pLogin;
		mPassword = pPassword;
	}

	/**
	 * Adds an attachment to the mail.
	 *
	 * @param pName the file name of the attachment
	 * @param pContentType its content type
	 * @param pData its data
	 */
	public void addAttachment( String pName, String pContentType, byte[] pData ) {
		mAttachments.add( new FAttachment( pName, pContentType, pData ) );
	}

	/**
	 * Sends the mail with the added attachments.
	 *
	 * @param pFrom sender address
	 * @param pTo receiver addresses, comma separated
	 * @param pSubject the subject
	 * @param pText the text
	 * @throws FMailException if the mail can't be sent
	 */
	public void send( String pFrom, String pTo, String pSubject, String pText ) throws FMailException {
		Properties tProperties = new Properties();
		tProperties.setProperty( "mail.smtp.host", mServer );
		boolean tAuthenticate = mLogin != null && mLogin.length() > 0;
		tProperties.setProperty( "mail.smtp.auth", String.valueOf( tAuthenticate ) );
		Session tSession = Session.getInstance( tProperties, tAuthenticate ? new FPasswordAuthenticator( mLogin, mPassword ) : null );
		try {
			MimeMessage tMessage = new MimeMessage( tSession );
			tMessage.setFrom( new InternetAddress( pFrom ) );
			tMessage.setRecipients( Message.RecipientType.TO, InternetAddress.parse( pTo ) );
			tMessage.setSubject( pSubject, "UTF-8" );
			if ( mAttachments.isEmpty() ) {
				tMessage.setText( pText, "UTF-8" );
			}
			else {
				MimeMultipart tMultipart = new MimeMultipart();
				MimeBodyPart tTextPart = new MimeBodyPart();
				tTextPart.setText( pText, "UTF-8" );
				tMultipart.addBodyPart( tTextPart );
				for ( FAttachment tAttachment : mAttachments ) {
					MimeBodyPart tPart = new MimeBodyPart();
					tPart.setDataHandler( new DataHandler( tAttachment ) );
					tPart.setFileName( tAttachment.getName() );
					tMultipart.addBodyPart( tPart );
				}
				tMessage.setContent( tMultipart );
			}
			Transport.send( tMessage );
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "failed to send mail to " + pTo, tException );
		}
	}
}

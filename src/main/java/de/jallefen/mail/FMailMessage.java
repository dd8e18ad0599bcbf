package de.jallefen.mail;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Implements a mail message
 */
public class FMailMessage {

	private Message mMessage = null;
	
	/**
	 * Constructor 
	 * 
	 * @param pMessage Message
	 */
	FMailMessage( Message pMessage ) {
		mMessage = pMessage;
	}
	
	/**
	 * Gets the sender address
	 * 
	 * @return String
	 * @throws FMailException Failure getting address
	 */
	public String getFrom() throws FMailException {
		try {
			return mMessage.getFrom()[0].toString();
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting address from message " + mMessage.getMessageNumber(), tException );
		}
	}

	/**
	 * Gets the subject
	 * 
	 * @return String
	 * @throws FMailException Failure getting subject
	 */
	public String getSubject() throws FMailException {
		try {
			return mMessage.getSubject();
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting address from message " + mMessage.getMessageNumber(), tException );
		}
	}

	/**
	 * Gets the contents content-type. 
	 * 
	 * @return Content-Type
	 * @throws FMailException Failure getting content-type
	 */
	public String getContentType() throws FMailException {
		try {
			return mMessage.getContentType();
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting address from message " + mMessage.getMessageNumber(), tException );
		}
	}

	/**
	 * Gets the textual contents of the message.
	 * 
	 * @return String or <code>null</code> if there is no textual content 
	 * @throws FMailException Failure getting content
	 */
	public String getTextContent() throws FMailException {
		try {
			if ( mMessage.getContent() == null ) return null;
			if ( ! ( mMessage.getContent() instanceof String ) ) return null;
			return (String) mMessage.getContent();
		}
		catch ( Exception tException ) {
			throw new FMailException( "error getting text content from message " + mMessage.getMessageNumber(), tException );
		}
	}

	/**
	 * Marks the message as being read.
	 * 
	 * @throws FMailException Failure marking message.
	 */
	public void markRead() throws FMailException {
		try {
			mMessage.setFlag( Flags.Flag.SEEN, true );
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error marking message " + mMessage.getMessageNumber() + " as read", tException );
		}
	}


	/**
	 * Gets if the message has been assigned the Flags.Flag.RECENT flag.
	 * 
	 * @return If the message has been assigned the Flags.Flag.RECENT flag
	 * @throws FMailException Failure getting flags
	 */
	public boolean isNew() throws FMailException{
		try {
			return mMessage.isSet( Flags.Flag.RECENT );
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting flags from message " + mMessage.getMessageNumber(), tException );
		}
	}

	/**
	 * Gets if the message has been assigned the Flags.Flag.SEEN flag.
	 * 
	 * @return If the message has been assigned the Flags.Flag.SEEN flag
	 * @throws FMailException Failure getting flags
	 */
	public boolean isRead() throws FMailException {
		try {
			return mMessage.isSet( Flags.Flag.SEEN );
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting flags from message " + mMessage.getMessageNumber(), tException );
		}
	}

	/**
	 * Gets if the message has been assigned the Flags.Flag.DELETED flag.
	 * 
	 * @return If the message has been assigned the Flags.Flag.DELETED flag
	 * @throws FMailException Failure getting flags
	 */
	public boolean isDeleted() throws FMailException {
		try {
			return mMessage.isSet( Flags.Flag.DELETED );
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting flags from message " + mMessage.getMessageNumber(), tException );
		}
	}

}

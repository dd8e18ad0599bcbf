package de.jallefen.mail;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Implements a mail folder
 */
public class FMailFolder {
	
	public static final String INBOX = "INBOX";
	
	private Folder mFolder = null;
	
	/**
	 * Constructor
	 *  
	 * @param pFolder Folder
	 */
	FMailFolder( Folder pFolder ) {
		mFolder = pFolder;
	}

	/**
	 * Opens the Folder. 
	 * 
	 * @param pMode FOLDER_MODE.READONLY or FOLDER_MODE.READWRITE 
	 * 
	 * @throws FMailException Failure opening folder.
	 */
	public void open( CMailConstants.FOLDER_MODE pMode ) throws FMailException {
		try {
			if ( mFolder != null ) mFolder.open( pMode.getMode() );
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error opening folder " + mFolder.getFullName(), tException );
		}
	}

	/**
	 * Closes the Folder.
	 * 
	 * @param pDelete Whether or not deleted Messages are to be removed from this Folder.
	 * 
	 * @throws FMailException Failure closing folder
	 */
	public void close( boolean pDelete ) throws FMailException {
		try {
			if ( ( mFolder != null ) && mFolder.isOpen() ) mFolder.close( pDelete );
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error closing folder " + mFolder.getFullName(), tException );
		}
	}

	/**
	 * Retrieves all messages from the folder.
	 * 
	 * @return All messages in the folder
	 * @throws FMailException Failure getting messages
	 */
	public List<FMailMessage> getMessages() throws FMailException {
		if ( !mFolder.isOpen() ) {
			throw new FMailException( "folder " + mFolder.getFullName() + " not opened" );
		}
		try {
			List<FMailMessage> tMessages = new ArrayList<FMailMessage>();
			for ( Message tMessage : mFolder.getMessages() ) {
				tMessages.add( new FMailMessage( tMessage ) );
			}
			return tMessages;
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting messages from folder " + mFolder.getFullName(), tException );
		}
	}

	/**
	 * Retrieves all unread messages from the folder
	 * 
	 * @return All unread messages
	 * @throws FMailException Failure getting messages
	 */
	public List<FMailMessage> getUnreadMessages() throws FMailException {
		if ( !mFolder.isOpen() ) {
			throw new FMailException( "folder " + mFolder.getFullName() + " not opened" );
		}
		try {
			List<FMailMessage> tMessages = new ArrayList<FMailMessage>();
			for ( Message tMessage : mFolder.getMessages() ) {
				if ( ! tMessage.isSet( Flags.Flag.SEEN ) ) {
					tMessages.add( new FMailMessage( tMessage ) );
				}
			}
			return tMessages;
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting messages from folder " + mFolder.getFullName(), tException );
		}
	}

	/**
	 * Determines the number of messages in the folder.
	 * 
	 * @return The number of messages in this Folder.
	 * @throws FMailException Failure getting messages
	 */
	public int getMessageCount() throws FMailException {
		if ( !mFolder.isOpen() ) {
			throw new FMailException( "folder " + mFolder.getFullName() + " not opened" );
		}
		try {
			return mFolder.getMessageCount();
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting message count from folder " + mFolder.getFullName(), tException );
		}
	}

	/**
	 * Determines the number of new messages in the folder.
	 * 
	 * @return The number of new messages in this Folder.
	 * @throws FMailException Failure getting messages
	 */
	public int getNewMessageCount() throws FMailException {
		if ( !mFolder.isOpen() ) {
			throw new FMailException( "folder " + mFolder.getFullName() + " not opened" );
		}
		try {
			return mFolder.getNewMessageCount();
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting new message count from folder " + mFolder.getFullName(), tException );
		}
	}

	/**
	 * Determines the number of unread messages in the folder.
	 * 
	 * @return The number of unread messages in this Folder.
	 * @throws FMailException Failure getting messages
	 */
	public int getUnreadMessageCount() throws FMailException {
		if ( !mFolder.isOpen() ) {
			throw new FMailException( "folder " + mFolder.getFullName() + " not opened" );
		}
		try {
			return mFolder.getUnreadMessageCount();
		}
		catch ( MessagingException tException ) {
			throw new FMailException( "error getting unread message count from folder " + mFolder.getFullName(), tException );
		}
	}

	/**
	 * Determines if this folder holds messages.
	 * 
	 * @return True if there are messages in the folder.
	 * @throws FMailException Failure getting messages
	 */
	public boolean hasMessages() throws FMailException {
		if ( !mFolder.isOpen() ) {
			throw new FMailException( "folder " + mFolder.getFullName() + " not opened" );
		}
		return getMessageCount() > 0;
	}

	/**
	 * Determines if this folder holds new messages.
	 * 
	 * @return True if there are new messages in the folder.
	 * @throws FMailException Failure getting messages
	 */
	public boolean hasNewMessages() throws FMailException {
		if ( !mFolder.isOpen() ) {
			throw new FMailException( "folder " + mFolder.getFullName() + " not opened" );
		}
		return getNewMessageCount() > 0;
	}

	/**
	 * Determines if this folder holds unread messages.
	 * 
	 * @return True if there are unread messages in the folder.
	 * @throws FMailException Failure getting messages
	 */
	public boolean hasUnreadMessages() throws FMailException {
		if ( !mFolder.isOpen() ) {
			throw new FMailException( "folder " + mFolder.getFullName() + " not opened" );
		}
		return getUnreadMessageCount() > 0;
	}

}

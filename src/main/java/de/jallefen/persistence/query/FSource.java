package de.jallefen.persistence.query;

import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;

/**
 * A source holds a database FQuery Source.
 * 
 */
public abstract class FSource
{

	protected FConnection mConnection = null;

	protected StringBuilder  mJoin       = new StringBuilder(64);


	public FSource (FConnection pConnection)
	{
		mConnection = pConnection;
	}

	/**
	 * Copies the source element and initializes the source element with the passed
	 * source name.
	 * 
	 * @param pSource source
	 * 
	 * @return source element
	 * @throws FPersistenceException
	 */
	public abstract FSource init (String pSource)
		throws FPersistenceException;

	/**
	 * Adds source to an existing source via the JOIN(,) operator. If the source to add is empty,
	 * an exception is thrown.
	 * 
	 * @param pSource
	 *           source to add as join
	 * @throws FPersistenceException
	 */
	public abstract FSource add (String pSource)
		throws FPersistenceException;

	public abstract FSource joinInner (String pSource, ICondition pCondition)
		throws FPersistenceException;

	public abstract FSource joinLeftOuter (String pSource, ICondition pCondition)
		throws FPersistenceException;

	public abstract FSource joinRightOuter (String pSource, ICondition pCondition)
		throws FPersistenceException;

	/**
	 * Returns <code>true</code> if the current source is empty.
	 * 
	 * @return boolean
	 */
	public final boolean isEmpty ()
	{
		return (mJoin.length() == 0);
	}

	public String toString ()
	{
		return mJoin.toString();
	}

}

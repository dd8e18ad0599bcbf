package de.jallefen.persistence.query;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;

/**
 * <p>Base class in order to create condition expressions for database queries.</p>
 * 
 * <p>The methods of this class append additional condition parts to the internal SQL
 * builder object. This class implements the <i>Fluid Interface</i> (FI). Read the
 * wikipedia <a href="http://en.wikipedia.org/wiki/Fluent_interface">article</a> for
 * more information.</p>
 * 
 * <p>A call to method isEmpty() returns <code>true</code> if the internal SQL builder
 *    object contains no SQL pseudo-token. Opposite to that, a call to method
 *    toString() returns the full SQL condition expression.</p>
 * 
 * <p>Overload method completeToString(), to append SQL tokens required before the implementation
 * of this class returns the conditions SQL expression in method toString().</p>
 * 
 */
public abstract class FCondition implements ICondition
{

	public enum CONDITION_MODE
	{
		NEW, AND, OR, AND_TO_OR, NEW_TO_OR;
	}

	protected FConnection	mConnection		= null;

	protected StringBuilder	mCondition		= new StringBuilder(64);

	protected CONDITION_MODE	mMode				= CONDITION_MODE.NEW;

	private int					mLimit			= 0;

	/**
	 * A class logger instance.
	 */
	protected FLogger			mLogger			= FLoggerFactory.getLogger(this.getClass());

	protected StringBuilder	mGroupClause	= null;

	protected StringBuilder	mOrderClause	= null;

	protected String			mLimitClause	= null;

	/**
	 * @param pConnection
	 *           connection
	 */
	public FCondition(FConnection pConnection)
	{
		mConnection = pConnection;

		mGroupClause = new StringBuilder();
		mOrderClause = new StringBuilder();
	}

	/**
	 * @return database connection
	 */
	@Deprecated
	public FConnection getConnection ()
	{
		return mConnection;
	}
	
	/**
	 * @return querys and implementation
	 */
	public FQuery createQuery(EQueryType pQueryType)
	{
		return mConnection.createQuery(pQueryType);
	}

	@Override
	public IQuerySyntax getQuerySyntax()
	{
		return mConnection.getQuerySyntax();
	}
	
	/**
	 * @see de.jallefen.persistence.query.ICondition#isEmpty()
	 */
	@Override
	public boolean isEmpty ()
	{
		return (mCondition.length() == 0);
	}

	/**
	 * @see de.jallefen.persistence.query.ICondition#not()
	 */
	@Override
	public abstract ICondition not ();

	/**
	 * @see de.jallefen.persistence.query.ICondition#notEnd()
	 */
	@Override
	public abstract ICondition notEnd ();

	/**
	 * @see de.jallefen.persistence.query.ICondition#and()
	 */
	@Override
	public ICondition and ()
	{
		if (mMode == CONDITION_MODE.OR)
		{
			mCondition.append(")");
			mMode = CONDITION_MODE.AND;
		}

		// else: default behavior
		return this;
	}

	/**
	 * @see de.jallefen.persistence.query.ICondition#or()
	 */
	@Override
	public ICondition or ()
	{
		if (mMode == CONDITION_MODE.NEW)
		{
			mMode = CONDITION_MODE.NEW_TO_OR;
		}

		else if (mMode == CONDITION_MODE.AND)
		{
			mMode = CONDITION_MODE.AND_TO_OR;
		}

		// else: default behavior
		return this;
	}

	/**
	 * @see de.jallefen.persistence.query.ICondition#append(de.jallefen.persistence.query.ICondition)
	 */
	@Override
	public ICondition append (ICondition pCondition)
		throws FPersistenceException
	{
		link();
		mCondition.append(pCondition.conditionToString());
		return this;
	}

	/**
	 * Links the next condition part to the existing condition.
	 */
	protected abstract void link ();

	/**
	 * @return the limit
	 */
	public final int getLimit ()
	{
		return mLimit;
	}

	/**
	 * @param pLimit
	 *           the limit to set
	 */
	public final void setLimit (int pLimit)
	{
		mLimit = pLimit;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public final String toString ()
	{
		if (mMode == CONDITION_MODE.OR)
		{
			mCondition.append(")");
			mMode = CONDITION_MODE.AND;
		}

		try
		{
			return completeToString();
		} catch (FPersistenceException tException)
		{
			mLogger.error("failed to create query", tException);
			return null;
		}
	}

	/**
	 * Builds the final string representation for the SQL condition. Called
	 * by method toString() in order to return the condition's created SQL expression.
	 * 
	 * @return final SQL condition
	 */
	protected abstract String completeToString ()
		throws FPersistenceException;
}

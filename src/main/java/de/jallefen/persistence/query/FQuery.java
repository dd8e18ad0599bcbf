package de.jallefen.persistence.query;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FQuery extracts database specific behavior concerning the SQL query syntax in
 * general. Restrictions and other SQL parts are realized using FCondition
 * implementations.
 * 
 * The Builder instance is used is various implementations of the FQuery
 * class.
 * 
 */
public abstract class FQuery
{

	/**
	 * A class logger instance.
	 */
	protected FLogger    mLogger       = FLoggerFactory.getLogger(getClass());

	/**
	 * Query type.
	 */
	protected EQueryType mQueryType    = null;

	/**
	 * Connection which this query is created for.
	 */
	protected FConnection mConnection  = null;

	/**
	 * Select fields list.
	 */
	protected List<String>  mFields      = null;

	/**
	 * Values map.
	 */
	protected Map<String, Object> mValues = null;

	/**
	 * Assignments map.
	 */
	protected Map<String, String> mAssignments         = null;

	/**
	 * Query source (table).
	 */
	protected FSource mSource = null;

	/**
	 * Query condition.
	 */
	protected ICondition mCondition  = null;
	
	/**
	 * Union queries.
	 */
	protected List<FQuery> mUnionQueries = null;

	/**
	 * @param pQueryType query type
	 * @param pConnection 
	 */
	public FQuery (FConnection pConnection, EQueryType pQueryType)
	{
		mConnection = pConnection;
		mQueryType = pQueryType;
		mSource = mConnection.createSource();
		mFields = new ArrayList<String>();
		mValues = new HashMap<String, Object>();
		mAssignments = new HashMap<String, String>();
		mCondition = mConnection.createCondition();
		mUnionQueries = new ArrayList<FQuery>();
	}

	public IQuerySyntax getQuerySyntax()
	{
		return mConnection.getQuerySyntax();
	}
	
	/**
	 * Returns a new database condition expression.
	 * 
	 * @return condition expression
	 */
	public final ICondition newCondition ()
	{
		return mConnection.createCondition();
	}
	
	/**
	 * Returns current query condition.
	 * 
	 * @return query condition
	 */
	public final ICondition getCondition ()
	{
		return mCondition;
	}
	
	/**
	 * Sets a newspecial condition for this query.
	 * 
	 * @param pCondition condition used
	 */
	public final void setCondition (ICondition pCondition)
	{
		mCondition = pCondition;
	}
	
	/**
	 * Returns a new source element. The current set source is overwritten.
	 * 
	 * @return source
	 */
	public final FSource newSource ()
	{
		mSource = mConnection.createSource();
		return mSource;
	}
	
	/**
	 * Creates a new source by given source string. Existing sources are overwritten with the new source.
	 *   
	 * @param pSource source
	 * @return source
	 * @throws FPersistenceException
	 */
	public final FSource newSource (String pSource)
		throws FPersistenceException
	{
		return newSource().init(pSource);
	}
	
	/**
	 * Releases all column names to be used by the query.
	 * 
	 * @return this query
	 */
	public FQuery clearColumns ()
	{
		mFields.clear();
		return this;
	}
	
	/**
	 * Sets all column names to be used by the query. All
	 * existing fields are replaced by the given column name list.
	 * 
	 * @param pColumnNames column names
	 * 
	 * @return this query
	 */
	public FQuery setColumns (String... pColumnNames)
		throws FPersistenceException
	{
		return setColumns(Arrays.asList(pColumnNames));
	}

	/**
	 * Sets all column names to be used by the query. All 
	 * existing fields are replaced by the given column name list.
	 * 
	 * @param pColumnNames column names
	 * 
	 * @return this query
	 */
	public FQuery setColumns (List<String> pColumnNames)
		throws FPersistenceException
	{
		if (pColumnNames == null || pColumnNames.isEmpty())
		{
			throw new FPersistenceException(mConnection, "column names must not be empty");
		}
		
		mFields = new ArrayList<String>(pColumnNames);
		return this;
	}

	/**
	 * 
	 * @param pColumnNames column names
	 * 
	 * @return this query
	 */
	public FQuery addColumns (String... pColumnNames)
		throws FPersistenceException
	{
		return addColumns(Arrays.asList(pColumnNames));
	}

	/**
	 * 
	 * @param pColumnNames column names
	 * 
	 * @return this query
	 */
	public FQuery addColumns (List<String> pColumnNames)
		throws FPersistenceException
	{
		if (pColumnNames == null || pColumnNames.isEmpty())
		{
			throw new FPersistenceException(mConnection, "column names must not be empty");
		}

		mFields.addAll(pColumnNames);
		return this;
	}

	/**
	 * Appends a new column to the columns selected by the query.
	 * 
	 * @param pColumnName column names
	 * 
	 * @return this query
	 */
	public FQuery addColumn (String pColumnName)
		throws FPersistenceException
	{
		if (pColumnName == null || (pColumnName.length() == 0))
		{
			throw new FPersistenceException(mConnection, "column name must not be empty");
		}

		mFields.add(pColumnName);
		return this;
	}

	/**
	 * The values are used if the query file is an insert or update database statement.
	 * All the set values are overwritten by use of this method.
	 * 
	 * @param pValues database values with column name and values
	 * @return this query
	 */
	public FQuery setValues (Map<String, Object> pValues)
		throws FPersistenceException
	{
		if (pValues == null || pValues.isEmpty())
		{
			throw new FPersistenceException(mConnection, "values must not be empty");
		}
		
		mValues = pValues;
		return this;
	}
	
	/**
	 * Adds a values to a given column in an insert or update database query. If the column for 
	 * the given name existed before and new values is overwritten.
	 * 
	 * @param pValues column name to value mapping
	 * @return this query
	 */
	public FQuery addValues (Map<String, Object> pValues)
		throws FPersistenceException
	{
		if (pValues == null || pValues.isEmpty())
		{
			throw new FPersistenceException(mConnection, "values must not be empty");
		}
		
		mValues.putAll(pValues);
		return this;
	}
	
	/**
	 * Adds a value to a insert or update database query. An exception is thrown if the value was set before.
	 * 
	 * @param pColumnName column name
	 * @param pValue field value
	 * 
	 * @return this query
	 */
	public FQuery addValue (String pColumnName, Object pValue)
		throws FPersistenceException
	{
		if (pColumnName == null || (pColumnName.length() == 0))
		{
			throw new FPersistenceException(mConnection, "column name must not be empty");
		}
		
		if (mValues.containsKey(pColumnName) || mValues.containsKey(pColumnName))
		{
			throw new FPersistenceException(mConnection, "value for column " + pColumnName + " already exists");
		}
		
		mValues.put(pColumnName, pValue);
		return this;
	}

	/**
	 * Adds or replaces a value to a given column in an insert or update database query. If the column for 
	 * the given name existed before and new values is overwritten.
	 * 
	 * @param pColumnName column name
	 * @param pValue field value
	 * 
	 * @return this query
	 */
	public FQuery addOrReplaceValue (String pColumnName, Object pValue)
		throws FPersistenceException
	{
		if (pColumnName == null || (pColumnName.length() == 0))
		{
			throw new FPersistenceException(mConnection, "column name must not be empty");
		}
		
		mValues.put(pColumnName, pValue);
		return this;
	}
	
	/**
	 * Adds a assignment to a update database query.
	 * 
	 * @param pColumnName column name
	 * @param pAssignment assignment expression
	 * 
	 * @return this query
	 */
	public FQuery addAssignment (String pColumnName, String pAssignment)
		throws FPersistenceException
	{
		if (pColumnName == null || (pColumnName.length() == 0))
		{
			throw new FPersistenceException(mConnection, "column name must not be empty");
		}
		
		if (pAssignment == null || (pAssignment.length() == 0))
		{
			throw new FPersistenceException(mConnection, "assignment must not be empty");
		}
		
		mAssignments.put(pColumnName, pAssignment);
		return this;
	}

	/**
	 * Adds a query which is added as an union to this query.
	 * 
	 * @param pQuery union query
	 * 
	 * @return this query
	 */
	public FQuery union (FQuery pQuery)
	{
		if (!mUnionQueries.contains(pQuery))
		{
			mUnionQueries.add(pQuery);
		}
		
		return this;
	}

	/**
	 * Returns current query source set.
	 * 
	 * @return source
	 */
	public FSource getSource ()
	{
		return mSource;
	}

	/**
	 * Sets source to be queried.
	 * 
	 * @param pSource
	 *           new source
	 */
	public void setSource (FSource pSource)
	{
		mSource = pSource;
	}

	/**
	 * Final method used to construct the queryToString() SQL query string. This
	 * method executes queryToString() and returns null if an exception 
	 * occurred.
	 * 
	 * @return SQL statement
	 */
	public final String toString ()
	{
		try
		{
			return queryToString();
		}
		catch (FPersistenceException tException)
		{
			mLogger.error("failed to create query", tException);
			return null;
		}
	}

	/**
	 * SQL query statement specific query builder. This method returns the created
	 * SQL table query or throws an FPersistenceException if a specific condition for
	 * the database query is not satisfied.
	 * 
	 * @return JDBC database SQL query
	 * @throws FPersistenceException
	 */
	protected abstract String queryToString ()
		throws FPersistenceException;
}

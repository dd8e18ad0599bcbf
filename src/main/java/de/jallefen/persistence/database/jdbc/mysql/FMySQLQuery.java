/*
 * Builds MySQL DELETE statements in the multi-table form, naming the source both as the table to
 * delete from and in the FROM clause.
 */
package de.jallefen.persistence.database.jdbc.mysql;

import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.database.FDatabaseConnection;
import de.jallefen.persistence.database.FDatabaseQuery;
import de.jallefen.persistence.query.EQueryType;

/**
 * MySQL query implementation using the MySQL delete syntax.
 * 
 */
public class FMySQLQuery extends FDatabaseQuery
{

	/**
	 * @see de.jallefen.persistence.database.FDatabaseQuery#FDatabaseQuery(de.jallefen.persistence.database.FDatabaseConnection,
	 *      de.jallefen.persistence.query.EQueryType)
	 */
	public FMySQLQuery (FDatabaseConnection pConnection, EQueryType pQueryType)
	{
		super(pConnection, pQueryType);
	}

	/**
	 * @see de.jallefen.persistence.database.FDatabaseQuery#createDelete()
	 */
	@Override
	protected String createDelete ()
		throws FPersistenceException
	{
		// A missing or empty source is rejected, since the statement would have no table to act
		// on.
		if (mSource == null || mSource.isEmpty())
		{
			throw new FPersistenceException(mConnection,
				"source must not be empty");
		}

		StringBuilder tSQLBuilder = new StringBuilder(128);
		// With source users this yields " DELETE users FROM users", and the leading space is part
		// of the returned text.
		tSQLBuilder.append(" DELETE ");
		tSQLBuilder.append(mSource.toString());
		tSQLBuilder.append(" FROM ");
		tSQLBuilder.append(mSource.toString());

		// The condition text follows the source directly, and no WHERE or space is added here.
		if (mCondition != null && mCondition != null && !mCondition.isEmpty())
		{
			tSQLBuilder.append(mCondition.toString());
		}

		return tSQLBuilder.toString();
	}
}

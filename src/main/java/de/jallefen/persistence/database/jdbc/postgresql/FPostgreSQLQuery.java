/*
 * Query type that PostgreSQL connections return from createQuery. It adds no SQL of its own and
 * builds every statement through the inherited FDatabaseQuery logic.
 */
package de.jallefen.persistence.database.jdbc.postgresql;

import de.jallefen.persistence.database.FDatabaseConnection;
import de.jallefen.persistence.database.FDatabaseQuery;
import de.jallefen.persistence.query.EQueryType;

/**
 * PostgreSQL query implementation.
 * 
 */
public class FPostgreSQLQuery extends FDatabaseQuery
{

	/**
	 * @see de.jallefen.persistence.database.FDatabaseQuery#FDatabaseQuery(de.jallefen.persistence.database.FDatabaseConnection,
	 *      de.jallefen.persistence.query.EQueryType)
	 */
	public FPostgreSQLQuery (FDatabaseConnection pConnection, EQueryType pQueryType)
	{
		super(pConnection, pQueryType);
	}

}

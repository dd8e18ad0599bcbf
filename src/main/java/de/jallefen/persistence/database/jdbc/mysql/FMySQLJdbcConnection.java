/*
 * MySQL JDBC connection that hands out MySQL query objects and reads generated keys back with
 * LAST_INSERT_ID(). It writes date, time and timestamp values as text in fixed patterns. The
 * temporal toQuery methods format with SimpleDateFormat and pass the text to the inherited string
 * overload for quoting.
 */
package de.jallefen.persistence.database.jdbc.mysql;

import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.IResult;
import de.jallefen.persistence.database.jdbc.FJdbcConnection;
import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.FQuery;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * MySQL specific JDBC connection, deligates SQL query creation.
 * 
 */
public class FMySQLJdbcConnection extends FJdbcConnection
{

	public static final String	DATE_PATTERN		= "yyyy-MM-dd";

	public static final String	TIME_PATTERN		= "HH:mm:ss";

	public static final String	TIMESTAMP_PATTERN	= DATE_PATTERN + " "
																	+ TIME_PATTERN;

	/**
	 * @see de.jallefen.persistence.FConnection#createQuery(de.jallefen.persistence.query.EQueryType)
	 */
	@Override
	public FQuery createQuery (EQueryType pQueryType)
	{
		return new FMySQLQuery(this, pQueryType);
	}

	/**
	 * MySQL semantic for table identity column
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected Object getLastAutoKey (Class<?> pType)
		throws FPersistenceException
	{
		// MySQL keeps LAST_INSERT_ID() per connection, so this must run on the connection that did
		// the insert.
		IResult tResult = select("SELECT LAST_INSERT_ID() AS id");
		if (!tResult.next())
		{
			throw new FPersistenceException(this,
				"failed to select last auto key");
		}
		// Reads the aliased id column, converted to the requested type.
		return tResult.getValue(pType, "id");
	}

	@Override
	protected String toQuery (Date pValue)
	{
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat tSDF = new SimpleDateFormat(DATE_PATTERN);
		return toQuery(tSDF.format(pValue));
	}

	@Override
	protected String toQuery (Time pValue)
	{
		SimpleDateFormat tSDF = new SimpleDateFormat(TIME_PATTERN);
		return toQuery(tSDF.format(pValue));
	}

	@Override
	protected String toQuery (Timestamp pValue)
	{
		SimpleDateFormat tSDF = new SimpleDateFormat(TIMESTAMP_PATTERN);
		return toQuery(tSDF.format(pValue));
	}

}

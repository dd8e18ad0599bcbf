/*
 * PostgreSQL JDBC connection that supplies PostgreSQL query objects and GIS-capable conditions,
 * and renders Java values as SQL literals. Both createCondition and createGisCondition return a
 * new FPostgreSQLGisCondition bound to this connection, so plain conditions built here have the
 * GIS type too. Date, time and timestamp values are formatted with the patterns below and quoted
 * by the string overload in this class.
 */
package de.jallefen.persistence.database.jdbc.postgresql;

import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.database.jdbc.FJdbcConnection;
import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.FQuery;
import de.jallefen.persistence.query.ICondition;
import de.jallefen.persistence.query.IGisCondition;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * PostgreSQL specific JDBC connection, deligates SQL query creation.
 * 
 */
public class FPostgreSQLJdbcConnection extends FJdbcConnection
{

	public static final String	DATE_PATTERN		= "yyyy-MM-dd";

	public static final String	TIME_PATTERN		= "HH:mm:ss";

	/**
	 * Has no fractional-second field, so the sub-second part of a Timestamp is dropped. Formatting
	 * uses the JVM default time zone.
	 */
	public static final String	TIMESTAMP_PATTERN	= DATE_PATTERN + " "
																	+ TIME_PATTERN;

	/**
	 * @see de.jallefen.persistence.FConnection#createQuery(de.jallefen.persistence.query.EQueryType)
	 */
	@Override
	public FQuery createQuery (EQueryType pQueryType)
	{
		// Queries made here use FPostgreSQLQuery, which adds nothing to the shared statement
		// building.
		return new FPostgreSQLQuery(this, pQueryType);
	}

	/**
	 * @see de.jallefen.persistence.FConnection#createCondition()
	 */
	@Override
	public ICondition createCondition ()
	{
		return new FPostgreSQLGisCondition(this);
	}

	/**
	 * @see de.jallefen.persistence.database.FDatabaseConnection#createGisCondition()
	 */
	@Override
	public IGisCondition createGisCondition ()
	{
		return new FPostgreSQLGisCondition(this);
	}

	@Override
	protected Object getLastAutoKey (Class<?> pType)
		throws FPersistenceException
	{
		return null;
	}

	@Override
	protected String toQuery (Date pValue)
		throws FPersistenceException
	{
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
		// not thread-safe.
		SimpleDateFormat tSDF = new SimpleDateFormat(DATE_PATTERN);
		return toQuery(tSDF.format(pValue));
	}

	@Override
	protected String toQuery (Time pValue)
		throws FPersistenceException
	{
		SimpleDateFormat tSDF = new SimpleDateFormat(TIME_PATTERN);
		return toQuery(tSDF.format(pValue));
	}

	@Override
	protected String toQuery (Timestamp pValue)
		throws FPersistenceException
	{
		SimpleDateFormat tSDF = new SimpleDateFormat(TIMESTAMP_PATTERN);
		return toQuery(tSDF.format(pValue));
	}

	/** PostgreSQL takes the boolean literals for BOOLEAN columns. */
	@Override
	public String toQuery (boolean pValue)
	{
		return pValue ? "TRUE" : "FALSE";
	}

	/** PostgreSQL (standard strings) keeps backslashes as they are: only the quote is doubled. */
	@Override
	protected String toQuery (String pValue)
	{
		// Example: it's becomes 'it''s'. A null argument throws NullPointerException.
		return "'" + pValue.replace("'", "''") + "'";
	}

}

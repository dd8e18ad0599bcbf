/*
 * Turns Java date, time, timestamp, boolean and string values into Derby SQL literal text for the
 * shared JDBC connection. Each temporal toQuery formats its value with one of the patterns below
 * and passes the text to the string overload in this class, so every such literal goes through one
 * quoting step.
 */
package de.jallefen.persistence.database.jdbc.derby;

import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.database.jdbc.FJdbcConnection;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Derby specific JDBC connection.
 * 
 */
public class FDerbyJdbcConnection extends FJdbcConnection
{
	public static final String	DATE_PATTERN		= "yyyy-MM-dd";
	public static final String	TIME_PATTERN		= "HH:mm:ss";
	/**
	 * Joins the date and time patterns with a space and has no fractional-second field, so the
	 * sub-second part of a Timestamp is not written.
	 */
	public static final String	TIMESTAMP_PATTERN	= DATE_PATTERN + " "
																	+ TIME_PATTERN;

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

	/** Derby takes the boolean literals for BOOLEAN columns. */
	@Override
	public String toQuery (boolean pValue)
	{
		return pValue ? "TRUE" : "FALSE";
	}

	/** Derby keeps backslashes as they are: only the quote is doubled. */
	@Override
	protected String toQuery (String pValue)
	{
		// Example: it's becomes 'it''s'. A null argument throws NullPointerException here.
		return "'" + pValue.replace("'", "''") + "'";
	}

}

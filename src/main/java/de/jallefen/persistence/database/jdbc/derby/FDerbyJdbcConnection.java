package de.jallefen.persistence.database.jdbc.derby;

import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.database.jdbc.FJdbcConnection;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Derby specific JDBC connection.
 * 
 */
public class FDerbyJdbcConnection extends FJdbcConnection
{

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
		return null;
	}

	@Override
	protected String toQuery (Time pValue)
		throws FPersistenceException
	{
		return null;
	}

	@Override
	protected String toQuery (Timestamp pValue)
		throws FPersistenceException
	{
		return null;
	}

}

package de.jallefen.persistence.database.jdbc.derby;

import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.database.jdbc.FJdbcDataSource;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Creates an embedded or in-memory Derby database.
 * 
 */
public class FDerbyJdbcDataSource extends FJdbcDataSource
{

	private final static String	CREATE	= ";create=true";

	private final static String	SHUTDOWN	= ";shutdown=true";

	/**
	 * Creates an embedded or in-memory data source instance.
	 * 
	 * @param pName
	 *           data source name
	 */
	public FDerbyJdbcDataSource (String pName)
	{
		super(pName);
	}

	/**
	 * Creates an embedded or in-memory data source instance with the given
	 * properties.
	 * 
	 * @param pName
	 *           data source name
	 * @param pProperties
	 *           data source properties
	 */
	public FDerbyJdbcDataSource (String pName, Properties pProperties)
	{
		super(pName, pProperties);
	}

	/**
	 * @see de.jallefen.persistence.database.jdbc.FJdbcDataSource#shutdown()
	 */
	@Override
	public void shutdown ()
		throws FPersistenceException
	{
		super.shutdown();
		try
		{
			DriverManager.getConnection(super.getUrl() + SHUTDOWN);
		} catch (SQLException tException)
		{
			if (tException.getSQLState().equals("08006"))
			{
				mLogger.debug("{}: shutdown successful", getName());
			} else
			{
				throw new FPersistenceException(getName()
					+ ": failed to shutdown datasource", tException);
			}
		}
	}

	/**
	 * @see de.jallefen.persistence.database.jdbc.FJdbcDataSource#getUrl()
	 */
	@Override
	public String getUrl ()
	{
		return super.getUrl() + CREATE;
	}
}

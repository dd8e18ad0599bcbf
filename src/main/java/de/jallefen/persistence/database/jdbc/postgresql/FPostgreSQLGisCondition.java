package de.jallefen.persistence.database.jdbc.postgresql;

import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.database.FDatabaseCondition;
import de.jallefen.persistence.query.IGisCondition;

/**
 * PostgreSQL extended condition implementation
 * 
 */
public class FPostgreSQLGisCondition extends FDatabaseCondition implements IGisCondition
{
	public FPostgreSQLGisCondition (FConnection pConnection)
	{
		super(pConnection);
	}

	/** PostgreSQL's bitwise xor is <code>#</code>, its <code>^</code> is the power. */
	@Override
	protected String xorOperator ()
	{
		return " # ";
	}

	/**
	 * <p>Creates an <b>intersects</b> condition between two geometries.</p>
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pGeometry1</code> - (String) first geometry field</li>
	 * <li><code>pGeometry2</code> - (String) second geometry field</li>
	 * </ul>
	 * 
	 * @see de.jallefen.persistence.query.IGisCondition#intersect(String, String)
	 */
	@Override
	public IGisCondition intersect (String pGeometry1, String pGeometry2)
		throws FPersistenceException
	{
		if (pGeometry1 == null || pGeometry1.isEmpty())
		{
			throw new FPersistenceException(mConnection, "geometry 1 must not be empty");
		}
		if (pGeometry2 == null || pGeometry2.isEmpty())
		{
			throw new FPersistenceException(mConnection, "geometry 2 must not be empty");
		}

		link();
		mCondition.append(pGeometry1).append(" && ").append(pGeometry2);

		return this;
	}

	/**
	 * <p>Creates an text <b>matches</b> condition between a ts_vector and a ts_query.</p>
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pTsVector</code> - (String) ts_vector field</li>
	 * <li><code>pTsQuery</code> - (String) ts_query</li>
	 * </ul>
	 * 
	 * @see de.jallefen.persistence.query.IGisCondition#ts_matches(String, String)
	 */
	@Override
	public IGisCondition ts_matches (String pTsVector, String pTsQuery)
		throws FPersistenceException
	{
		if (pTsVector == null || pTsVector.isEmpty())
		{
			throw new FPersistenceException(mConnection, "ts_vector must not be empty");
		}
		if (pTsQuery == null || pTsQuery.isEmpty())
		{
			throw new FPersistenceException(mConnection, "ts_query must not be empty");
		}

		link();
		mCondition.append(pTsVector).append(" @@ ").append(pTsQuery);

		return this;
	}
}

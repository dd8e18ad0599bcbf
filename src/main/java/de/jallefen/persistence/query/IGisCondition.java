package de.jallefen.persistence.query;

import de.jallefen.persistence.FPersistenceException;

/**
 * Specific database gis conditions which responsibility is in addition to {@link ICondition}
 * to verify user-defined SQL query conditions and about geometry built-in functions.
 * 
 */
public interface IGisCondition extends ICondition
{
	/**
	 * Creates an <b>intersects</b> condition between two geometries.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pGeometry1</code> - (String) first geometry field</li>
	 * <li><code>pGeometry2</code> - (String) second geometry field</li>
	 * </ul>
	 * 
	 * @param pGeometry1
	 * @param pGeometry2
	 * @return this condition
	 */
	public IGisCondition intersect (String pGeometry1, String pGeometry2)
		throws FPersistenceException;

	/**
	 * Creates an text <b>matches</b> condition between a ts_vector and a ts_query.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pTsVector</code> - (String) ts_vector field</li>
	 * <li><code>pTsQuery</code> - (String) ts_query</li>
	 * </ul>
	 * 
	 * @param pTsVector
	 * @param pTsQuery
	 * @return this condition
	 */
	public IGisCondition ts_matches (String pTsVector, String pTsQuery)
		throws FPersistenceException;
}

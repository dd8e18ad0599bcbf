package de.jallefen.persistence.query;

import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;

/**
 * Specific database conditions which responsibility is to verify user-defined
 * SQL query conditions and create a specific SQL String expression depending
 * on the connectors database type.
 * 
 * 
 */
public interface ICondition
{
	/**
	 * @return database connection
	 */
	@Deprecated
	public FConnection getConnection();
	
	/**
	 * @return querys and implementation
	 */
	public FQuery createQuery(EQueryType pQueryType);

	public IQuerySyntax getQuerySyntax();
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String conditionToString ()
		throws FPersistenceException;

	/**
	 * Returns <code>true</code> if the current condition is empty.
	 * 
	 * @return boolean
	 */
	public boolean isEmpty ();

	/**
	 * Sets the next comparison expression <b>NOT</b>.
	 * 
	 * @return this condition
	 */
	public ICondition not ();

	/**
	 * Ends moving the next linked element into the 'NOT()' section.
	 * 
	 * @return this condition
	 */
	public ICondition notEnd ();

	/**
	 * And-links two conditions.
	 * 
	 * @return condition
	 */
	public ICondition and ();

	/**
	 * Or-links two conditions.
	 * 
	 * @return condition
	 */
	public ICondition or ();

	/**
	 * Returns this condition and merges another database condition into this
	 * one.
	 * 
	 * @param pCondition
	 *           condition to merge
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition append (ICondition pCondition)
		throws FPersistenceException;

	/**
	 * Creates an <b>equals</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pValue</code> - (Object) database value</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition equals (String pColumnName, Object pValue)
		throws FPersistenceException;

	/**
	 * Creates an <b>not equals</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pValue</code> - (Object) database value</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition notEquals (String pColumnName, Object pValue)
		throws FPersistenceException;

	/**
	 * Creates an <b>equals</b> condition between a column and a field adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pFieldName</code> - (String) field name</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition equalsField (String pColumnName, String pFieldName)
		throws FPersistenceException;

	/**
	 * Creates a <b>like</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pValue</code> - (Object) database data value</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition like (String pColumnName, Object pValue)
		throws FPersistenceException;

	/**
	 * Creates an <b>greater than</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pValue</code> - (Object) database value</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition greater (String pColumnName, Object pValue)
		throws FPersistenceException;

	/**
	 * Creates an <b>greater equal</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pValue</code> - (Object) database value</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition greaterEqual (String pColumnName, Object pValue)
		throws FPersistenceException;

	/**
	 * Creates an <b>less than</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pValue</code> - (Object) database value</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition less (String pColumnName, Object pValue)
		throws FPersistenceException;

	/**
	 * Creates an <b>less equal</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pValue</code> - (Object) database value</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition lessEqual (String pColumnName, Object pValue)
		throws FPersistenceException;

	/**
	 * Creates an <b>logical AND</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pMask</code> - (long) logical bitmask</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition logicAnd (String pColumnName, long pMask)
		throws FPersistenceException;

	/**
	 * Creates an <b>logical OR</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pMask</code> - (long) logical bitmask</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition logicOr (String pColumnName, long pMask)
		throws FPersistenceException;

	/**
	 * Creates an <b>logical XOR</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pMask</code> - (long) logical bitmask</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public ICondition logicXor (String pColumnName, long pMask)
		throws FPersistenceException;

	/**
	 * Creates a <b>is null</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition isNull (String pColumnName)
		throws FPersistenceException;

	/**
	 * Creates a <b>is not null</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition isNotNull (String pColumnName)
		throws FPersistenceException;

	/**
	 * Creates a <b>between</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pMinValue</code> - (Object) minimum database value</li>
	 * <li><code>pMaxValue</code> - (Object) maximum database value</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @param pMinValue
	 *           min database value
	 * @param pMaxValue
	 *           max database value
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition between (String pColumnName, Object pMinValue, Object pMaxValue)
		throws FPersistenceException;

	/**
	 * Creates a <b>between</b> condition adding it to this condition. The min and max values are read from
	 * database columns.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pMinField</code> - (String) name of the minimum database field</li>
	 * <li><code>pMaxField</code> - (String) name of the maximum database field</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @param pMinField
	 *           min database value
	 * @param pMaxField
	 *           max database value
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition betweenField (String pColumnName, String pMinField, String pMaxField)
		throws FPersistenceException;

	/**
	 * Creates a <b>in</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pValues</code> - (String) list of values - <code>Value_1, Value_2, ...</code></li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @param pValues
	 *           list of values
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition in (String pColumnName, String pValues)
		throws FPersistenceException;

	/**
	 * Creates a <b>not in</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pValues</code> - (String) list of values - <code>Value_1, Value_2, ...</code></li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @param pValues
	 *           list of values
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition notIn (String pColumnName, String pValues)
		throws FPersistenceException;

	/**
	 * Creates a <b>exists</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pSubQuery</code> - (String) database sub query</li>
	 * </ul>
	 * 
	 * @param pSubQuery
	 *           database sub query
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition exists (String pSubQuery)
		throws FPersistenceException;

	/**
	 * Creates a <b>not exists</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pSubQuery</code> - (String) database sub query</li>
	 * </ul>
	 * 
	 * @param pSubQuery
	 *           database sub query
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition notExists (String pSubQuery)
		throws FPersistenceException;

	/**
	 * Appends <b>group by</b> command to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition groupBy (String pColumnName)
		throws FPersistenceException;

	/**
	 * Appends <b>order asc</b> condition to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition order_asc (String pColumnName)
		throws FPersistenceException;

	/**
	 * Appends <b>order desc</b> condition to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition order_desc (String pColumnName)
		throws FPersistenceException;

	/**
	 * Appends <b>random order asc</b> condition to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition order_random (String pColumnName)
		throws FPersistenceException;

	/**
	 * Sets database result limit to n entries to be returned from the server. A 
	 * zero value disables the limitation.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pCount</code> - result limit</li>
	 * </ul>
	 * 
	 * @param pCount
	 *           result limit
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public ICondition limit (int pCount)
		throws FPersistenceException;

	/**
	 * @return the limit
	 */
	public int getLimit ();

	/**
	 * @param pLimit
	 *           the limit to set
	 */
	public void setLimit (int pLimit);
}

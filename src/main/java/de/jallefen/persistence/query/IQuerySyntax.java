package de.jallefen.persistence.query;

import de.jallefen.persistence.FPersistenceException;

/**
 * <p>Implement this interface in order to provide methods for database dependent SQL syntax parts and/or function calls.</p>
 * 
 */
public interface IQuerySyntax
{
	/**
	 * Returns the SQL single wildcard String depending on the used database syntax.
	 * 
	 * @return single wildcard String
	 */
	public abstract String singleWildCard ();

	/**
	 * Returns the SQL multiple wildcard String depending on the used database syntax.
	 * 
	 * @return multiple wildcard
	 */
	public abstract String multiWildCard ();

	/**
	 * Creates an <b>DISTINCT()</b> condition adding it to this condition.
	 * 
	 * @param pColumnName
	 *           database column name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public abstract String distinct (String pColumnName)
		throws FPersistenceException;

	/**
	 * Returns the qualified column name in format [SOURCE].[COLUMN NAME].
	 * 
	 * @param pSourceName
	 *           database source name or alias
	 * @param pColumnName
	 *           database column name
	 * @return qualified column name
	 * @throws FPersistenceException
	 */
	public abstract String qualifiedName (String pSourceName, String pColumnName)
		throws FPersistenceException;

	/**
	 * Returns <b>ALL COLUMNS FROM DATABASE_SOURCE_NAME</b> condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pSourceName</code> - (String) database source name</li>
	 * </ul>
	 * 
	 * @param pSourceName
	 *           database source name
	 * @return this condition
	 */
	public abstract String allFromSource (String pSourceName);

	/**
	 * Returns <b>DATABASE_SOURCE_NAME AS ALIAS_NAME</b> condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pSourceName</code> - (String) database source name</li>
	 * <li><code>pAlias</code> - (String) name of this sources alias</li>
	 * </ul>
	 * 
	 * @param pSourceName
	 *           database source name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public abstract String sourceAlias (String pSourceName, String pAlias)
		throws FPersistenceException;

	/**
	 * Returns <b>DATABASE_COLUMN_NAME AS ALIAS</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pAlias</code> - (String) name of this columns alias</li>
	 * </ul>
	 * 
	 * @return this condition
	 */
	public abstract String as (String pColumnName, String pAlias)
		throws FPersistenceException;

	/**
	 * Appends <b>count(*) As ALIAS_NAME</b> function to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pAlias</code> - (String) name of this columns alias</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @param pAlias
	 *           alias name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public String count (String pColumnName, String pAlias)
		throws FPersistenceException;

	/**
	 * Appends a <b>count()</b> condition adding it to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * </ul>
	 * 
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public abstract String count (String pColumnName)
		throws FPersistenceException;

	/**
	 * Appends <b>max(*) As ALIAS_NAME</b> function to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pAlias</code> - (String) name of this columns alias</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @param pAlias
	 *           alias name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public abstract String max (String pColumnName, String pAlias)
		throws FPersistenceException;

	/**
	 * Appends <b>min(*) As ALIAS_NAME</b> function to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pAlias</code> - (String) name of this columns alias</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @param pAlias
	 *           alias name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public abstract String min (String pColumnName, String pAlias)
		throws FPersistenceException;

	/**
	 * Appends <b>avg(*) As ALIAS_NAME</b> function to this condition.
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pAlias</code> - (String) name of this columns alias</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @param pAlias
	 *           alias name
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public abstract String avg (String pColumnName, String pAlias)
		throws FPersistenceException;

	/**
	 * Appends <b>IFNULL(pColumnName,pDefaultValue)</b> function to this condition.
	 * 
	 * Parameters
	 * <ul>
	 * <li><code>pColumnName</code> - (String) database column name</li>
	 * <li><code>pDefaultValue</code> - (Object) default value</li>
	 * </ul>
	 * 
	 * @param pColumnName
	 *           database column name
	 * @param pDefaultValue
	 *           default value
	 * @return this condition
	 * @throws FPersistenceException
	 */
	public abstract String ifNull (String pColumnName, Object pDefaultValue)
		throws FPersistenceException;
}

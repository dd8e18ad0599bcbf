/*
 * Builds SQL text fragments (LIKE wildcards, DISTINCT, qualified names, aliases, aggregates and
 * IFNULL) that query construction splices into statements. Each method checks its arguments and
 * concatenates them with fixed SQL keywords, inserting names exactly as given, with no quoting.
 * The methods are independent and need no call order. The connection is the only state, and only
 * ifNull uses it, to turn a Java value into query text.
 */
package de.jallefen.persistence.database;

import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.query.IQuerySyntax;

/**
 * Database implementation of <code>IQuerySyntax</code>.
 */
public class FDatabaseQuerySyntax implements IQuerySyntax
{
    /**
     * Set once by the constructor and never checked for null there; ifNull, via getConnection, is
     * the only code that uses it.
     */
    private FConnection mConnection;
    
    /**
     * constructor
     * @param pConnection <code>FConnection</code> on which the <code>FQueries</code> should be executed.
     */
    public FDatabaseQuerySyntax(FConnection pConnection)
    {
        mConnection = pConnection;
    }
    
    /**
     * overridden <code>IQuerySyntax.singleWildCard()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#singleWildCard()
     */
    @Override
    public String singleWildCard()
    {
        // In a SQL LIKE pattern "_" matches exactly one character.
        return "_";
    }
    
    /**
     * overridden <code>IQuerySyntax.multiWildCard()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#multiWildCard()
     */
    @Override
    public String multiWildCard()
    {
        // In a SQL LIKE pattern "%" matches any run of characters, including none.
        return "%";
    }
    
    /**
     * overridden <code>IQuerySyntax.distinct()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#distinct(java.lang.String)
     */
    @Override
    public String distinct(String pColumn) throws FPersistenceException
    {
        // Null and "" are rejected, but whitespace-only names pass and go into the output
        // unchanged.
        if (pColumn == null || pColumn.equals(""))
            throw new FPersistenceException("column must not be empty");

        StringBuilder tName = new StringBuilder();

        // For example distinct("name") returns "DISTINCT name".
        tName.append("DISTINCT ");
        tName.append(pColumn);

        return tName.toString();
    }
    
    /**
     * overridden <code>IQuerySyntax.qualifiedName()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#qualifiedName(java.lang.String, java.lang.String)
     */
    @Override
    public String qualifiedName(String pSource, String pColumn)
            throws FPersistenceException
    {
        if (pSource == null || pSource.equals(""))
            throw new FPersistenceException("source must not be empty");

        if (pColumn == null || pColumn.equals(""))
            throw new FPersistenceException("column must not be empty");

        StringBuilder tName = new StringBuilder();

        // For example qualifiedName("person", "id") returns "person.id"; the source may itself be
        // an alias created with sourceAlias.
        tName.append(pSource);
        tName.append(".");
        tName.append(pColumn);

        return tName.toString();
    }
    
    /**
     * overridden <code>IQuerySyntax.allFromSource()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#allFromSource(java.lang.String)
     */
    @Override
    public String allFromSource(String pSource)
    {
        StringBuilder tResult = new StringBuilder();

        // Unlike the other builders, this one does not throw: a null or empty source gives a bare
        // "*", while "person" gives "person.*".
        if (pSource != null && pSource.length() > 0)
        {
            tResult.append(pSource);
            tResult.append(".");
        }

        tResult.append("*");

        return tResult.toString();
    }
    
    /**
     * overridden <code>IQuerySyntax.sourceAlias()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#sourceAlias(java.lang.String, java.lang.String)
     */
    @Override
    public String sourceAlias(String pSource, String pAlias) throws FPersistenceException
    {
        if (pSource == null || pSource.equals(""))
            throw new FPersistenceException("source must not be empty");

        if (pAlias == null || pAlias.equals(""))
            throw new FPersistenceException("alias must not be empty");

        StringBuilder tResult = new StringBuilder();

        // The alias follows a single space with no AS keyword, so sourceAlias("person", "p")
        // returns "person p".
        tResult.append(pSource);
        tResult.append(" ");
        tResult.append(pAlias);

        return tResult.toString();
    }
    
    /**
     * overridden <code>IQuerySyntax.as()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#as(java.lang.String, java.lang.String)
     */
    @Override
    public String as(String pColumn, String pAlias) throws FPersistenceException
    {
        if (pColumn == null || pColumn.equals(""))
            throw new FPersistenceException("column must not be empty");

        if (pAlias == null || pAlias.equals(""))
            throw new FPersistenceException("alias must not be empty");

        StringBuilder tResult = new StringBuilder();

        // For example as("price", "p") returns "price AS p", the column-alias form that uses the
        // AS keyword.
        tResult.append(pColumn);
        tResult.append(" AS ");
        tResult.append(pAlias);

        return tResult.toString();
    }
    
    /**
     * overridden <code>IQuerySyntax.count()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#count(java.lang.String)
     */
    @Override
    public String count(String pAlias) throws FPersistenceException
    {
        // Delegates with "*" as the column, so the alias is still validated; count("n") returns
        // "COUNT( * ) AS n".
        return count("*", pAlias);
    }
    
    /**
     * overridden <code>IQuerySyntax.count()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#count(java.lang.String,java.lang.String)
     */
    @Override
    public String count(String pColumn, String pAlias) throws FPersistenceException
    {
        // The column argument may be any expression text, such as "*" or the output of distinct,
        // since it is only checked for null and "".
        if (pColumn == null || pColumn.equals(""))
            throw new FPersistenceException("column must not be empty");

        if (pAlias == null || pAlias.equals(""))
            throw new FPersistenceException("alias must not be empty");

        StringBuilder tResult = new StringBuilder();

        // The function name is followed by a space before and after the column, so count("id",
        // "n") returns "COUNT( id ) AS n"; the alias is mandatory in every aggregate builder here.
        tResult.append("COUNT( ");
        tResult.append(pColumn);
        tResult.append(" ) AS ");
        tResult.append(pAlias);

        return tResult.toString();
    }
    
    /**
     * overridden <code>IQuerySyntax.max()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#max(java.lang.String, java.lang.String)
     */
    @Override
    public String max(String pColumn, String pAlias) throws FPersistenceException
    {
        if (pColumn == null || pColumn.equals(""))
            throw new FPersistenceException("column must not be empty");

        if (pAlias == null || pAlias.equals(""))
            throw new FPersistenceException("alias must not be empty");

        StringBuilder tResult = new StringBuilder();

        // Same layout as count: max("age", "m") returns "MAX( age ) AS m".
        tResult.append("MAX( ");
        tResult.append(pColumn);
        tResult.append(" ) AS ");
        tResult.append(pAlias);

        return tResult.toString();
    }
    
    /**
     * overridden <code>IQuerySyntax.min()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#min(java.lang.String, java.lang.String)
     */
    @Override
    public String min(String pColumn, String pAlias) throws FPersistenceException
    {
        if (pColumn == null || pColumn.equals(""))
            throw new FPersistenceException("column must not be empty");

        if (pAlias == null || pAlias.equals(""))
            throw new FPersistenceException("alias must not be empty");

        StringBuilder tResult = new StringBuilder();

        // Same layout as count: min("age", "m") returns "MIN( age ) AS m".
        tResult.append("MIN( ");
        tResult.append(pColumn);
        tResult.append(" ) AS ");
        tResult.append(pAlias);

        return tResult.toString();
    }

    /**
     * overridden <code>IQuerySyntax.avg()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#avg(java.lang.String, java.lang.String)
     */
    @Override
    public String avg(String pColumn, String pAlias) throws FPersistenceException
    {
        if (pColumn == null || pColumn.equals(""))
            throw new FPersistenceException("column must not be empty");

        if (pAlias == null || pAlias.equals(""))
            throw new FPersistenceException("alias must not be empty");

        StringBuilder tResult = new StringBuilder();

        // Same layout as count: avg("age", "a") returns "AVG( age ) AS a".
        tResult.append("AVG( ");
        tResult.append(pColumn);
        tResult.append(" ) AS ");
        tResult.append(pAlias);

        return tResult.toString();
    }
    
    /**
     * overridden <code>IQuerySyntax.ifNull()</code>.
     * @see de.jallefen.persistence.query.IQuerySyntax#ifNull(java.lang.String, java.lang.Object)
     */
    @Override
    public String ifNull(String pColumn, Object pValue) throws FPersistenceException
    {
        if (pColumn == null || pColumn.equals(""))
            throw new FPersistenceException("column must not be empty");

        // A null fallback is rejected here, so toQuery below is only ever called with a non-null
        // value.
        if (pValue == null)
            throw new FPersistenceException("value must be not null");
        
        StringBuilder tResult = new StringBuilder();
        
        // Unlike the aggregates, no alias is appended, so the caller can wrap the result with
        // as(...) when a column name is needed.
        tResult.append("IFNULL( ");
        tResult.append(pColumn);
        tResult.append(", ");
        // Only the fallback value is converted through the connection's toQuery; the column stays
        // raw text. For example ifNull("age", 0) yields "IFNULL( age, " followed by toQuery(0) and
        // " )".
        tResult.append(getConnection().toQuery(pValue));
        tResult.append(" )");
        
        return tResult.toString();
    }   
    
    /**
     * getter
     * @return <code>FConnection</code>
     */
    protected FConnection getConnection()
    {
        // Protected so that subclasses can reach the same connection that ifNull uses for value
        // conversion.
        return mConnection;
    }
}

/*
 * Turns the state collected by FQuery into an SQL string for the query type set at construction.
 * queryToString dispatches on mQueryType to one builder method per statement kind. Each builder
 * first checks the inherited fields it needs (mSource, mFields, mValues, mAssignments) and throws
 * FPersistenceException when they are missing or empty. Literal values in mValues go through
 * mConnection.toQuery, while mAssignments entries are written as raw expressions. mCondition and
 * any union queries contribute their own string forms. The builders do not modify these inherited
 * fields.
 */
package de.jallefen.persistence.database;

import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.FQuery;
import de.jallefen.util.FStringUtils;

/**
 * Database implementation of <code>IQuery</code>.
 */
public class FDatabaseQuery extends FQuery
{
    /**
     * constructor
     * @param pConnection <code>FDatabaseConnection</code> on which the <code>FQuery</code> should be executed.
     * @param pQueryType <code>EQueryType</code> which defines the basic structure of the generated query string.
     */
    public FDatabaseQuery(FDatabaseConnection pConnection, EQueryType pQueryType)
    {
        // Passing the connection up gives every builder access to mConnection for value conversion
        // and for the exceptions it raises.
        super(pConnection, pQueryType);
    }

    /**
     * overridden <code>FQuery.queryToString()</code>.
     * @see de.jallefen.persistence.query.FQuery#queryToString()
     */
    @Override
    protected final String queryToString() throws FPersistenceException
    {
        // Each supported EQueryType maps to exactly one builder. Any other constant reaches
        // default and fails rather than yielding an empty statement.
        switch (mQueryType)
        {
            case SELECT:
                return createSelect();
            case INSERT:
                return createInsert();  
            case INSERTBATCH:
                return createInsertBatch(); 
            case UPDATE:
                return createUpdate(); 
            case REPLACE:
                return createReplace();
            case DELETE:
                return createDelete();
            default:
                throw new FPersistenceException(mConnection, "unsupported query type");
        }   
    }
    
    /**
     * create a <b>SELECT</b> statement.
     * @return the <code>String</code> representation.
     * @throws FPersistenceException
     */
    protected String createSelect() throws FPersistenceException
    {
        // A SELECT needs a column list, so a null or empty mFields list is rejected before
        // anything is built.
        if (mFields == null || mFields.isEmpty())
            throw new FPersistenceException(mConnection, "fields must not be empty");
        
        StringBuilder tSQLBuilder = new StringBuilder(128);

        tSQLBuilder.append("SELECT ");
        tSQLBuilder.append(FStringUtils.collectionToCommaDelimitedString(mFields));               
        
        // FROM is optional: without a source the statement is just the select list, plus whatever
        // the condition and unions append.
        if (mSource != null && !mSource.isEmpty())
        {
            tSQLBuilder.append(" FROM ");
            tSQLBuilder.append(mSource.toString());
        }

        // No WHERE keyword or space is added here, so whatever mCondition.toString() returns is
        // appended as is. createUpdate instead adds WHERE itself in front of conditionToString().
        tSQLBuilder.append(mCondition.toString());
        
        // Each union query is rendered through its own toString and appended in list order, so two
        // union queries give "... UNION q1 UNION q2".
        for (FQuery tQuery : mUnionQueries)
        {            
            tSQLBuilder.append(" UNION ");
            tSQLBuilder.append(tQuery.toString());
        }
                    
        return tSQLBuilder.toString(); 
    }
    
    /**
     * create an <b>INSERT</b> statement.
     * @return the <code>String</code> representation.
     * @throws FPersistenceException
     */
    protected String createInsert() throws FPersistenceException
    {             
        // INSERT requires a target source and at least one literal value; assignments alone do not
        // pass this check.
        if (mSource == null || mSource.isEmpty())
            throw new FPersistenceException(mConnection, "source must not be empty");

        if (mValues == null || mValues.isEmpty())
            throw new FPersistenceException(mConnection, "values must not be empty");
        
        // tFirst is shared by both loops below, so the separator logic carries on across them and
        // the column and value lists stay aligned position by position.
        boolean tFirst = true;

        StringBuilder tColumns = new StringBuilder(64);
        StringBuilder tValues = new StringBuilder(64);

        for (String tColumn : mValues.keySet())
        {
            if (tFirst == false)
            {
                tColumns.append(", ");
                tValues.append(", ");
            }
                 
            tColumns.append(tColumn);                    
            // Columns and converted values are appended in the same map iteration order, so the
            // n-th column always pairs with the n-th value.
            tValues.append(mConnection.toQuery(mValues.get(tColumn)));    
            tFirst = false;
        }

        for (String tColumn : mAssignments.keySet())
        {
            if (tFirst == false)
            {
                tColumns.append(", ");
                tValues.append(", ");
            }
                 
            tColumns.append(tColumn);                    
            // Assignment expressions are written verbatim inside parentheses instead of going
            // through toQuery. For example, values {a=1} plus assignment {b=x+1} yield "( a, b )
            // VALUES ( <toQuery(1)>, ( x+1 ) )".
            tValues.append("( ");
            tValues.append(mAssignments.get(tColumn));
            tValues.append(" )");               
            tFirst = false;
        }

        StringBuilder tSQLBuilder = new StringBuilder(128);

        tSQLBuilder.append("INSERT INTO ");
        tSQLBuilder.append(mSource.toString());
        tSQLBuilder.append(" ( ");                                 
        tSQLBuilder.append(tColumns.toString());
        tSQLBuilder.append(" ) VALUES ( ");
        tSQLBuilder.append(tValues.toString());
        tSQLBuilder.append(" ) ");                                        

        return tSQLBuilder.toString();
    }    
    
    /**
     * create an <b>INSERT</b> statement using prepared statements.
     * @return the <code>String</code> representation.
     * @throws FPersistenceException
     */
    protected String createInsertBatch() throws FPersistenceException
    {             
        if (mSource == null || mSource.isEmpty())
            throw new FPersistenceException(mConnection, "source must not be empty");

        // The batch form takes its column names from mFields only. No values are written into the
        // string; each column gets a ? placeholder instead.
        if (mFields == null || mFields.isEmpty())
            throw new FPersistenceException(mConnection, "fields must not be empty");
        
        boolean tFirst = true;

        StringBuilder tColumns = new StringBuilder(64);
        StringBuilder tPrepares = new StringBuilder(64);

        for (String tColumn : mFields)
        {
            if (tFirst == false)
            {
                tColumns.append(", ");
                tPrepares.append(", ");
            }
                 
            tColumns.append(tColumn);                    
            // One placeholder per field, so fields [a, b] on source t give "INSERT INTO t ( a, b )
            // VALUES ( ?, ? ) ".
            tPrepares.append("?");    
            tFirst = false;
        }

        StringBuilder tSQLBuilder = new StringBuilder(128);

        tSQLBuilder.append("INSERT INTO ");
        tSQLBuilder.append(mSource.toString());
        tSQLBuilder.append(" ( ");                                 
        tSQLBuilder.append(tColumns.toString());
        tSQLBuilder.append(" ) VALUES ( ");
        tSQLBuilder.append(tPrepares.toString());
        tSQLBuilder.append(" ) ");                                        

        return tSQLBuilder.toString();
    }
    
    /**
     * create an <b>UPDATE</b> statement.
     * @return the <code>String</code> representation.
     * @throws FPersistenceException
     */
    protected String createUpdate() throws FPersistenceException
    {            
        if (mSource == null || mSource.isEmpty())
            throw new FPersistenceException(mConnection, "source must not be empty");

        // UPDATE accepts either literal values or assignment expressions, but needs at least one
        // of them so that SET is never empty.
        if ((mValues == null || mValues.isEmpty()) && (mAssignments == null || mAssignments.isEmpty()))
            throw new FPersistenceException(mConnection, "eigther values or assignments must be specifieds");

        StringBuilder tSQLBuilder = new StringBuilder(128);

        tSQLBuilder.append("UPDATE ");
        tSQLBuilder.append(mSource.toString());
        tSQLBuilder.append(" SET ");

        boolean tFirst = true;

        // tFirst spans both loops, so literal settings come first and expression settings follow,
        // all comma-separated. For example: "UPDATE t SET a = <toQuery(1)>, b = x+1".
        for (String tColumn : mValues.keySet())
        {
            if (tFirst == false)
                tSQLBuilder.append(", ");                 
            
            tSQLBuilder.append(tColumn);                    
            tSQLBuilder.append(" = ");
            tSQLBuilder.append(mConnection.toQuery(mValues.get(tColumn)));    
            tFirst = false;                
        }

        for (String tColumn : mAssignments.keySet())
        {
            if (tFirst == false)
                tSQLBuilder.append(", ");                 
            
            tSQLBuilder.append(tColumn);                    
            tSQLBuilder.append(" = ");
            // Unlike createInsert, expressions are not wrapped in parentheses here.
            tSQLBuilder.append(mAssignments.get(tColumn));    
            tFirst = false;                
        }

        // Without a condition the UPDATE has no WHERE clause and so applies to every row of the
        // source.
        if (!mCondition.isEmpty())
        {
            tSQLBuilder.append(" WHERE ");
            tSQLBuilder.append(mCondition.conditionToString());
        }

        return tSQLBuilder.toString();
    }
    
    /**
     * create a <b>REPLACE</b> statement.
     * @return the <code>String</code> representation.
     * @throws FPersistenceException
     */
    protected String createReplace() throws FPersistenceException
    {             
        if (mSource == null || mSource.isEmpty())
            throw new FPersistenceException(mConnection, "source must not be empty");

        // REPLACE takes only mValues; assignment expressions are not written into this statement.
        if (mValues == null || mValues.isEmpty())
            throw new FPersistenceException(mConnection, "values must not be empty");

        boolean tFirst = true;

        StringBuilder tColumns = new StringBuilder(64);
        StringBuilder tValues = new StringBuilder(64);

        for (String tColumn : mValues.keySet())
        {
            if (tFirst == false)
            {
                tColumns.append(", ");
                tValues.append(", ");
            }
                 
            tColumns.append(tColumn);                    
            tValues.append(mConnection.toQuery(mValues.get(tColumn)));    
            tFirst = false;
        }

        StringBuilder tSQLBuilder = new StringBuilder(128);

        // The column and value lists have the same shape as in createInsert; only the leading
        // keyword differs.
        tSQLBuilder.append("REPLACE INTO ");
        tSQLBuilder.append(mSource.toString());
        tSQLBuilder.append(" ( ");                                 
        tSQLBuilder.append(tColumns.toString());
        tSQLBuilder.append(" ) VALUES ( ");
        tSQLBuilder.append(tValues.toString());
        tSQLBuilder.append(" ) ");

        return tSQLBuilder.toString();
    }    
    
    /**
     * create a <b>DELETE</b> statement.
     * @return the <code>String</code> representation.
     * @throws FPersistenceException
     */
    protected String createDelete() throws FPersistenceException
    {         
        if (mSource == null || mSource.isEmpty())
            throw new FPersistenceException(mConnection, "source must not be empty");

        StringBuilder tSQLBuilder = new StringBuilder(128);

        tSQLBuilder.append("DELETE FROM ");
        tSQLBuilder.append(mSource.toString());

        // As in createSelect, the condition's full toString() is appended without adding WHERE.
        // Without a non-empty condition, the statement targets the whole source.
        if (mCondition != null && mCondition != null && !mCondition.isEmpty())
            tSQLBuilder.append(mCondition.toString());		

        return tSQLBuilder.toString();
    }
}

/*
 * Builds the source part of a query, meaning the table list and its joins, as text accumulated in
 * the inherited mJoin buffer. init starts the text, add appends further sources separated by
 * commas, and the three join methods append a join of the given kind with its condition in
 * parentheses. Every method rejects a null or empty source name and returns this, so calls can be
 * chained. For example, init("a").joinInner("b", c) gives "a INNER JOIN b ON ( <c> ) ".
 */
package de.jallefen.persistence.database;

import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.query.FSource;
import de.jallefen.persistence.query.ICondition;

/**
 * Database implementation of <code>ISource</code>.
 */
public class FDatabaseSource extends FSource
{
    /**
     * constructor
     * @param pConnection <code>FDatabaseConnection</code> on which the <code>FDatabaseSource</code> should be executed.
     */
    public FDatabaseSource(FDatabaseConnection pConnection)
    {
        // The connection is passed to each exception raised by the checks below.
        super(pConnection);    
    }

    /**
     * overridden <code>ISource.init()</code>.
     * @see de.jallefen.persistence.query.FSource#init(java.lang.String)
     */
    @Override
    public FSource init(String pSource) throws FPersistenceException
    {
        if (pSource == null || pSource.equals(""))
            throw new FPersistenceException(mConnection, "source must not be empty");

        // init appends without any separator and does not clear mJoin, so it gives a clean start
        // only when the buffer is still empty.
        mJoin.append(pSource);

        return this;
    }

    /**
     * overridden <code>ISource.add()</code>.
     * @see de.jallefen.persistence.query.FSource#add(java.lang.String)
     */
    @Override
    public FSource add(String pSource) throws FPersistenceException
    {     
        if (pSource == null || pSource.equals(""))
            throw new FPersistenceException(mConnection, "source must not be empty");

        // The comma is only added when something precedes it, so add also works as a first call:
        // add("a").add("b") gives "a, b".
        if (mJoin.length() > 0)
            mJoin.append(", ");

        mJoin.append(pSource);

        return this;
    }
    
    /**
     * overridden <code>ISource.joinInner()</code>.
     * @see de.jallefen.persistence.query.FSource#joinInner(java.lang.String, de.jallefen.persistence.query.ICondition)
     */
    @Override
    public FSource joinInner(String pSource, ICondition pCondition) throws FPersistenceException
    {
        if (pSource == null || pSource.equals(""))
            throw new FPersistenceException(mConnection, "source must not be empty");

        // The join text starts with a space and ends with " ) ", so it stays separated from
        // whatever comes before and after it. The condition is rendered via conditionToString(),
        // with no WHERE.
        mJoin.append(" INNER JOIN ");
        mJoin.append(pSource);
        mJoin.append(" ON ( ");
        mJoin.append(pCondition.conditionToString());
        mJoin.append(" ) ");

        return this;
    }

    /**
     * overridden <code>ISource.joinLeftOuter()</code>.
     * @see de.jallefen.persistence.query.ISource#joinLeftOuter(java.lang.String, de.jallefen.persistence.query.ICondition)
     */
    @Override
    public FSource joinLeftOuter(String pSource, ICondition pCondition) throws FPersistenceException
    {
        if (pSource == null || pSource.equals(""))
            throw new FPersistenceException(mConnection, "source must not be empty");

        // Same layout as joinInner; only the keyword changes to LEFT OUTER JOIN.
        mJoin.append(" LEFT OUTER JOIN ");
        mJoin.append(pSource);
        mJoin.append(" ON ( ");
        mJoin.append(pCondition.conditionToString());
        mJoin.append(" ) ");

        return this;
    }
    
    /**
     * overridden <code>ISource.joinRightOuter()</code>.
     * @see de.jallefen.persistence.query.ISource#joinRightOuter(java.lang.String, de.jallefen.persistence.query.ICondition)
     */
    @Override
    public FSource joinRightOuter(String pSource, ICondition pCondition) throws FPersistenceException
    {
        if (pSource == null || pSource.equals(""))
            throw new FPersistenceException(mConnection, "source must not be empty");

        // Same layout again, with RIGHT OUTER JOIN.
        mJoin.append(" RIGHT OUTER JOIN ");
        mJoin.append(pSource);
        mJoin.append(" ON ( ");
        mJoin.append(pCondition.conditionToString());
        mJoin.append(" ) ");

        return this;
    }
}

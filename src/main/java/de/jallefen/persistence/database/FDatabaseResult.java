package de.jallefen.persistence.database;

import de.jallefen.persistence.IResult;

/**
 * Database implementation of <code>IResult</code>.
 */
public abstract class FDatabaseResult implements IResult
{   
    private String mName = null;

    /**
     * constructor
     * @param pName name.
     */
    protected FDatabaseResult(String pName)
    {
        mName = pName;
    }

    /**
     * overridden <code>IResult.getName()</code>.
     * @see de.jallefen.persistence.IResult#getName()
     */
    @Override
    public String getName()
    {
        return mName;    
    }    
}

package de.jallefen.persistence.database;

import de.jallefen.persistence.FExecutionResult;
import de.jallefen.persistence.FPersistenceException;

/**
 * abstraction for an database representation <code>PreparedStatement</code>.
 */
public interface IPreparedStatement
{
	/** execute this <code>IPreparedStatement</code>. */
    boolean execute() throws FPersistenceException;
    
    /** execute this <code>IPreparedStatement</code> and wrap a potential result in an <code>IResult</code>. */
    FDatabaseResult executeQuery() throws FPersistenceException;
    
    /** execute this <code>IPreparedStatement</code> update. */
    FExecutionResult executeUpdate() throws FPersistenceException;
    
    /** clear all parameters of this <code>IPreparedStatement</code>. */
    void clearParameters() throws FPersistenceException;
    
    /** set an object via the index of the parameter placeholder. */
    void setObject(int pIndex, Object pValue) throws FPersistenceException;
    
    /** close this <code>IPreparedStatement</code>. */
    void close() throws FPersistenceException;
}

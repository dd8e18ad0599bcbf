package de.jallefen.persistence.database;

import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FExecutionResult;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.IPersister;
import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.FQuery;
import de.jallefen.persistence.query.FSource;
import de.jallefen.persistence.query.ICondition;
import de.jallefen.persistence.query.IQuerySyntax;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/** superclass of all classes implementing a connection to a specific data source.
 */
public abstract class FDatabaseConnection extends FConnection {

	// ===========================================================
	// Fields
	// ===========================================================

	/** indicate whether this connection is currently in a transaction or note */
	protected boolean mInTransaction = false;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/* (non-Javadoc)
	 * @see de.jallefen.persistence.FConnection#getPersister()
	 */
	@Override
	public IPersister getPersister() {
		return new FDatabasePersister(this);
	}
	
	/* (non-Javadoc)
	 * @see de.jallefen.persistence.FConnection#getQuerySyntax()
	 */
	@Override
	public IQuerySyntax getQuerySyntax() {
		return new FDatabaseQuerySyntax(this);
	}
	
	/* (non-Javadoc)
	 * @see de.jallefen.persistence.FConnection#createQuery(EQueryType)
	 */
	@Override
	public FQuery createQuery(EQueryType pQueryType) {
		return new FDatabaseQuery(this, pQueryType);
	}

	/* (non-Javadoc)
	 * @see de.jallefen.persistence.FConnection#createSource()
	 */
	@Override
	public FSource createSource() {
		return new FDatabaseSource(this);
	}
	
	/* (non-Javadoc)
	 * @see de.jallefen.persistence.FConnection#createCondition()
	 */
	@Override
	public ICondition createCondition() {
		return new FDatabaseCondition(this);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	/** creates a platform specific {@link IPreparedStatement} which knows how to execute a query in the database
	 * 
	 * @param pPreparedSQL the query to prepare
	 * @return a platform specific {@link IPreparedStatement}
	 * @throws FPersistenceException in case of an error in the platform specific data layer
	 * @see {@link #createPreparedStatement(String, Class)}
	 */
	protected abstract IPreparedStatement createPreparedStatement(String pPreparedSQL) throws FPersistenceException;

	/** creates a platform specific {@link IPreparedStatement} which knows how to execute a query in the database
	 * 
	 * @param pPreparedSQL the query to prepare
	 * @param pAutoKeyFieldType the base type of the auto key to get back
	 * @return a platform specific {@link IPreparedStatement}
	 * @throws FPersistenceException in case of an error in the platform specific data layer
	 */
	protected abstract IPreparedStatement createPreparedStatement(String pPreparedSQL, Class<?> pAutoKeyFieldType) throws FPersistenceException;
	
	@Override
	public boolean inTransaction() {
		return mInTransaction;
	}

	/** returns the platform specific string to express a <code>null</code> value in an sql clause
	 * 
	 * @return the platform specific string to express a <code>null</code> value in an sql clause
	 */
	protected String getNull() { return "NULL";};

	/** executes the specified statement
	 *  
	 * @param pStatement the statement to execute
	 * @param pAutoKeyFieldType the type of the field holding the auto key, in case autoKey is true. otherwise this parameter is ignored
	 * @return the result of the execution
	 * @throws FPersistenceException in case of an error in the underlying platform specific data layer
	 */
	abstract public FExecutionResult execute(String pStatement, Class<?> pAutoKeyFieldType) throws FPersistenceException;

	/** returns the value of the last used auto key field
	 * 
	 * @param pAutoKeyType the type of the auto key
	 * @return the value of the last used auto key field
	 * @throws FPersistenceException in case of an error in the underlying platform specific data layer
	 */
	abstract protected Object getLastAutoKey(Class<?> pAutoKeyType) throws FPersistenceException;

	
	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public String toQuery(long pValue) {
		return String.valueOf(pValue);
	}

	@Override
	public String toQuery(int pValue) {
		return String.valueOf(pValue);
	}
	
	@Override
	public String toQuery(short pValue) {
		return String.valueOf(pValue);
	}
	
	@Override
	public String toQuery(byte pValue) {
		return String.valueOf(pValue);
	}

	@Override
	public String toQuery(double pValue) {
		return String.valueOf(pValue);
	}

	@Override
	public String toQuery(float pValue) {
		return String.valueOf(pValue);
	}

	@Override
	public String toQuery(char pValue) {
		String tString = new String(new char[]{pValue});
		return this.toQuery(tString);
	}

	@Override
	public String toQuery(boolean pValue) {
		return this.toQuery(pValue ? 1 : 0);
	}

	@Override
	public String toQuery(Object pValue) throws FPersistenceException {
		if (pValue == null) {
			return this.getNull();
		}
		else if (pValue instanceof String) {
			return this.toQuery((String) pValue);
		}
		else if (pValue instanceof Number) {
			return this.toQuery((Number)pValue);
		}
		else if (pValue instanceof java.sql.Date) {
			return this.toQuery((java.sql.Date)pValue);
		}
		else if (pValue instanceof java.sql.Time) {
			return this.toQuery((java.sql.Time)pValue);
		}
		else if (pValue instanceof java.sql.Timestamp) {
			return this.toQuery((java.sql.Timestamp)pValue);
		}
		else if (pValue instanceof Character) {
			return this.toQuery(((Character)pValue).charValue());
		}
		else if (pValue instanceof Boolean) {
			return this.toQuery(((Boolean)pValue).booleanValue());
		}
		else if (pValue instanceof Enum<?>) {
			return this.toQuery(((Enum<?>)pValue).name());
		}
		else {
			throw new FPersistenceException("conversion from object [" + pValue.getClass().getName() + "] not supported");
		}
	}

	/** quotes the string for an sql statement, doubling single quotes and backslashes
	 */
	protected String toQuery(String pValue) {
		StringBuilder tBuilder = new StringBuilder("'");
		int tSize = pValue.length();
		for (int i = 0; i < tSize; i++) {
			if (pValue.charAt(i) == '\'') {
				tBuilder.append("'");
			}
			if (pValue.charAt(i) == '\\') {
				tBuilder.append("\\");
			}
			tBuilder.append(pValue.charAt(i));
		}

		tBuilder.append("'");

		return tBuilder.toString();
	}

	/** transforms the specified number to its string form for an sql statement
	 */
	protected String toQuery(Number pValue) throws FPersistenceException {
		if (pValue instanceof BigDecimal) {
			return ((BigDecimal)pValue).toString(); 
		}
		else if (pValue instanceof BigInteger) {
			return ((BigInteger)pValue).toString(); 
		}
		else if (pValue instanceof Long) {
			return this.toQuery(pValue.longValue());
		}
		else if (pValue instanceof Integer) {
			return this.toQuery(pValue.intValue());
		}
		else if (pValue instanceof Short) {
			return this.toQuery(pValue.shortValue());
		}
		else if (pValue instanceof Byte) {
			return this.toQuery(pValue.byteValue());
		}
		else if (pValue instanceof Double) {
			return this.toQuery(pValue.doubleValue());
		}
		else if (pValue instanceof Float) {
			return this.toQuery(pValue.floatValue());
		}
		else {
			throw new FPersistenceException("unknown <Number> object: " + pValue.getClass().getName());
		}
	}

	/** transforms the specified date to a string, which can be used in an sql statement for this connections type
	 * 
	 * @param pValue the date to transform
	 * @return the date as an expression in form of a string for the sql statement
	 * @throws FPersistenceException in case of an error while formatting the date for the sql statement
	 */
	abstract protected String toQuery(java.sql.Date pValue) throws FPersistenceException;

	/** transforms the specified time to a string, which can be used in an sql statement for this connections type
	 * 
	 * @param pValue the time to transform
	 * @return the time as an expression in form of a string for the sql statement
	 * @throws FPersistenceException in case of an error while formatting the time for the sql statement
	 */
	abstract protected String toQuery(java.sql.Time pValue) throws FPersistenceException;

	/** transforms the specified timestamp to a string, which can be used in an sql statement for this connections type
	 * 
	 * @param pValue the timestamp to transform
	 * @return the timestamp as an expression in form of a string for the sql statement
	 * @throws FPersistenceException in case of an error while formatting the timestamp for the sql statement
	 */
	abstract protected String toQuery(java.sql.Timestamp pValue) throws FPersistenceException;

	
} // FDatabaseConnection

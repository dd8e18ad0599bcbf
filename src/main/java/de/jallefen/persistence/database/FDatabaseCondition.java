package de.jallefen.persistence.database;

import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.query.FCondition;
import de.jallefen.persistence.query.ICondition;

/** implements the information about conditions in queries. 
 * This class offers convenient methods to create relational conditions like "&gt;=", "&lt;=" or "LIKE"
 */
public class FDatabaseCondition extends FCondition {

	// ===========================================================
	// Constructor
	// ===========================================================

	/** creates a new condition
	 * 
	 * @param pConnection the connection to get the correct syntax
	 */
	public FDatabaseCondition(FConnection pConnection) {
		super(pConnection);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	/* (non-Javadoc)
	 * starts a not condition
	 * @see ICondition#not()
	 */
	@Override
	public ICondition not() {
		mCondition.append(" NOT ( ");
		return this;
	}

	/* (non-Javadoc)
	 * ends a not condition
	 * @see ICondition#notEnd()
	 */
	@Override
	public ICondition notEnd() {
		mCondition.append(" ) ");
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD BETWEEN VALUE AND VALUE</code> statemen
	 * @see ICondition#between(String, Object, Object)
	 */
	@Override
	public ICondition between(String pFieldName, Object pMinValue, Object pMaxValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if ((pMinValue == null) || (pMaxValue == null)) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as value");
		}
		if (!pMinValue.getClass().equals(pMaxValue.getClass())) {
			throw new FPersistenceException(mConnection, pMinValue.getClass()
					.getName()
					+ " is not comparable with "
					+ pMaxValue.getClass().getName());
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" BETWEEN ");
		mCondition.append(mConnection.toQuery(pMinValue));
		mCondition.append(" AND ");
		mCondition.append(mConnection.toQuery(pMaxValue));
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD BETWEEN FIELD AND FIELD</code> statemen
	 * @see ICondition#betweenField(String, String, String)
	 */
	@Override
	public ICondition betweenField(String pFieldName, String pMinField,
			String pMaxField) throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if ((pMinField == null) || pMinField.equals("")) {
			throw new FPersistenceException(mConnection,
					"min field name must not be empty");
		}
		if ((pMaxField == null) || pMaxField.equals("")) {
			throw new FPersistenceException(mConnection,
					"max field name must not be empty");
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" BETWEEN ");
		mCondition.append(pMinField);
		mCondition.append(" AND ");
		mCondition.append(pMaxField);
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD = VALUE</code> statement
	 * @see ICondition#equals(String, Object)
	 */
	@Override
	public ICondition equals(String pFieldName, Object pValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if (pValue == null) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as value");
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" = ");
		mCondition.append(mConnection.toQuery(pValue));
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD = FIELD</code> statement
	 * @see ICondition#equalsField(String, String)
	 */
	@Override
	public ICondition equalsField(String pField1, String pField2)
	throws FPersistenceException {
		if ((pField1 == null) || pField1.equals("")) {
			throw new FPersistenceException(mConnection,
					"field1 name must not be empty");
		}
		if ((pField2 == null) || pField2.equals("")) {
			throw new FPersistenceException(mConnection,
					"field2 name must not be empty");
		}
		link();
		mCondition.append(pField1);
		mCondition.append(" = ");
		mCondition.append(pField2);
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>EXISTS (subselect)</code> statement
	 * @see ICondition#exists(String)
	 */
	@Override
	public ICondition exists(String pExistsValue)
	throws FPersistenceException {
		if ((pExistsValue == null) || pExistsValue.equals("")) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as subselect");
		}
		link();
		mCondition.append(" EXISTS ( ");
		mCondition.append(pExistsValue);
		mCondition.append(" )");

		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD > VALUE</code> statement
	 * @see ICondition#greater(String, Object)
	 */
	@Override
	public ICondition greater(String pFieldName, Object pValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if (pValue == null) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as value");
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" > ");
		mCondition.append(mConnection.toQuery(pValue));
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD >= VALUE</code> statement
	 * @see ICondition#greaterEqual(String, Object)
	 */
	@Override
	public ICondition greaterEqual(String pFieldName, Object pValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if (pValue == null) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as value");
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" >= ");
		mCondition.append(mConnection.toQuery(pValue));
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD IN (subselect)</code> statement
	 * @see ICondition#in(String, String)
	 */
	@Override
	public ICondition in(String pFieldName, String pInValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if ((pInValue == null) || pInValue.equals("")) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as subselect");
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" IN ( ");
		mCondition.append(pInValue);
		mCondition.append(" )");

		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD IS NOT NULL</code> statement
	 * @see ICondition#isNotNull(String)
	 */
	@Override
	public ICondition isNotNull(String pFieldName) throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}

		link();
		mCondition.append(pFieldName);
		mCondition.append(" IS NOT NULL");
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD IS NULL</code> statement
	 * @see ICondition#isNull(String)
	 */
	@Override
	public ICondition isNull(String pFieldName) throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}

		link();
		mCondition.append(pFieldName);
		mCondition.append(" IS NULL");
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD &lt; VALUE</code> statement
	 * @see ICondition#less(String, Object)
	 */
	@Override
	public ICondition less(String pFieldName, Object pValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if (pValue == null) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as value");
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" < ");
		mCondition.append(mConnection.toQuery(pValue));
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD &lt;= VALUE</code> statement
	 * @see ICondition#lessEqual(String, Object)
	 */
	@Override
	public ICondition lessEqual(String pFieldName, Object pValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if (pValue == null) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as value");
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" <= ");
		mCondition.append(mConnection.toQuery(pValue));
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD LIKE VALUE</code> statement
	 * @see ICondition#like(String, Object)
	 */
	@Override
	public ICondition like(String pFieldName, Object pValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if (pValue == null) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as value");
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" LIKE ");
		mCondition.append(mConnection.toQuery(pValue));
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD & VALUE = VALUE</code> statement
	 * @see ICondition#logicAnd(String, long)
	 */
	@Override
	public ICondition logicAnd(String pFieldName, long pValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}

		link();
		mCondition.append(pFieldName);
		mCondition.append(" & ");
		mCondition.append(mConnection.toQuery(pValue));
		mCondition.append(" = ");
		mCondition.append(mConnection.toQuery(pValue));
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD | VALUE = VALUE</code> statement
	 * @see ICondition#logicOr(String, long)
	 */
	@Override
	public ICondition logicOr(String pFieldName, long pValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}

		link();
		mCondition.append(pFieldName);
		mCondition.append(" | ");
		mCondition.append(mConnection.toQuery(pValue));
		mCondition.append(" = ");
		mCondition.append(mConnection.toQuery(pValue));
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD ^ VALUE = VALUE</code> statement
	 * @see ICondition#logicXor(String, long)
	 */
	@Override
	public ICondition logicXor(String pFieldName, long pValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}

		link();
		mCondition.append(pFieldName);
		mCondition.append(xorOperator());
		mCondition.append(mConnection.toQuery(pValue));
		mCondition.append(" = ");
		mCondition.append(mConnection.toQuery(pValue));
		return this;
	}

	/**
	 * @return the bitwise xor operator of the SQL dialect
	 */
	protected String xorOperator() {
		return " ^ ";
	}

	/**
	 * prepares the plan to join a further condition with "AND" or "OR"
	 */
	@Override
	protected void link() {
		if (mMode == CONDITION_MODE.AND) {
			mCondition.append(" AND ");
		} else if (mMode == CONDITION_MODE.OR) {
			mCondition.append(" OR ");
		} else if (mMode == CONDITION_MODE.AND_TO_OR) {
			mCondition.append(" AND (");
			mMode = CONDITION_MODE.OR;
		} else if (mMode == CONDITION_MODE.NEW_TO_OR) {
			mCondition.append("(");
			mMode = CONDITION_MODE.OR;
		} else {
			mMode = CONDITION_MODE.AND;
		}
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD != VALUE</code> statement
	 * @see ICondition#notEquals(String, Object)
	 */
	@Override
	public ICondition notEquals(String pFieldName, Object pValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if (pValue == null) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as value");
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" != ");
		mCondition.append(mConnection.toQuery(pValue));
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>NOT EXISTS (subselect)</code> statement
	 * @see ICondition#notExists(String)
	 */
	@Override
	public ICondition notExists(String pExistsValue)
	throws FPersistenceException {
		if ((pExistsValue == null) || pExistsValue.equals("")) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as subselect");
		}
		link();
		mCondition.append(" NOT EXISTS ( ");
		mCondition.append(pExistsValue);
		mCondition.append(" )");
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>FIELD NOT IN (subselect)</code> statement
	 * @see ICondition#notIn(String, String)
	 */
	@Override
	public ICondition notIn(String pFieldName, String pInValue)
	throws FPersistenceException {
		if ((pFieldName == null) || pFieldName.equals("")) {
			throw new FPersistenceException(mConnection,
					"field name must not be empty");
		}
		if ((pInValue == null) || pInValue.equals("")) {
			throw new FPersistenceException(mConnection,
					"<null> is not allowed as subselect");
		}
		link();
		mCondition.append(pFieldName);
		mCondition.append(" NOT IN ( ");
		mCondition.append(pInValue);
		mCondition.append(" )");
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>GROUP BY FIELD</code> statement
	 * @see ICondition#groupBy(String)
	 */
	@Override
	public ICondition groupBy(String pColumnName) throws FPersistenceException {
		if ((pColumnName == null) || (pColumnName.length() == 0)) {
			throw new FPersistenceException(mConnection,
					"column name must not be empty");
		}
		if (mGroupClause.length() > 0) {
			mGroupClause.append(", ");
		}
		mGroupClause.append(pColumnName);
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for a <code>LIMIT VALUE</code> statement
	 * @see ICondition#limit(int)
	 */
	@Override
	public ICondition limit(int pLimit) throws FPersistenceException {
		if (pLimit < 1) {
			throw new FPersistenceException(mConnection,
					"limit must be 1 or greater");
		}
		// overwrite; only the last one is used
		mLimitClause = " LIMIT " + pLimit;
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for an <code>ORDER BY FIELD ASC</code> statement
	 * @see ICondition#order_asc(String)
	 */
	@Override
	public ICondition order_asc(String pColumnName)
	throws FPersistenceException {
		if ((pColumnName == null) || (pColumnName.length() == 0)) {
			throw new FPersistenceException(mConnection,
					"column name must not be empty");
		}
		if (mOrderClause.length() > 0) {
			mOrderClause.append(", ");
		}
		mOrderClause.append(pColumnName);
		mOrderClause.append(" ASC");
		return this;
	}

	/* (non-Javadoc)
	 * generates the condition for an <code>ORDER BY FIELD DESC</code> statement
	 * @see ICondition#order_desc(String)
	 */
	@Override
	public ICondition order_desc(String pColumnName)
			throws FPersistenceException {
		if ((pColumnName == null) || (pColumnName.length() == 0)) {
			throw new FPersistenceException(mConnection,
					"column name must not be empty");
		}
		if (mOrderClause.length() > 0) {
			mOrderClause.append(", ");
		}
		mOrderClause.append(pColumnName);
		mOrderClause.append(" DESC");
		return this;
	}

	/* (non-Javadoc)
	 * generates the <code>ORDER BY FIELD RAND()</code> statement
	 * @see ICondition#order_random(String)
	 */
	@Override
	public ICondition order_random(String pColumnName)
			throws FPersistenceException {
		if ((pColumnName == null) || (pColumnName.length() == 0)) {
			throw new FPersistenceException(mConnection,
					"column name must not be empty");
		}
		if (mOrderClause.length() > 0) {
			mOrderClause.append(", ");
		}
		mOrderClause.append("RAND()");
		return this;
	}

	/* (non-Javadoc)
	 * @see ICondition#conditionToString()
	 */
	@Override
	public String conditionToString() {
		if (mMode == CONDITION_MODE.OR) {
			mCondition.append(")");
			mMode = CONDITION_MODE.AND;
		}
		if ((mCondition == null) || (mCondition.length() <= 0)) {
			return "";
		}
		StringBuilder tSQLBuilder = new StringBuilder();
		tSQLBuilder.append(mCondition.toString());

		return tSQLBuilder.toString();
	}

	/* (non-Javadoc)
	 * @see de.jallefen.persistence.query.FCondition#completeToString()
	 */
	@Override
	protected String completeToString() {
		StringBuilder tSQLBuilder = new StringBuilder();

		if ((mCondition != null) && mCondition.length() > 0) {
			tSQLBuilder.append(" WHERE ");
			tSQLBuilder.append(mCondition.toString());
		}

		if ((mGroupClause != null) && (mGroupClause.length() != 0)) {
			tSQLBuilder.append(" GROUP BY ");
			tSQLBuilder.append(mGroupClause);
		}

		if ((mOrderClause != null) && (mOrderClause.length() != 0)) {
			tSQLBuilder.append(" ORDER BY ");
			tSQLBuilder.append(mOrderClause);
		}

		if (mLimitClause != null) {
			tSQLBuilder.append(mLimitClause);
		}

		return tSQLBuilder.toString();
	}

} // FDatabaseCondition

/*
 * Runs SQL over a JDBC connection for the persistence layer. A data source must be set first, then
 * connect opens the driver connection, and select, execute and the prepared-statement factories
 * run SQL on it. Results returned by select are kept in a shared list so that close, closeResults
 * and disconnect can release them; disconnect closes them and rolls back an open transaction
 * before closing the connection. beginTransaction turns auto-commit off, commit and rollback turn
 * it back on, and the inherited mInTransaction flag records the state.
 */
package de.jallefen.persistence.database.jdbc;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.persistence.FDataSource;
import de.jallefen.persistence.FExecutionResult;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.IResult;
import de.jallefen.persistence.database.FDatabaseConnection;
import de.jallefen.persistence.database.IPreparedStatement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public abstract class FJdbcConnection extends FDatabaseConnection {

  /**
   * Separate from mLogger: select and execute write the SQL text and its runtime here, only at
   * debug level.
   */
  protected FLogger mQueryLogger = FLoggerFactory.getLogger("querylog");

  /**
   * Scrollable and insensitive to later changes, but read-only; createStatement uses both
   * constants, so every result from select can move in any direction but cannot be updated.
   */
  private static final int RESULTSET_TYPE = ResultSet.TYPE_SCROLL_INSENSITIVE;
  private static final int RESULTSET_CONCURRENCY = ResultSet. CONCUR_READ_ONLY;

  private FJdbcDataSource mDataSource = null;

  protected Connection mConnection = null;

  /**
   * Holds each result created by select; close(IResult) rejects any result not found here, and
   * closeResults empties it.
   */
  private final List<IResult> mResults = new ArrayList<>();

  @Override
  protected void setDataSource(FDataSource pDataSource) throws FPersistenceException {
    if (pDataSource == null) {
      throw new FPersistenceException("null is not allowed for a datasource");
    }

    // Only an FJdbcDataSource supplies the driver class, URL, user and password that connect
    // reads.
    if (!(pDataSource instanceof FJdbcDataSource)) {
      throw new FPersistenceException("datasource is not compatible to JDBC connection");
    }

    mDataSource = (FJdbcDataSource) pDataSource;
  }

  @Override
  protected void connect() throws FPersistenceException {
    // On the first call the driver is loaded and a connection opened. On later calls getWarnings
    // serves as a probe: a SQLException drops the reference and re-enters connect, which then
    // takes this branch once.
    if (mConnection == null) {
      try {
        // Loads the driver class by name so it is registered with DriverManager before
        // getConnection.
        Class.forName(mDataSource.getDriver());

        mConnection = DriverManager.getConnection(
            mDataSource.getUrl(),
            mDataSource.getUser(),
            mDataSource.getPassword());
        
        mLogger.debug("{}: connected", mName);
      } catch (ClassNotFoundException tException) {
        throw new FPersistenceException(this, "failed to load driver: " + mDataSource.getDriver(), tException);
      } catch (SQLException tException) {
        throw new FPersistenceException(this, "failed to connect: " + mDataSource.getUrl(), tException);
      }
    } else {
      // validate connection
      try {
        mConnection.getWarnings();
      } catch (SQLException tException) {
        mConnection = null;
        this.connect();
      }
    }
  }

  @Override
  public void disconnect() throws FPersistenceException {
    if (mConnection == null) {
      throw new FPersistenceException(this, "not connected");
    } else {

      // Results are released and any open transaction rolled back while the connection is still
      // open, because both need it.
      this.closeResults();

      if (this.inTransaction()) {
        this.rollback();
      }

      try {
        mConnection.close();
        // Reached only if close succeeds; on failure mConnection keeps its old value.
        mConnection = null;
        mLogger.info("{}: disconnected", mName);
      } catch (SQLException tException) {
        throw new FPersistenceException(this, "failed to disconnect");
      }
    }
  }

  @Override
  public boolean isValid() {
    if (mConnection == null) {
      return false;
    }
    
    try {
      try {
        // A timeout of 0 means no time limit. If the driver call throws any Exception, isClosed is
        // asked instead; only a SQLException from isClosed reaches the outer catch and gives
        // false.
        return mConnection.isValid(0);
      } catch (Exception tException) {
        return !mConnection.isClosed();
      }
    } catch (SQLException tException) {
      mLogger.error(mName + ": failed to get validation state", tException);
      return false;
    }
  }

  @Override
  public void close(IResult pResult) throws FPersistenceException {
    if (pResult != null) {
      if (mResults.contains(pResult)) {

        Statement tStatement = ((FJdbcResult) pResult).getStatement();

        try {

          // For a PreparedStatement only its result set is closed and the statement stays open. A
          // plain statement from select is closed whole, which in JDBC also closes its result set.
          if (tStatement instanceof PreparedStatement) {
            ResultSet tResultSet = ((FJdbcResult) pResult).getResultSet();

            tResultSet.close();
          } else {
            tStatement.close();
          }
        } catch (SQLException tException) {
          throw new FPersistenceException(this, "failed to close result [" + pResult.getName() + "]", tException);
        } finally {

          // Removal happens even when closing fails, so a broken result is not tried again by
          // closeResults.
          mResults.remove(pResult);

          mLogger.debug("{}: result {} closed", mName, pResult.getName());
        }
      } else {
        throw new FPersistenceException(this, "result [" + pResult.getName() + "] was not created with this database");
      }
    }
  }

  @Override
  public void closeResults() throws FPersistenceException {
    synchronized (mResults) {
      // Loops over a copy, so the loop is not disturbed if closing a result changes mResults; the
      // list is cleared afterwards.
      IResult[] tResults = mResults.toArray(new IResult[0]);
      for (IResult tResult : tResults) {
        tResult.close();
      }

      mResults.clear();
    }
  }

  @Override
  public FDataSource getDataSource() {
    return mDataSource;
  }

  /**
   * Does not check mConnection itself; the public callers check it before calling.
   */
  protected Statement createStatement() throws FPersistenceException {
    try {
      Statement tStatement = mConnection.createStatement(RESULTSET_TYPE, RESULTSET_CONCURRENCY);

      return tStatement;
    } catch (SQLException tException) {
      throw new FPersistenceException(this, tException);
    }
  }

  @Override
  protected IPreparedStatement createPreparedStatement(String pSQL) throws FPersistenceException {
    // A null key type means no generated keys are requested.
    return this.createPreparedStatement(pSQL, null);
  }

  @Override
  protected IPreparedStatement createPreparedStatement(String pSQL, Class<?> pAutoGeneratedKeyType) throws FPersistenceException {
    if (mConnection == null) {
      throw new FPersistenceException(this, "not connected");
    }

    if (mLogger.isDebugEnabled()) {
      mLogger.debug("{}: {}", mName, pSQL);
    }

    try {
      // With a key type, the driver is asked to return generated keys so that
      // FJdbcPreparedStatement can read them as that type.
      if (pAutoGeneratedKeyType != null) {
        PreparedStatement tStatement = mConnection.prepareStatement(pSQL, Statement.RETURN_GENERATED_KEYS);
        return new FJdbcPreparedStatement(this, tStatement, pAutoGeneratedKeyType);
      } else {
        PreparedStatement tStatement = mConnection.prepareStatement(pSQL);
        return new FJdbcPreparedStatement(this, tStatement);
      }
    } catch (SQLException tException) {
      throw new FPersistenceException(this, tException);
    }
  }

  @Override
  public IResult select(String pSQL) throws FPersistenceException {
    if (mConnection == null) {
      throw new FPersistenceException(this, "not connected");
    } else if (mQueryLogger.isDebugEnabled()) {
      mQueryLogger.debug("{}: {}", mName, pSQL);
    }

    // Timing starts before the statement is created, so the logged runtime includes its creation.
    long tTime = System.currentTimeMillis();

    Statement tStatement = createStatement();
    try {

      ResultSet tResultSet = tStatement.executeQuery(pSQL);

      if (mQueryLogger.isDebugEnabled()) {
        mQueryLogger.debug("{}: query runtime: {}ms", mName, (System.currentTimeMillis() - tTime));
      }

      // The statement stays open here and is released only when this result is closed.
      FJdbcResult tResult = new FJdbcResult(tResultSet, this.createResultIdentity(), this);
      mResults.add(tResult);
      mLogger.debug("{}: result {} created", mName, tResult.getName());
      return tResult;

    } catch (SQLException tException) {
      // No result will own the statement on failure, so it is closed here before the error is
      // raised.
      closeStatement(tStatement);
      throw new FPersistenceException(this, "failed to execute statement [ " + pSQL + " ]", tException);
    }
  }

  @Override
  public FExecutionResult execute(String pSQL) throws FPersistenceException {
    return execute(pSQL, null);
  }

  @Override
  public FExecutionResult execute(String pSQL, Class<?> pAutoGeneratedKeyType) throws FPersistenceException {
    if (mConnection == null) {
      throw new FPersistenceException(this, "not connected");
    } else {

      Statement tStatement = null;
      try {
        if (mQueryLogger.isDebugEnabled()) {
          mQueryLogger.debug("{}: {}", mName, pSQL);
        }

        long tTime = System.currentTimeMillis();

        FExecutionResult tExecutionResult = new FExecutionResult();

        tStatement = createStatement();

        // Generated keys are read from the same statement right after the update, before it is
        // closed.
        if (pAutoGeneratedKeyType != null) {
          tExecutionResult.setAffectedRows(tStatement.executeUpdate(pSQL, Statement.RETURN_GENERATED_KEYS));
          tExecutionResult.setGeneratedAutoKeys(
              pAutoGeneratedKeyType,
              tStatement.getGeneratedKeys());
        }

        else {
          tExecutionResult.setAffectedRows(tStatement.executeUpdate(pSQL));
        }

        if (mQueryLogger.isDebugEnabled()){
          mQueryLogger.debug("{}: query runtime: {}ms", mName, (System.currentTimeMillis() - tTime));
        }

        tStatement.close();

        return tExecutionResult;

      } catch (SQLException tException) {
        // On failure the statement is closed through the helper, so a close error cannot hide the
        // SQLException being rethrown.
        closeStatement(tStatement);
        throw new FPersistenceException(this, "failed to execute statement: " + pSQL, tException);
      }
    }
  }

  /**
   * Ignores null, and only logs a warning when close fails instead of throwing.
   */
  private void closeStatement(Statement pStatement) {
    try {
      if (pStatement != null) {
        pStatement.close();
      }
    } catch (SQLException tException) {
      mLogger.warn("{}: failed to close statement", mName);
    }
  }

  @Override
  public void beginTransaction() throws FPersistenceException {
    if (mConnection == null) {
      throw new FPersistenceException(this, "not connected");
    } else if (this.inTransaction()) {
      throw new FPersistenceException(this, "already in transaction");
    } else {

      try {
        // mInTransaction is set only after auto-commit is off, so a failed switch leaves the
        // connection outside a transaction.
        mConnection.setAutoCommit(false);
        mInTransaction = true;

        mLogger.debug("{}: transaction started", mName);

      } catch (Exception tException) {
        throw new FPersistenceException(this, "failed to start transaction", tException);
      }
    }
  }

  @Override
  public void commit() throws FPersistenceException {
    if (mConnection == null) {
      throw new FPersistenceException(this, "not connected");
    } else if (this.inTransaction()){

      try {
        mConnection.commit();
        // The flag is cleared before auto-commit is restored; if setAutoCommit(true) fails, the
        // exception is thrown with the flag already false.
        mInTransaction = false;

        mConnection.setAutoCommit(true);

        mLogger.debug("{}: commited", mName);

      } catch (SQLException tException) {
        throw new FPersistenceException(this, "commit failed", tException);
      }
    }
  }

  @Override
  public void rollback() throws FPersistenceException {
    if (mConnection == null) {
      throw new FPersistenceException(this, "not connected");
    } else if (this.inTransaction()){

      try {
        mConnection.rollback();
        mInTransaction = false;

        mConnection.setAutoCommit(true);

        mLogger.debug("{}: rollbacked", mName);

      } catch (SQLException tException) {
        throw new FPersistenceException(this, "rollback failed", tException);
      }
    }
  }
}

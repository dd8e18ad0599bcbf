/*
 * Adapts a JDBC ResultSet to the FDatabaseResult interface. Each cursor, metadata and value call
 * is passed to the wrapped ResultSet, and any SQLException is rethrown as an FPersistenceException
 * that carries this result. The owning FJdbcConnection can supply the result's identity and always
 * performs the close, so release goes through the connection and not straight to JDBC. size()
 * chains last(), current() and moveTo() or beforeFirst() to count rows and then put the cursor
 * back. Column names read from metadata come back lowercased, and name lookups in this class
 * ignore case.
 */
package de.jallefen.persistence.database.jdbc;

import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.database.FDatabaseResult;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class FJdbcResult extends FDatabaseResult {

   /**
    * Connection that created this result; close() hands this result back to it, and the second
    * constructor asks it for an identity.
    */
   private FJdbcConnection mConnection  = null;
   /**
    * Wrapped JDBC cursor; it receives every navigation, metadata and getter call in this class.
    */
   private ResultSet       mResultSet   = null;

   /**
    * Uses the caller's name as the result identity passed to FDatabaseResult.
    */
   FJdbcResult(   final ResultSet pResultSet,
                  final String pName,
                  final FJdbcConnection pConnection )
   {
      super( pName );
      mConnection = pConnection;
      mResultSet  = pResultSet;
   }

   /**
    * Takes its identity from pConnection.createResultIdentity(), so pConnection must not be null
    * here, because it is dereferenced before any field is set.
    */
   FJdbcResult(   final ResultSet pResultSet,
                  final FJdbcConnection pConnection )
   {
      super( pConnection.createResultIdentity() );
      mConnection = pConnection;
      mResultSet  = pResultSet;
   }

   /**
    * Package-private access to the raw ResultSet for other classes in this package.
    */
   ResultSet getResultSet()
   {
      return mResultSet;
   }

   Statement getStatement() throws FPersistenceException
   {
      // Returns the Statement that produced the ResultSet; a driver error comes back wrapped with
      // this result attached.
      try {
         return mResultSet.getStatement();
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public void close() throws FPersistenceException
   {
      // The connection closes this result, so the connection controls release order for the
      // ResultSet and its Statement.
      mConnection.close( this );
   }

   @Override
   public int size() throws FPersistenceException
   {
      // Saves the row number first so the cursor can be restored; getRow() reports 0 when there is
      // no current row.
      int tCurrentRow = current();
      // last() throws on a forward-only ResultSet under JDBC, so this count needs a scrollable
      // cursor; it returns false when there are no rows, and the method then returns 0 without
      // moving the cursor again.
      if( ! last() )
         return 0;
      // After last() the row number equals the row count, e.g. 10 for a 10-row result.
      final int size = current();
      // Example: the cursor on row 3 of 10 gives size 10 and moveTo(3) restores it. A saved 0,
      // which covers both before-first and after-last, always comes back positioned before the
      // first row.
      if( tCurrentRow > 0 )
         moveTo( tCurrentRow );
      else
         beforeFirst();
      return size;
   }

   @Override
   public int current() throws FPersistenceException
   {
      try {
         // JDBC row numbers start at 1; 0 means no current row.
         return mResultSet.getRow();
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public void beforeFirst() throws FPersistenceException
   {
      try {
         // Puts the cursor ahead of row 1, so a following next() lands on the first row.
         mResultSet.beforeFirst();
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public boolean first() throws FPersistenceException
   {
      try {
         // Returns false when there are no rows.
         return mResultSet.first();
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public boolean last() throws FPersistenceException
   {
      try {
         // Returns false when there are no rows; size() relies on this to report 0.
         return mResultSet.last();
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public boolean next() throws FPersistenceException
   {
      try {
         // Returns false once the cursor moves past the last row, which ends a typical while
         // (next()) loop.
         return mResultSet.next();
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public boolean previous() throws FPersistenceException
   {
      try {
         // Returns false once the cursor moves before the first row.
         return mResultSet.previous();
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public boolean moveTo( final int pIndex ) throws FPersistenceException
   {
      try {
         // Maps to ResultSet.absolute: positive indexes are 1-based from the start, negative ones
         // count from the end (-1 is the last row), and 0 places the cursor before the first row
         // and yields false.
         return mResultSet.absolute( pIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public String getColumnName( final int pColumnIndex ) throws FPersistenceException
   {
      // Column indexes are 1-based, as in JDBC metadata.
      try {
         final ResultSetMetaData tMetaData = mResultSet.getMetaData();
         // Lowercased with the default locale, so callers always see lowercase names whatever case
         // the driver reports.
         return tMetaData.getColumnName( pColumnIndex ).toLowerCase();
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   /**
    * Resolves a column name to its 1-based index for getColumnType(String).
    */
   private int getIndexOfName( final String pColumnName ) throws FPersistenceException
   {
      try {
         final ResultSetMetaData tMetaData = mResultSet.getMetaData();
         final int tSize = tMetaData.getColumnCount();
         for( int i = 1 ; i <= tSize ; i++ ) {
            // Match ignores case; with duplicate names, the lowest index wins.
            if( tMetaData.getColumnName( i ).equalsIgnoreCase( pColumnName ) )
               return i;
         }
         // Thrown inside the try, but it is not an SQLException, so the catch below lets it pass
         // unchanged.
         throw new FPersistenceException( this, "column name ["+ pColumnName +"] not found" );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public boolean hasColumn( final String pColumnName ) throws FPersistenceException
   {
      // Unlike getIndexOfName, an unknown name here gives false instead of an exception.
      try {
         final ResultSetMetaData tMetaData = mResultSet.getMetaData();
         final int tSize = tMetaData.getColumnCount();
         for( int i = 0 ; i < tSize ; i++ ) {
            // Loop counts from 0 and adds one for the 1-based metadata index; both sides are
            // lowercased, so "ID" matches a column reported as "id".
            if( tMetaData.getColumnName( i + 1 ).toLowerCase().equals( pColumnName.toLowerCase() ) )
               return true;
         }
         return false;
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public int getColumnCount() throws FPersistenceException
   {
      try {
         // Fetches metadata fresh on every call; nothing is cached in this class.
         return mResultSet.getMetaData().getColumnCount();
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public String[] getColumnNames() throws FPersistenceException
   {
      try {
         final ResultSetMetaData tMetaData = mResultSet.getMetaData();
         final int tSize = tMetaData.getColumnCount();
         // Slot i holds column i + 1, e.g. tNames[0] is the name of column 1.
         final String tNames[] = new String[ tSize ];
         for( int i = 0 ; i < tSize ; i++ ) {
            tNames[ i ] = tMetaData.getColumnName( i + 1 ).toLowerCase();
         }
         return tNames;
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public int getColumnType( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         final ResultSetMetaData tResultSetMetaData = mResultSet.getMetaData();
         // Returns a java.sql.Types code for the 1-based column.
         return tResultSetMetaData.getColumnType( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public int getColumnType( final String pColumnName ) throws FPersistenceException
   {
      // Resolves the name through getIndexOfName, so matching ignores case and an unknown name
      // raises FPersistenceException.
      return getColumnType( getIndexOfName( pColumnName ) );
   }

   /**
    *
    * -------- methods to extract values --------
    *
    */

   @Override
   public Object getValue( final Class<?> pClass, final int pColumnIndex ) throws FPersistenceException
   {
      // Tests run in order and the first match wins; primitive and wrapper classes share a branch,
      // so int.class and Integer.class both go to getInt and the result is autoboxed. With a
      // primitive getter, SQL NULL comes back as 0 or false, not null.
      if( String.class.isAssignableFrom( pClass ) ) return getString( pColumnIndex );
      if( boolean.class.isAssignableFrom( pClass ) || Boolean.class.isAssignableFrom( pClass ) ) return getBoolean( pColumnIndex );
      if( byte.class.isAssignableFrom( pClass ) || Byte.class.isAssignableFrom( pClass ) ) return getByte( pColumnIndex );
      if( short.class.isAssignableFrom( pClass ) || Short.class.isAssignableFrom( pClass ) ) return getShort( pColumnIndex );
      if( int.class.isAssignableFrom( pClass ) || Integer.class.isAssignableFrom( pClass ) ) return getInt( pColumnIndex );
      if( long.class.isAssignableFrom( pClass ) || Long.class.isAssignableFrom( pClass ) ) return getLong( pColumnIndex );
      if( float.class.isAssignableFrom( pClass ) || Float.class.isAssignableFrom( pClass ) ) return getFloat( pColumnIndex );
      if( double.class.isAssignableFrom( pClass ) || Double.class.isAssignableFrom( pClass ) ) return getDouble( pColumnIndex );
      // java.sql.Timestamp is not a subclass of java.sql.Date, so a Timestamp class skips this
      // branch and reaches its own check two lines down.
      if( java.sql.Date.class.isAssignableFrom( pClass ) ) return getDate( pColumnIndex );
      if( java.sql.Time.class.isAssignableFrom( pClass ) ) return getTime( pColumnIndex );
      if( java.sql.Timestamp.class.isAssignableFrom( pClass ) ) return getTimestamp( pColumnIndex );
      // Any other class, e.g. BigDecimal, gets whatever object the driver returns, with no
      // conversion to pClass.
      return getObject( pColumnIndex );
   }

   @Override
   public Object getValue( final Class<?> pClass, final String pColumnName ) throws FPersistenceException
   {
      // Same dispatch as the index form, but each getter passes the name to the driver, whose name
      // lookup JDBC defines as case-insensitive; getIndexOfName is not used.
      if( String.class.isAssignableFrom( pClass ) ) return getString( pColumnName );
      if( boolean.class.isAssignableFrom( pClass ) || Boolean.class.isAssignableFrom( pClass ) ) return getBoolean( pColumnName );
      if( byte.class.isAssignableFrom( pClass ) || Byte.class.isAssignableFrom( pClass ) ) return getByte( pColumnName );
      if( short.class.isAssignableFrom( pClass ) || Short.class.isAssignableFrom( pClass ) ) return getShort( pColumnName );
      if( int.class.isAssignableFrom( pClass ) || Integer.class.isAssignableFrom( pClass ) ) return getInt( pColumnName );
      if( long.class.isAssignableFrom( pClass ) || Long.class.isAssignableFrom( pClass ) ) return getLong( pColumnName );
      if( float.class.isAssignableFrom( pClass ) || Float.class.isAssignableFrom( pClass ) ) return getFloat( pColumnName );
      if( double.class.isAssignableFrom( pClass ) || Double.class.isAssignableFrom( pClass ) ) return getDouble( pColumnName );
      if( java.sql.Date.class.isAssignableFrom( pClass ) ) return getDate( pColumnName );
      if( java.sql.Time.class.isAssignableFrom( pClass ) ) return getTime( pColumnName );
      if( java.sql.Timestamp.class.isAssignableFrom( pClass ) ) return getTimestamp( pColumnName );
      return getObject( pColumnName );
   }

   @Override
   public Object getObject( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // Returns null for SQL NULL; the Java type of the object is chosen by the driver.
         return mResultSet.getObject( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public Object getObject( final String pColumnName ) throws FPersistenceException
   {
      try {
         // Name matching here is done by the driver, not by getIndexOfName, so an unknown name
         // surfaces as a wrapped SQLException.
         return mResultSet.getObject( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public String getString( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // Returns null for SQL NULL.
         return mResultSet.getString( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public String getString( final String pColumnName ) throws FPersistenceException
   {
      try {
         return mResultSet.getString( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public boolean getBoolean( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // JDBC returns false for SQL NULL.
         return mResultSet.getBoolean( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public boolean getBoolean( final String pColumnName ) throws FPersistenceException
   {
      try {
         return mResultSet.getBoolean( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public byte getByte( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // JDBC returns 0 for SQL NULL, as do the other numeric getters below.
         return mResultSet.getByte( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public byte getByte( final String pColumnName ) throws FPersistenceException
   {
      try {
         return mResultSet.getByte( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public short getShort( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // Returns 0 for SQL NULL; conversion of wider values is up to the driver.
         return mResultSet.getShort( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public short getShort( final String pColumnName ) throws FPersistenceException
   {
      try {
         return mResultSet.getShort( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public int getInt( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // Returns 0 for SQL NULL; getValue uses this for both int and Integer.
         return mResultSet.getInt( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public int getInt( final String pColumnName ) throws FPersistenceException
   {
      try {
         return mResultSet.getInt( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public long getLong( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // Returns 0 for SQL NULL.
         return mResultSet.getLong( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public long getLong( final String pColumnName ) throws FPersistenceException
   {
      try {
         return mResultSet.getLong( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public float getFloat( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // Returns 0 for SQL NULL.
         return mResultSet.getFloat( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public float getFloat( final String pColumnName ) throws FPersistenceException
   {
      try {
         return mResultSet.getFloat( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public double getDouble( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // Returns 0 for SQL NULL.
         return mResultSet.getDouble( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public double getDouble( final String pColumnName ) throws FPersistenceException
   {
      try {
         return mResultSet.getDouble( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public java.sql.Date getDate( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // Returns null for SQL NULL, unlike the primitive getters.
         return mResultSet.getDate( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public java.sql.Date getDate( final String pColumnName ) throws FPersistenceException
   {
      try {
         return mResultSet.getDate( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public java.sql.Time getTime( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // Returns null for SQL NULL.
         return mResultSet.getTime( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public java.sql.Time getTime( final String pColumnName ) throws FPersistenceException
   {
      try {
         return mResultSet.getTime( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public java.sql.Timestamp getTimestamp( final int pColumnIndex ) throws FPersistenceException
   {
      try {
         // Returns null for SQL NULL; getValue sends both Timestamp and its subclasses here.
         return mResultSet.getTimestamp( pColumnIndex );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }

   @Override
   public java.sql.Timestamp getTimestamp( final String pColumnName ) throws FPersistenceException
   {
      try {
         // Name-based form; the column is resolved by the driver, so an unknown name surfaces as a
         // wrapped SQLException.
         return mResultSet.getTimestamp( pColumnName );
      }
      catch( final SQLException  tException ) {
         throw new FPersistenceException( this, tException );
      }
   }
}

package de.jallefen.persistence;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public interface IResult {

    /**
     * get query of this result
     * 
     * @return
     */
    public String getName();

    /**
     * cleanup after usage
     * 
     * @throws FPersistenceException
     */
    public void close() throws FPersistenceException;

    /**
     * go one row before first
     * 
     * @throws FPersistenceException
     */
    public void beforeFirst() throws FPersistenceException;

    /**
     * get first row in result
     * 
     * @return
     */
    public boolean first() throws FPersistenceException;

    /**
     * get next row in result
     * 
     * @return
     */
    public boolean next() throws FPersistenceException;

    /**
     * get previous row in result
     * 
     * @return
     */
    public boolean previous() throws FPersistenceException;

    /**
     * get last row in result
     * 
     * @return
     */
    public boolean last() throws FPersistenceException;

    /**
     * move to specific row
     * 
     * @param pRow
     * @return
     * @throws FPersistenceException
     */
    public boolean moveTo(int pRow) throws FPersistenceException;

    /**
     * @return current position in query
     * @throws FPersistenceException
     */
    public int current() throws FPersistenceException;

    /**
     * @return number of rows in this result
     */
    public int size() throws FPersistenceException;

    /**
     * @param pName
     * @return true if column exists
     */
    public boolean hasColumn(String pName) throws FPersistenceException;

    /**
     * @return array of column names
     * @throws FPersistenceException
     */
    public String[] getColumnNames() throws FPersistenceException;

    /**
     * @return number of columns in this resultset
     * @throws FPersistenceException
     */
    public int getColumnCount() throws FPersistenceException;

    /**
     * @param pIndex
     * @return column name for the specified index
     * @throws FPersistenceException
     */
    public String getColumnName(int pIndex) throws FPersistenceException;

    /**
     * get type of column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public int getColumnType(int pIndex) throws FPersistenceException;

    /**
     * get type of column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public int getColumnType(String pName) throws FPersistenceException;

    /**
     * get a column's value for the specified class
     * 
     * @param pClass
     * @param pIndex
     * @return
     */
    public Object getValue(Class<?> pClass, int pIndex) throws FPersistenceException;

    /**
     * get a column's value for the specified class
     * 
     * @param pClass
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public Object getValue(Class<?> pClass, String pName) throws FPersistenceException;

    /**
     * get Object from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public Object getObject(int pIndex) throws FPersistenceException;

    /**
     * get Object from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public Object getObject(String pName) throws FPersistenceException;

    /**
     * get String from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public String getString(int pIndex) throws FPersistenceException;

    /**
     * get String from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public String getString(String pName) throws FPersistenceException;

    /**
     * get boolean from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public boolean getBoolean(int pIndex) throws FPersistenceException;

    /**
     * get boolean from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public boolean getBoolean(String pName) throws FPersistenceException;

    /**
     * get byte from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public byte getByte(int pIndex) throws FPersistenceException;

    /**
     * get byte from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public byte getByte(String pName) throws FPersistenceException;

    /**
     * get short from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public short getShort(int pIndex) throws FPersistenceException;

    /**
     * get short from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public short getShort(String pName) throws FPersistenceException;

    /**
     * get int from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public int getInt(int pIndex) throws FPersistenceException;

    /**
     * get int from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public int getInt(String pName) throws FPersistenceException;

    /**
     * get long from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public long getLong(int pIndex) throws FPersistenceException;

    /**
     * get long from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public long getLong(String pName) throws FPersistenceException;

    /**
     * get float from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public float getFloat(int pIndex) throws FPersistenceException;

    /**
     * get float from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public float getFloat(String pName) throws FPersistenceException;

    /**
     * get double from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public double getDouble(int pIndex) throws FPersistenceException;

    /**
     * get double from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public double getDouble(String pName) throws FPersistenceException;

    /**
     * get date from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public Date getDate(int pIndex) throws FPersistenceException;

    /**
     * get date from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public Date getDate(String pName) throws FPersistenceException;

    /**
     * get time from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public Time getTime(int pIndex) throws FPersistenceException;

    /**
     * get time from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public Time getTime(String pName) throws FPersistenceException;

    /**
     * get timestamp from column
     * 
     * @param pIndex
     * @return
     * @throws FPersistenceException
     */
    public Timestamp getTimestamp(int pIndex) throws FPersistenceException;

    /**
     * get timestamp from column
     * 
     * @param pName
     * @return
     * @throws FPersistenceException
     */
    public Timestamp getTimestamp(String pName) throws FPersistenceException;

}

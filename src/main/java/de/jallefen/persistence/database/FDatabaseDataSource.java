package de.jallefen.persistence.database;

import de.jallefen.persistence.FDataSource;
import de.jallefen.persistence.FPersistenceException;

import java.util.Properties;

/** holds the information about how to access a specific database.
 * each database supports different kinds of access (like names, addresses, urls and so on). this class does not know any of those together.
 * this class offers the means to handle different database systems with the same type.
 */
public abstract class FDatabaseDataSource extends FDataSource {
	
	// ===========================================================
	// Constants
	// ===========================================================
	
	/** the default timeout of 30 */
	private static final long DEFAULT_TIMEOUT = 30L;
	
	/** the default maximum number of connections. actual default 20. */
	private static final int DEFAULT_MAXCONNECTIONS = 20;

	/** this is the key for a property object to store the user name */
	private static final String USER = "user";
	
	/** this is the key for a property object to store the users password */
	private static final String PASSWORD = "password";
	
	// ===========================================================
	// Fields
	// ===========================================================

	/** the timeout of this data source */
	private long mTimeOut = DEFAULT_TIMEOUT;
	
	/** the maximum number of connections */
	private int mMaxConnections = DEFAULT_MAXCONNECTIONS;
	
	/** the name of the user who connects */
	private String mUser = null;

	/** the password needed to connect */
	private String mPassword = null;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	/** create a new data source with the specified name
	 * 
	 * @param pName the name of the data source
	 */
	public FDatabaseDataSource(String pName) {
		super(pName);
	}

	/** create a new data source with the specified name and properties
	 * 
	 * @param pName the name of this data source
	 * @param pProperties the properties, which will be used for this data source
	 */
	public FDatabaseDataSource(String pName, Properties pProperties) {
		super(pName, pProperties);
		
		// containsKey looks only at this table, not at the defaults of pProperties, so a user or
		// password set only as a default is ignored and the field stays null until check().
		if (pProperties.containsKey(USER)) {
			mUser = pProperties.getProperty(USER);
		}
		if (pProperties.containsKey(PASSWORD)) {
			mPassword = pProperties.getProperty(PASSWORD);
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void check() throws FPersistenceException {
		// Null credentials become empty strings, so once check() has run getUser() and
		// getPassword() never return null, unless setUser or setPassword later store null again.
		if (mUser == null) {
			mUser = "";
		}

		if (mPassword == null) {
			mPassword = "";
		}
	}

	@Override
	public int getMaxConnections() {
		return mMaxConnections;
	}
	
	/** sets the maximum number of connections
	 * 
	 * @param pMaxConnections the number of connections to use
	 */
	public void setMaxConnections(int pMaxConnections) {
		// Stored as given, with no range check, so zero or negative values are kept unchanged.
		mMaxConnections = pMaxConnections;
	}
	
	@Override
	public long getTimeOut() {
		return mTimeOut;
	}
	
	/** sets the timeout of this data source
	 * 
	 * @param pTimeOut the timeout
	 */
	public void setTimeOut(long pTimeOut) {
		// Stored as given, with no range check; the unit is whatever the callers of getTimeOut
		// assume.
		mTimeOut = pTimeOut;
	}
	
	/** returns the user name to user for this data source
	 * 
	 * @return the user name to user for this data source
	 */
	public String getUser() {
		return mUser;
	}

	/** sets the user name
	 * 
	 * @param pUser the user name to be used for this data source
	 */
	public void setUser(String pUser) {
		// Null is accepted here and is turned into an empty string only by the next check().
		mUser = pUser;
	}

	/** returns the password to be used for this data source
	 * 
	 * @return the password to be used for this data source
	 */
	public String getPassword() {
		return mPassword;
	}

	/** sets the password to be used for this data source
	 * 
	 * @param pPassword the password to be used for this data source
	 */
	public void setPassword(String pPassword) {
		mPassword = pPassword;
	}

}	// FDatabaseDataSource

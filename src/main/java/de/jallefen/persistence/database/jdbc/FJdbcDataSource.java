/*
 * Holds the JDBC driver and URL of a named data source, taken from the "driver" and "jdbc-url"
 * properties or set later through setters; check() rejects the source if either is missing or
 * empty.
 */
package de.jallefen.persistence.database.jdbc;

import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.database.FDatabaseDataSource;

import java.util.Properties;

public class FJdbcDataSource extends FDatabaseDataSource {

  private static final String DRIVER = "driver";
  private static final String URL = "jdbc-url";

  private String mDriver = null;
  private String mUrl = null;

  public FJdbcDataSource(String pName) {
    super(pName);
  }

  public FJdbcDataSource(String pName, Properties pProperties) {
    super(pName, pProperties);

    // An absent key leaves the field null, which check() then reports as missing.
    if (pProperties.containsKey(DRIVER)) {
      mDriver = pProperties.getProperty(DRIVER);
    }

    if (pProperties.containsKey(URL)) {
      mUrl = pProperties.getProperty(URL);
    }
  }

  @Override
  public void shutdown() throws FPersistenceException {
    // NOTHING TO DO HERE
  }

  @Override
  public void check() throws FPersistenceException {
    // Superclass validation runs first, so its failures surface before driver or URL problems.
    super.check();

    if ((mDriver == null) || mDriver.length() == 0) {
      throw new FPersistenceException("attribute [" + DRIVER + "] is required");
    }

    if ((mUrl == null) || mUrl.length() == 0) {
      throw new FPersistenceException("attribute [" + URL + "] is required");
    }
  }

  public String getDriver() {
    return mDriver;
  }

  /**
   * Values set here are validated only when check() is called.
   */
  public void setDriver(String pDriver) {
    mDriver = pDriver;
  }

  public String getUrl() {
    return mUrl;
  }

  public void setUrl(String pUrl) {
    mUrl = pUrl;
  }

}

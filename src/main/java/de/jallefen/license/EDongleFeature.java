package de.jallefen.license;

public enum EDongleFeature
  {
  /**
   * Indicates the "DeviceServer" feature on Hasp.
   * 
   */
  DEVICE_SERVER,
  /**
   * Indicates the "Soap" feature on Hasp.
   * 
   */
  SOAP,
  /**
   * Indicates the "Proxy" feature on Hasp.
   * 
   */
  PROXY,
  /**
   * Indicates the "Miavojo" feature on Hasp.
   * 
   */
  MIAVOJO,
  /**
   * Indicates the "Administration Center" feature on Hasp.
   * 
   */
  ADMIN,
  /**
   * Indicates the "Personal" feature on Hasp.
   * 
   */
  PERSONAL,
  /**
   * Indicates the "Sport" feature on Hasp.
   * 
   */
  SPORT,
  /**
   * Indicates the "Fleet" feature on Hasp.
   * 
   */
  FLEET,
  /**
   * Indicates the limitation of Devices on Hasp.
   * 
   */
  DEVICE_LIMIT,
  /**
   * Indicates the limitation of Devices on Hasp to 10.
   * 
   */
  DEVICE_LIMIT_10,
  /**
   * Indicates the limitation of Devices on Hasp to 25.
   * 
   */
  DEVICE_LIMIT_25,
  /**
   * Indicates the limitation of Devices on Hasp to 50.
   * 
   */
  DEVICE_LIMIT_50,
  /**
   * Indicates the limitation of Devices on Hasp to 100.
   * 
   */
  DEVICE_LIMIT_100,
  /**
   * Indicates the limitation of Devices on Hasp to 1000.
   * 
   */
  DEVICE_LIMIT_1K,
  /**
   * Indicates the limitation of Devices on Hasp to 5000.
   * 
   */
  DEVICE_LIMIT_5K,
  /**
   * Indicates the limitation of Devices on Hasp to 10000.
   * 
   */
  DEVICE_LIMIT_10K
  }

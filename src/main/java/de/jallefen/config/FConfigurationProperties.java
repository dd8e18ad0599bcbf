/*
 * Collects name/value attribute pairs from child elements of one tag, "property" by default, into
 * a single Properties object. For example, <property name="port" value="8080"/> adds port=8080.
 * Each readConfig call adds to the same object, so a repeated name overwrites the earlier value,
 * even across calls.
 */
package de.jallefen.config;

import de.jallefen.xml.FXmlIterator;
import de.jallefen.xml.IXmlElement;

import java.util.Properties;

public class FConfigurationProperties
{
   /*
    * ===============================================================
    * =========================== defines ===========================
    */

   private static final String   PROPERTY_VALUE = "value";
   private static final String   PROPERTY_NAME  = "name";
   private static final String   PROPERTY       = "property";

   /*
    * ===============================================================
    * ===================== member variables ========================
    */

   private String                mProperty      = null;

   private final Properties      mProperties    = new Properties();

   /*
    * ===============================================================
    * ====================== constructor ============================
    */

   public FConfigurationProperties()
   {
      mProperty = PROPERTY;
   }

   /**
    * Lets the caller choose the child tag name instead of "property".
    */
   public FConfigurationProperties(String pProperty)
   {
      mProperty = pProperty;
   }

   /*
    * ===============================================================
    * =========================== methods ===========================
    */

   /**
    * reads the name/value attributes of all matching child elements
    * @param pRootElement the element whose children hold the properties
    */

   public void readConfig(IXmlElement pRootElement)
   {
      FXmlIterator tIterator = pRootElement.getChildElements(mProperty);
      while (tIterator.hasNext())
      {
         IXmlElement tElement = tIterator.next();
         String tName = tElement.getAttribute(PROPERTY_NAME);
         String tValue = tElement.getAttribute(PROPERTY_VALUE);
         // If getAttribute returns null for a missing attribute, this throws NullPointerException,
         // because Properties rejects null keys and values.
         mProperties.setProperty(tName, tValue);
      }
   }

   /**
    * @return returns the configured properties map
    */

   public Properties getProperties()
   {
      // Returns the live object, so caller changes affect later reads.
      return mProperties;
   }
}

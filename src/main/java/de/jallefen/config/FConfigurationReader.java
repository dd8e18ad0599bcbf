/*
 * Loads an XML configuration file, checks that its root element has the name given at
 * construction, then walks the tree. Each element is handed to the configurable registered under
 * that element's name. Nested configurables are found through each matched configurable's own
 * getConfigurable, so everything must be registered before readConfiguration(File) is called. An
 * element without a matching configurable is skipped together with its whole subtree. The reader
 * itself acts as the root configurable and ignores the root element's own content.
 */
package de.jallefen.config;

import de.jallefen.xml.FXmlException;
import de.jallefen.xml.FXmlFactory;
import de.jallefen.xml.FXmlIterator;
import de.jallefen.xml.IXmlDocument;
import de.jallefen.xml.IXmlElement;

import java.io.File;

public class FConfigurationReader extends FAbstractConfiguration
{
   /*
    * ===============================================================
    * ===================== member variables ========================
    */

   String mConfigurationName = null;

   /*
    * ===============================================================
    * ======================= constructors ==========================
    */

   public FConfigurationReader(String pConfigurationName) throws FConfigurationException
   {
      // Rejected early because this name is the one the file's root element must match.
      if (pConfigurationName == null)
         throw new FConfigurationException("<null> is not allowed as config name");
      mConfigurationName = pConfigurationName;
   }

   /*
    * ===============================================================
    * ======================= methods ===============================
    */

   public void readConfiguration(File pFile) throws FConfigurationException
   {
      try
      {
         FXmlFactory  tFactory    = FXmlFactory.newInstance();
         IXmlDocument tDocument   = tFactory.createDocument(pFile);
         IXmlElement  tconfigRoot = tDocument.getRoot();

         // For example, a reader named "app" given a file whose root is <settings> fails with a
         // message naming both.
         if (!tconfigRoot.getName().equals(mConfigurationName))
            throw new FConfigurationException(" root node [" + mConfigurationName + "] expected, but [" + tconfigRoot.getName() + "] found");

         // Passing this makes top-level children match against configurables added to this reader.
         readConfiguration(tconfigRoot, this);
      }
      catch (FXmlException tException)
      {
         // XML errors are wrapped with the file name and keep their cause; a
         // FConfigurationException from the walk is not caught here and passes through unchanged.
         throw new FConfigurationException("error reading configuration file " + pFile.getName(), tException);
      }
   }

   /**
    * recursively passes the child elements to the matching configurable objects
    * @param pRootElement the root element of the configuration
    * @param pConfigurable the (virtual) root element of the configurable object
    * @throws FConfigurationException
    */

   private void readConfiguration(IXmlElement pRootElement, IConfigurable pConfigurable) throws FConfigurationException
   {
      if (pConfigurable != null)
      {
         FXmlIterator tChilds = pRootElement.getChildElements();
         while (tChilds.hasNext())
         {
            IXmlElement         tChild           = tChilds.next();
            // For <app><db><pool/></db></app>, a "db" configurable on the reader reads <db>, then
            // "pool" is looked up on db's own configurable, not on the reader.
            IConfigurable       tSubConfigurable = pConfigurable.getConfigurable(tChild.getName());

            if (tSubConfigurable != null)
            {
               // The parent reads its element before its children are visited, so nodes are
               // handled depth-first in document order.
               tSubConfigurable.readConfiguration(tChild);
               readConfiguration(tChild, tSubConfigurable);
            }
         }
      }
   }

   /*
    * ===============================================================
    * ========== IConfigurable ======================================
    */

   public String getConfigurationName()
   {
      return mConfigurationName;
   }

   /**
    * Nothing to read, since the root's children are dispatched by the private walk.
    */
   public void readConfiguration(IXmlElement pRootElement)
   {
      // do nothing here
   }

}

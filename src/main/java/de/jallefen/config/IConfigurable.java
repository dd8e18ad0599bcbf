/*
 * Contract for a node in the configuration tree: its element name, lookup of child nodes by name,
 * and reading its own element.
 */
package de.jallefen.config;

import de.jallefen.xml.IXmlElement;

/**
 * Interface for reading a configuration file
 */

public interface IConfigurable
{
   public String 			 	 getConfigurationName();

   public IConfigurable 	   getConfigurable(String pName);

   public void 			 	    readConfiguration(IXmlElement pRootElement) throws FConfigurationException;
}

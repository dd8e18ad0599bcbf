/*
 * Read-only view of a component's name, version texts and company.
 */
package de.jallefen.app.version;

public interface IVersion
{
   public String getName();

   public String getCompleteName();

   public String getVersion();

   public String getCompleteVersion();

   public String getCompany();
}

/*
 * Base for configuration nodes that keep child configurables by name, letting a reader walk a
 * configuration tree element by element. addConfigurable rejects null and already used names with
 * FConfigurationException and returns its argument, so it can be used in one expression.
 * getConfigurable returns null for names that were never registered.
 */
package de.jallefen.config;

import java.util.HashMap;
import java.util.Map;

public abstract class FAbstractConfiguration implements IConfigurable
{

   /*
    * ===============================================================
    * ===================== member variables ========================
    */

   private final Map<String, IConfigurable> mConfigurations = new HashMap<String, IConfigurable>();

   /*
    * ===============================================================
    * ======================= methods ===============================
    */

   public IConfigurable addConfigurable(IConfigurable pConfigurable) throws FConfigurationException
   {
      if (pConfigurable == null)
         throw new FConfigurationException("<null> is not allowed for a configurable object");

      if (mConfigurations.containsKey(pConfigurable.getConfigurationName()))
         throw new FConfigurationException("configurable [" + pConfigurable.getConfigurationName() + "] is already registered");

      // The key is the configuration name at registration time.
      mConfigurations.put(pConfigurable.getConfigurationName(), pConfigurable);
      return pConfigurable;
   }

   /*
    * ===============================================================
    * ========== IConfigurable ======================================
    */

   public IConfigurable getConfigurable(String pName)
   {
      return mConfigurations.get(pName);
   }

}

/*
 * Provides an FNode tree whose root is named "runtime"; it adds no members of its own, so all
 * storage and lookup come from FNode.
 */
package de.jallefen.app;

import de.jallefen.object.tree.FNode;

public class FAppRuntime extends FNode {
   
 // ############################################################################
 // ####                               Fields                               ####
 // ############################################################################

   protected static String ROOT_NAME = "runtime";
   
   
 // ############################################################################
 // ####                              Methods                               ####
 // ############################################################################

   /**
    * Constructor
    */
   public FAppRuntime() {
      // ROOT_NAME is a non-final static, so its value at construction time decides the root name.
      super(ROOT_NAME);
   }
   
}

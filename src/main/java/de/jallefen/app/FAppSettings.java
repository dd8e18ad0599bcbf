/*
 * Holds application settings as an FNode tree with the root "settings", keeping the target path
 * and file name as properties of its "details" child node. Each new instance gets the default path
 * FApp.PATH_USER_APP and the file "settings.cfg", so save() has a destination even before anything
 * is loaded or set.
 */
package de.jallefen.app;

import de.jallefen.object.tree.FNode;

import java.io.File;
import java.util.Map;

public class FAppSettings extends FNode {
   
 // ############################################################################
 // ####                               Fields                               ####
 // ############################################################################

   protected static String ROOT_NAME = "settings";
   
   private static final String FILE = "file";
   
   private static final String PATH = "path";

   
 // ############################################################################
 // ####                            Constructors                            ####
 // ############################################################################
   
   /**
    * Constructor
    */
   public FAppSettings() {
      super(ROOT_NAME);
      // The defaults are written in the constructor, so both factory methods start from an
      // instance that already carries them.
      setPath(FApp.PATH_USER_APP);
      setFile("settings.cfg");
   }
   
   /**
    * Creates a settings-object from a file.
    * 
    * @param pFile
    * @return
    */
   public static FAppSettings createFromFile(final File pFile) {
      FAppSettings tSettings = new FAppSettings();
      // Returns null when load reports false; unlike the profile factory, exceptions from getPath
      // or load are not caught and reach the caller.
      return tSettings.load(pFile.getPath(), true) ? tSettings : null;
   }
   
   /**
    * Creates a settings-object from a settings-object.
    * 
    * @param pSettings
    * @return
    */
   public static FAppSettings createFromSettings(final FAppSettings pSettings) {
      // The copy starts from a fresh instance, so the default details values are present before
      // the source's cloned nodes and properties are put in.
      FAppSettings tSettings = new FAppSettings();
      for (FNode tChild : pSettings.getAllNodes()) {
         tSettings.putNode(tChild.clone()); 
      }
      for (Map.Entry<String, Object> tProperty : pSettings.getAllPropertyEntries().entrySet()) {
         tSettings.putProperty(tProperty.getKey(), tProperty.getValue()); 
      }
      return tSettings;
   }
   
   /**
    * Method to save settings to configured file.
    * @return
    */
   public boolean save() {
      // Resolves the target from the current "details" path and file, for example the defaults
      // FApp.PATH_USER_APP and "settings.cfg" unless they were changed.
      return super.save(FAppDb.getAbsolutePath(getPath(), getFile()));
   }
   
   /* ########################################################################## */
   /* ####                                Getters                             #### */
   /* ########################################################################## */
   
   /**
    * @return the file
    */
   public final synchronized String getFile() {
      return node("details").property(FILE);
   }

   /**
    * @param pFile
    */
   public final synchronized void setFile(final String pFile) {
      node("details").putProperty(FILE, pFile);
   }
   
   /**
    * @return the path
    */
   @Override
   public final synchronized String getPath() {
      return node("details").property(PATH);
   }

   /**
    * @param pPath
    */
   public final synchronized void setPath(final String pPath) {
      node("details").putProperty(PATH, pPath);
   }
   
}

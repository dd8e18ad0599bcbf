/*
 * Holds an application profile as an FNode tree with the root "profile", keeping its id, file
 * name, path, short and long descriptions and read-only flag as properties of the child node
 * "details". A profile is built either by loading a file or by copying another profile. save()
 * writes the tree to the file given by the profile's own stored path and file values, so those
 * must be set before saving. Every accessor is synchronized on the instance.
 */
package de.jallefen.app;

import de.jallefen.object.tree.FNode;

import java.io.File;
import java.util.Map;

public class FAppProfile extends FNode {
   
 // ############################################################################
 // ####                               Fields                               ####
 // ############################################################################

   protected static String ROOT_NAME = "profile";

   /**
    * Keys of the properties kept in the "details" child node, each shared by the getter and setter
    * of one value.
    */
   private static final String READONLY = "readonly";
   
   private static final String ID = "id";

   private static final String FILE = "file";
   
   private static final String PATH = "path";
   
   private static final String DESCRIPTION_SHORT = "description_short";
   
   private static final String DESCRIPTION_LONG = "description_long";

   
 // ############################################################################
 // ####                              Methods                               ####
 // ############################################################################

   /**
    * Constructor
    */
   public FAppProfile() {
      // Reads the non-final static ROOT_NAME at construction, so the tree's root name is "profile"
      // unless that field has been reassigned first.
      super(ROOT_NAME);
   }
   
   /**
    * Static construction method.
    * @param pFile
    * @return
    */
   public static FAppProfile createFromFile(final File pFile) {
      FAppProfile tProfile = new FAppProfile();
      try {
         // Returns null both when load reports false and when anything throws, including a null
         // pFile failing on getPath, so callers only need a null check.
         return tProfile.load(pFile.getPath(), true) ? tProfile : null;
      } catch (final Exception pEx) {
         return null;
      }
   }
   
   /**
    * Static construction method.
    * 
    * @param pProfile
    * @return
    */
   public static FAppProfile createFromProfile(final FAppProfile pProfile) {
      FAppProfile tProfile = new FAppProfile();
      // Child nodes are added as clones, while property values are handed to putProperty as the
      // same objects read from the source.
      for (FNode tChild : pProfile.getAllNodes()) {
         tProfile.putNode(tChild.clone()); 
      }
      for (Map.Entry<String, Object> tProperty : pProfile.getAllPropertyEntries().entrySet()) {
         tProfile.putProperty(tProperty.getKey(), tProperty.getValue()); 
      }
      return tProfile;
   }
   
   /**
    * Method to save profile to configured file.
    * @return
    */
   public boolean save() {
      // The target file is resolved from the profile's own "details" path and file values, not
      // from an argument.
      return super.save(FAppDb.getAbsolutePath(getPath(), getFile()));
   }
   
   /* ######################################################################## */
   /* ####                             Getters                            #### */
   /* ######################################################################## */
   
   /**
    * @return the entry
    */
   public final synchronized String getId() {
      return node("details").property(ID);
   }
   
   /**
    * @param pId the id to set
    */
   public final synchronized void setId(final String pId) {
      node("details").putProperty(ID, pId);
   }
   
   /**
    * @return the entry
    */
   public final synchronized String getFile() {
      return node("details").property(FILE);
   }

   /**
    * @param pFile the entry to set
    */
   public final synchronized void setFile(final String pFile) {
      node("details").putProperty(FILE, pFile);
   }
   
   /**
    * @return the entry
    */
   @Override
   public final synchronized String getPath() {
      // Overrides FNode.getPath, so inherited code that calls getPath receives the "details" path
      // property instead of FNode's own result.
      return node("details").property(PATH);
   }

   /**
    * @param pPath the entry to set
    */
   public final synchronized void setPath(final String pPath) {
      node("details").putProperty(PATH, pPath);
   }
   
   /**
    * @return the entry
    */
   public final synchronized String getShortDescription() {
      return node("details").property(DESCRIPTION_SHORT);
   }

   /**
    * @param pDescription the entry to set
    */
   public final synchronized void setShortDescription(final String pDescription) {
      node("details").putProperty(DESCRIPTION_SHORT, pDescription);
   }
   
   /**
    * @return the entry
    */
   public final synchronized String getLongDescription() {
      return node("details").property(DESCRIPTION_LONG);
   }

   /**
    * @param pDescription the entry to set
    */
   public final synchronized void setLongDescription(final String pDescription) {
      node("details").putProperty(DESCRIPTION_LONG, pDescription);
   }


   /**
    * @return the entry
    */
   public final synchronized int getReadonly() {
      try {
         // Parses the stored text: "1" yields 1, while non-numeric text such as "yes" makes
         // parseInt throw, and the catch returns 0.
         return Integer.parseInt(node("details").property(READONLY));
      } catch (final Exception pEx) {
         return 0;
      }
   }

   /**
    * @param pReadonly the entry to set
    */
   public final synchronized void setReadonly(final int pReadonly) {
      node("details").putProperty(READONLY, pReadonly);
   }
}

package de.jallefen.mapping.persistence;

import java.util.Map;
import java.util.TreeMap;

/**
 *  Contains information of a primary key / compound key defined by interface {@link de.jallefen.persistence.IPersistent}.
 *  This class is used to validate usage of {@link de.jallefen.persistence.IPersistent} interface.
 *  The process validating the interface calls method {@link #addKeyField(java.lang.String, EKeyMode)}
 *  for every key field described in method
 *  {@link de.jallefen.persistence.IPersistent#getKeyValues()}.
 *  For every field considered in the reader implementation, the method {@link #isKey(java.lang.String)}
 *  will be called.
 *  If conditions of interface {@link de.jallefen.persistence.IPersistent} are satisfied, method
 *  {@link #isComplete()} will do the job.
 */
public class FPersistenceKeyInfo {

    //  actual data storing all information of a key field.
    private class FKeyInfo {
        //  the key mode of the key field.
        private EKeyMode mKeyMode = null;

        //  field is set to true, if the field has been found.
        private boolean mFound = false;


        FKeyInfo(EKeyMode pKeyMode) {
            mKeyMode = pKeyMode;
        }

        public final EKeyMode getKeyMode() {
            return mKeyMode;
        }

        public final boolean isFound() {
            return mFound;
        }

        public final void setFound(boolean pFound) {
            this.mFound = pFound;
        }
    }


    //  map containing information of key fields by key name.
    private final Map<String, FKeyInfo> mKeyInfos = new TreeMap<>();


    /**
     *  Adds a new key field with the given key mode to key information.
     *  This method has to be called for every field that is part of the key, validating an persistent
     *  object which implements {@link de.jallefen.persistence.IPersistent}.
     *
     * @param pKey          name of the key field.
     * @param pKeyMode      the key mode of the field.
     * @return              instance of this object.
     */
    public FPersistenceKeyInfo addKeyField(String pKey, EKeyMode pKeyMode) {
        mKeyInfos.put(pKey, new FKeyInfo(pKeyMode));
        return this;
    }

    /**
     *  Determine, whether the given field is part of the key or not.
     *  This method not only returns the false / true information, whether the field is
     *  part of the key or not, the method also tracks, whether fields, which are part of
     *  the key specification described in {@link de.jallefen.persistence.IPersistent#getKeyValues()},
     *  are really found.
     *  This method will be called by the reader implementation which created the mapping information.
     *  If reader implementation considers one field, this method should be called.
     *
     * @param pField            name of the field to check.
     * @return                  true, if the field is part of the key.
     */
    public boolean isKey(String pField) {
        if (mKeyInfos.containsKey(pField)) {
            mKeyInfos.get(pField).setFound(true);
            return true;
        }

        return false;
    }

    /**
     *  Get the key mode of the given field.
     *
     * @param pKey      name of the key field.
     * @return          the key mode.
     */
    public EKeyMode getKeyMode(String pKey) {
        FKeyInfo tKeyInfo = mKeyInfos.get(pKey);

        if (tKeyInfo != null)
            return tKeyInfo.getKeyMode();

        return null;
    }

    /**
     *  Check, whether all key fields of the key information have been found or not.
     *  If all fields of the key have been found during creation of the persistence mapping,
     *  method will return true, otherwise false is returned.
     *  There is no difference in the individual key mode of the key fields. If a field was
     *  found by the key mapper, the field will be included in the method call independent
     *  of the key mode of the field.
     *
     * @return      true, if all fields of the keys have been found, otherwise false.
     */
    public boolean isComplete() {
        boolean tComplete = true;

        for (FKeyInfo tKeyInfo : mKeyInfos.values())
            tComplete = tComplete && tKeyInfo.isFound();

        return tComplete;
    }

}

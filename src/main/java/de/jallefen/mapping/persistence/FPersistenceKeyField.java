package de.jallefen.mapping.persistence;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingField;
import de.jallefen.persistence.database.IPreparedStatement;

import java.util.Map;

public class FPersistenceKeyField<F> extends FPersistenceField<F> {

    /*      public access        */

    public static <F> FPersistenceKeyField<F> createPersistenceKeyField(
            String pTable, String pSelectTable, FMappingField<F> pMappingField) {
        return new FPersistenceKeyField<>(pTable, pSelectTable, pMappingField);
    }


    /*      actual field        */

    private EKeyMode mKeyMode = null;


    /*      methods of the persistence field object        */

    protected FPersistenceKeyField(String pTable, String pSelectTable, FMappingField<F> pMappingField) {
        super(pTable, pSelectTable, pMappingField);
    }

    @Override
    public String getPreparedInsertColumn() {
        // mKeyMode must be set before any insert call, because switching on a null enum throws a
        // NullPointerException.
        switch (mKeyMode) {
            case AUTO:
                return null;
            default:
                return mColumnName;
        }
    }

    @Override
    public int setPreparedInsertValue(IPreparedStatement pPreparedStatement,
                                      int pPosition, Object pObject) throws FMappingException {
        switch (mKeyMode) {
            case AUTO:
                // No parameter is bound, so the unchanged position goes to the next field; this
                // must stay in step with the null column returned for AUTO above.
                return pPosition;
            default:
                return super.setPreparedInsertValue(pPreparedStatement, pPosition, pObject);
        }
    }

    @Override
    public void addInsertValue(Map<String, Object> pInsertValues, Object pObject) throws FMappingException {
       switch (mKeyMode) {
           case AUTO:
               //  ignore this field for auto assigned keys.
               //  do not put this field as an insert value for the key.
               break;
           case MANUALLY:
               //  we have to handle the key field like a normal persistence field
               //  because the value of the field is known by the user of the object.
               pInsertValues.put(mColumnName, mMappingField.invokeGet(pObject));
               break;
           // Any mode other than AUTO or MANUALLY is rejected here, while the prepared-statement
           // methods bind it like a normal column.
           default:
               throw new FMappingException(pObject.getClass(), mMappingField,
                       "keymode " + mKeyMode.name() + " not supported");
       }
    }

    /**
     * Writes the key generated for an AUTO insert back into the object's field.
     */
    public void setLastAutoKey(Object pKey, Object pObject) throws FMappingException {
        mMappingField.invokeSet(pObject, pKey);
    }

    @Override
    public void addUpdateValue(Map<String, Object> pUpdateValues, Object pObject) {
        //  a key cannot be part of an update statement.
        //  --> never add a key field to the map of update values.
    }

    public EKeyMode getKeyMode() {
        return mKeyMode;
    }

    public void setKeyMode(EKeyMode pKeyMode) {
        this.mKeyMode = pKeyMode;
    }

}

package de.jallefen.mapping.persistence;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingField;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.IResult;
import de.jallefen.persistence.database.IPreparedStatement;
import de.jallefen.persistence.query.EQueryType;

import java.util.Map;

public class FPersistenceField<F> {

    /*      public access        */

    public static <F> FPersistenceField<F> createPersistenceField(
            String pTable, String pSelectTable, FMappingField<F> pMappingField) {
        return new FPersistenceField<>(pTable, pSelectTable, pMappingField);
    }


    /*      actual field     */

    //  the mapping field. this is read-only.
    protected FMappingField<F> mMappingField = null;

    //  the table of the field.
    protected String mTable = null;

    //  this is an alternate name of the table, use when selecting this field.
    //  this is read-only.
    protected String mSelectTable;

    //  the name of the database column.
    protected String mColumnName = null;

    //  indicates whether the data of this field should be inserted and updated or not.
    //  if set to true, only select statement will be created for this field.
    private boolean mSelectOnly = false;


    /*      methods of the persistence field object        */

    protected FPersistenceField(String pTable, String pSelectTable, FMappingField<F> pMappingField) {
        mTable = pTable;
        mSelectTable = pSelectTable;
        mMappingField = pMappingField;
    }

    public String getSelectColumn() {
        return getQualifiedColumnName(EQueryType.SELECT);
    }

    public String getPreparedInsertColumn() {
        if (isSelectOnly())
            return null;
        else
            return mColumnName;
    }

    public int setPreparedInsertValue(IPreparedStatement pPreparedStatement,
                                      int pPosition, Object pObject) throws FMappingException {
        if (isSelectOnly())
            return pPosition;

        try {
            pPreparedStatement.setObject(pPosition, mMappingField.invokeGet(pObject));
        } catch (FPersistenceException tException) {
            throw new FMappingException(pObject.getClass(),
                    "failed to set value to prepared statement", tException);
        }

        return pPosition + 1;
    }

    public void setSelectResult(IResult pResult, Object pObject) throws FMappingException {
        try {
            //noinspection unchecked
            mMappingField.invokeSet(pObject, pResult.getValue(mMappingField.getType(), mColumnName));
        } catch (FPersistenceException tException) {
            throw new FMappingException(pObject.getClass(),
                    mMappingField, "failed to set select result", tException);
        }
    }

    public void addInsertValue(Map<String, Object> pInsertValues, Object pObject) throws FMappingException {
        //  only put this field to the map of insert values, if the data of this field
        //  should be inserted.
        if (!isSelectOnly())
            pInsertValues.put(mColumnName, mMappingField.invokeGet(pObject));
    }

    public void addUpdateValue(Map<String, Object> pUpdateValues, Object pObject) throws FMappingException {
        //  only put this field to the map of update values, if the data of this field should
        //  be updated.
        if (!isSelectOnly())
            pUpdateValues.put(mColumnName, mMappingField.invokeGet(pObject));
    }

    public FMappingField<F> getMappingField() {
        return mMappingField;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public String getQualifiedColumnName(EQueryType pQueryType) {
        //  get the table name to be used for the specified query type.
        String tTable = mTable;
        if ((pQueryType == EQueryType.SELECT) &&
            (mSelectTable != null) && !mSelectTable.isEmpty())
            tTable = mSelectTable;

        if ((tTable == null) || (tTable.length() == 0))
            return mColumnName;
        else
            return tTable + "." + mColumnName;
    }

    public void setColumnName(String pColumnName) {
        this.mColumnName = pColumnName;
    }

    public final boolean isSelectOnly() {
        return mSelectOnly;
    }

    public final void setSelectOnly(boolean pSelectOnly) {
        mSelectOnly = pSelectOnly;
    }

}

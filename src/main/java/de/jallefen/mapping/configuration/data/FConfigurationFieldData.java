package de.jallefen.mapping.configuration.data;

public class FConfigurationFieldData {

    /*      actual data        */

    //  the name of the mapped field.
    private String mFieldName = null;

    //  the name of the entry of the field in the configuration.
    private String mEntryName = null;


    /*      methods configuration field data object    */

    public final String getFieldName() {
        return mFieldName;
    }

    public final void setFieldName(String pFieldName) {
        this.mFieldName = pFieldName;
    }

    public final String getEntryName() {
        return mEntryName;
    }

    public final void setEntryName(String pEntryName) {
        this.mEntryName = pEntryName;
    }

}

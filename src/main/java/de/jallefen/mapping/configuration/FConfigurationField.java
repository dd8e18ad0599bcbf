package de.jallefen.mapping.configuration;

import de.jallefen.mapping.FMappingField;

public class FConfigurationField<F> {

    /*      public access        */

    public static <F> FConfigurationField<F> createConfigurationField(FMappingField<F> pMappingField) {
        return new FConfigurationField<>(pMappingField);
    }


    /*      actual field         */

    //  the mapping field. this is read-only.
    private FMappingField<F> mMappingField = null;

    //  the entry in the configuration file.
    private String mEntry = null;


    /*      methods of the configuration field object        */

    protected FConfigurationField(FMappingField<F> pMappingField) {
        mMappingField = pMappingField;
    }

    public final String getEntry() {
        return mEntry;
    }

    public final void setEntry(String pEntry) {
        this.mEntry = pEntry;
    }

    public final FMappingField<F> getMappingField() {
        return mMappingField;
    }

}

package de.jallefen.mapping.configuration.data;

import de.jallefen.mapping.base.data.FMappingData;

import java.util.ArrayList;
import java.util.List;

public class FConfigurationData<T> {

    /*      actual data        */

    //  the mapping data to which this configuration data belongs.
    //  this is read-only.
    private FMappingData<T> mMappingData = null;

    //  the configuration class of the mapping data. this is needed
    //  to ensure that only fields of this class will be used during
    //  creation of the configuration mapping.
    private Class<? super T> mConfigurationClass = null;

    //  the configuration, contains the name of the configuration element
    //  of this mapping data.
    private String mConfiguration = null;

    //  contains all field which will be mapped to a configuration entry.
    private final List<FConfigurationFieldData> mConfigurationFieldData = new ArrayList<>();


    /*      methods of configuration data    */

    public FConfigurationData(FMappingData<T> pMappingData, Class<? super T> pConfigurationClass) {
        mMappingData = pMappingData;
        mConfigurationClass = pConfigurationClass;

        mMappingData.setConfigurationData(this);
    }

    public final String getConfiguration() {
        return mConfiguration;
    }

    public final void setConfiguration(String pConfiguration) {
        this.mConfiguration = pConfiguration;
    }

    public FMappingData<T> getMappingData() {
        return mMappingData;
    }

    public Class<? super T> getConfigurationClass() {
        return mConfigurationClass;
    }

    public List<FConfigurationFieldData> getConfigurationFieldData() {
        return mConfigurationFieldData;
    }

    public void addConfigurationFieldData(FConfigurationFieldData pConfigurationFieldData) {
        mConfigurationFieldData.add(pConfigurationFieldData);
    }

}

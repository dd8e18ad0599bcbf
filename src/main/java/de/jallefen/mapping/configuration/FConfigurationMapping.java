package de.jallefen.mapping.configuration;

import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingException;

import java.util.HashMap;
import java.util.Map;

/**
 *  FConfigurationMapping represents the configuration mapping of a DTO as
 *  defined in the configuration data. The configuration mapping of a DTO
 *  contains the configuration fields for every configuration entry that
 *  are available to set the value of the corresponding field.
 *
 */
public class FConfigurationMapping<T> {

    /*      actual data (store configuration meta data)      */

    //  the mapped class as defined by the implemented / derived mapping.
    //  this is read-only.
    private Class<T> mClass = null;

    //  specifies the name of the configuration element.
    private String mConfiguration = null;

    //  all fields that are mapped to the configuration, stored by their entry.
    private final Map<String, FConfigurationField<?>> mConfigurationFields = new HashMap<>();


    /*      methods of the configuration mapping object        */

    public FConfigurationMapping(FMapping<T> pMapping) {
        // store the class for this configuration mapping.
        mClass = pMapping.getMappedClass();
        // set the mapping to this mapping.
        pMapping.setConfigurationMapping(this);
    }

    public Class<T> getMappedClass() {
        return mClass;
    }

    public boolean hasConfigurationField(String pFieldName) {
        if ((pFieldName == null) || (pFieldName.equals("")))
            return false;

        return mConfigurationFields.containsKey(pFieldName);
    }

    public FConfigurationField<?> getConfigurationField(String pFieldName) {
        return mConfigurationFields.get(pFieldName);
    }

    /**
     *  Add the given configuration field to this mapping.
     *
     * @param pConfigurationField   configuration field to add.
     * @throws FMappingException    if the entry of the field is null or a configuration field
     *                              with the given entry already exists.
     */
    public void addField(FConfigurationField<?> pConfigurationField) throws FMappingException {
        //  get the configuration entry for the given configuration field.
        String tEntry = pConfigurationField.getEntry();

        if (tEntry == null)
            throw new FMappingException(mClass, "null is not allowed as an entry for a configuration field");

        if (mConfigurationFields.containsKey(tEntry))
            throw new FMappingException(mClass, "configuration field " + tEntry + " already exists");

        mConfigurationFields.put(tEntry, pConfigurationField);
    }

    public final String getConfiguration() {
        return mConfiguration;
    }

    public final void setConfiguration(String pConfiguration) {
        this.mConfiguration = pConfiguration;
    }

}

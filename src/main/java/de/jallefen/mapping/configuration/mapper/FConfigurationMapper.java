package de.jallefen.mapping.configuration.mapper;

import de.jallefen.mapping.FMapper;
import de.jallefen.mapping.FMapping;
import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingField;
import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.configuration.FConfigurationField;
import de.jallefen.mapping.configuration.FConfigurationMapping;
import de.jallefen.mapping.configuration.data.FConfigurationData;
import de.jallefen.mapping.configuration.data.FConfigurationFieldData;

public class FConfigurationMapper extends FMapper {

    /**
     *  creates a configuration mapping based on the configuration data of the given mapping.
     *
     * @param pMapping      the mapping object to which the configuration mapping will be added.
     * @param pMappingData  the mapping data that contains all configuration data objects.
     * @param <T>           the data type for the mapping.
     * @throws FMappingException if the establishment of the mapping fails.
     */
    @Override
    protected <T> void map(FMapping<T> pMapping, FMappingData<T> pMappingData) throws FMappingException {
        FConfigurationData<T> tConfigurationData = pMappingData.getConfigurationData();

        //  create the configuration mapping object for this class.
        //  during construction the configuration mapping object will be
        //  added to the given mapping.
        FConfigurationMapping<T> tConfigurationMapping = new FConfigurationMapping<>(pMapping);
        tConfigurationMapping.setConfiguration(tConfigurationData.getConfiguration());

        sLogger.trace("mapping configuration data");

        //  iterate over all configuration field data objects and create
        //  configuration fields for the configuration mapping object.
        for (FConfigurationFieldData tConfigurationFieldData : tConfigurationData.getConfigurationFieldData()) {
            //  get the field name to map to a configuration entry from the meta object.
            String tFieldName = tConfigurationFieldData.getFieldName();

            //  find the field mapping for the configuration field in the mapping object.
            FMappingField<?> tMappingField = pMapping.getField(tFieldName);

            if (tMappingField == null)
                throw new FMappingException(
                        pMapping.getMappedClass(),
                        "no mapping field for configuration field " + tFieldName + " found");

            sLogger.trace("    creating configuration field: {}", tFieldName);

            //  create a configuration field for the given field meta object and
            //  add it to the configuration mapping object.
            FConfigurationField<?> tConfigurationField =
                    FConfigurationField.createConfigurationField(tMappingField);
            tConfigurationField.setEntry(tConfigurationFieldData.getEntryName());

            tConfigurationMapping.addField(tConfigurationField);
        }

    }

}

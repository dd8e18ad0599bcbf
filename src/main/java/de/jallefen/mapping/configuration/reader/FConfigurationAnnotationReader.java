package de.jallefen.mapping.configuration.reader;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.base.data.FMappingFieldData;
import de.jallefen.mapping.configuration.annotations.AConfigurable;
import de.jallefen.mapping.configuration.annotations.AConfigurationEntry;
import de.jallefen.mapping.configuration.data.FConfigurationData;
import de.jallefen.mapping.configuration.data.FConfigurationFieldData;

import java.lang.reflect.Field;
import java.util.List;

/**
 *  Reads the configuration data of a class from the annotations {@link AConfigurable}
 *  and {@link AConfigurationEntry}.
 *
 */
public class FConfigurationAnnotationReader<T> extends FConfigurationReader<T> {

    /**
     *  determine whether the implementing reader is able to read the mapping or not.
     *  this method presumes, that all fields, which should be written to a configuration
     *  entry are annotated.
     *
     * @param pClass class to read.
     * @return      true, if the class or one of its superclasses is annotated with AConfigurable, otherwise false.
     */
    public static boolean isReadable(Class<?> pClass) {
        if (pClass.isAnnotationPresent(AConfigurable.class))
            return true;

        if (pClass.getSuperclass() != null)
            return isReadable(pClass.getSuperclass());

        return false;
    }

    @Override
    public Class<? super T> getConfigurationClass(Class<? super T> pClass) {
        if (pClass.isAnnotationPresent(AConfigurable.class))
            return pClass;

        if (pClass.getSuperclass() != null)
            return getConfigurationClass(pClass.getSuperclass());

        return null;
    }

    @Override
    public FConfigurationData<T> read(FMappingData<T> pMappingData) throws FMappingException {
        //  if no configuration is needed for given class, null will be returned.
        Class<? super T> tConfigurationClass = getConfigurationClass(pMappingData.getMappedClass());

        if (tConfigurationClass == null)
            return null;

        sLogger.debug("configuration mapping is based on {}", tConfigurationClass.getName());

        FConfigurationData<T> tConfigurationData = new FConfigurationData<>(pMappingData, tConfigurationClass);

        AConfigurable tConfigurable = tConfigurationClass.getAnnotation(AConfigurable.class);
        if (tConfigurable == null)
            throw new FMappingException(tConfigurationClass, "annotation [AConfigurable] not found");

        String tConfiguration = tConfigurable.ConfigName();
        if ((tConfiguration == null) || (tConfiguration.length() == 0))
            throw new FMappingException(tConfigurationClass, "annotation [AConfigurable]: configuration is null or empty");

        sLogger.trace("configuration element: {}", tConfiguration);
        tConfigurationData.setConfiguration(tConfiguration);

        sLogger.trace("reading configuration fields ...");

        readFields(pMappingData);

        return tConfigurationData;
    }

    private void readFields(FMappingData<T> pMappingData) {
        FConfigurationData<T> tConfigurationData = pMappingData.getConfigurationData();

        Class<?> tConfigurationClass = tConfigurationData.getConfigurationClass();

        List<FMappingFieldData<?>> tFieldList = pMappingData.getFieldData();

        for (FMappingFieldData<?> tFieldData : tFieldList) {
            Field tField = tFieldData.getField();

            //  check, that this field was declared in the configuration class or one of its parent classes only.
            if (!tField.getDeclaringClass().isAssignableFrom(tConfigurationClass))
                continue;

            //  if this field is not annotated as a configuration entry, then ignore it.
            if (!tField.isAnnotationPresent(AConfigurationEntry.class))
                continue;

            sLogger.trace("    reading configuration data for field: {}", tFieldData.getName());

            FConfigurationFieldData tConfigurationFieldData = new FConfigurationFieldData();

            tConfigurationFieldData.setFieldName(tFieldData.getName());

            AConfigurationEntry tConfigurationEntry = tField.getAnnotation(AConfigurationEntry.class);

            String tEntry = tConfigurationEntry.EntryName();
            if ((tEntry == null) || (tEntry.length() == 0))
                tEntry = tFieldData.getName().toLowerCase();
            tConfigurationFieldData.setEntryName(tEntry);

            sLogger.trace("         entry name: {}", tConfigurationFieldData.getEntryName());

            tConfigurationData.addConfigurationFieldData(tConfigurationFieldData);
        }
    }
}

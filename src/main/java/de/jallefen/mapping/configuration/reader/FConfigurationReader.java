/*
 * Picks a concrete configuration reader for a mapped class and declares what every such reader
 * must supply: the configuration class and the configuration data read from mapping data.
 */
package de.jallefen.mapping.configuration.reader;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingReader;
import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.configuration.data.FConfigurationData;

public abstract class FConfigurationReader<T> extends FMappingReader<T> {
    
    /*      public creation and access        */

    protected FConfigurationReader() {
    }

    /**
     * Only the annotation-based reader is checked against the mapped class, and each match returns
     * a new instance.
     */
    public static final <T> FConfigurationReader<T> getReader(FMappingData<T> pMappingData) {
        Class<?> tClass = pMappingData.getMappedClass();
        sLogger.debug("determine configuration reader for {}", tClass.getName());
        if (FConfigurationAnnotationReader.isReadable(tClass)) {
            sLogger.debug("use annotation based reader");
            return new FConfigurationAnnotationReader<>();
        }
        sLogger.debug("no compatible configuration reader found");
        // Callers must handle null, which means no reader supports the class.
        return null;
    }


    /*      abstract methods        */

    public abstract Class<? super T> getConfigurationClass(Class<? super T> pClass);

    public abstract FConfigurationData<T> read(FMappingData<T> pMappingData) throws FMappingException;

}

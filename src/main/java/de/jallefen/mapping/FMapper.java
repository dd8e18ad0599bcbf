package de.jallefen.mapping;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.mapping.base.data.FMappingData;

/**
 * Turns the read mapping data of a class into its resolved mapping.
 */
public abstract class FMapper {

	protected static final FLogger sLogger = FLoggerFactory.getLogger(FMapper.class);

	protected abstract <T> void map(FMapping<T> pMapping, FMappingData<T> pMappingData) throws FMappingException;
}

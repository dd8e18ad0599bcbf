/*
 * Abstract base of the persistence readers: getReader picks the concrete reader for a mapped
 * class, and read then produces its persistence data.
 */
package de.jallefen.mapping.persistence.reader;

import de.jallefen.mapping.FMappingException;
import de.jallefen.mapping.FMappingReader;
import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.persistence.data.FPersistenceData;

public abstract class FPersistenceReader<T> extends FMappingReader<T> {
	
	public static final <T> FPersistenceReader<T> getReader(FMappingData<T> pMappingData) {
		Class<?> tClass = pMappingData.getMappedClass();

		sLogger.debug("determine persistence mapping reader for {}", tClass.getName());
		
		// The annotation reader is checked first, so a class that is annotated and also implements
		// IPersistable is read from its annotations; a null result means the class has no
		// persistence source.
		if (FPersistenceAnnotationReader.isReadable(tClass)) {
			sLogger.debug("use annotation based reader");
			return new FPersistenceAnnotationReader<T>();
		}
		
		if (FPersistenceClassReader.isReadable(tClass)) {
			sLogger.debug("use class based reader");
			return new FPersistenceClassReader<T>();
		}
		
		sLogger.debug("no compatible persistence reader found");
		return null;
	}
	
	protected FPersistenceReader() {
	}
	
	public abstract Class<? super T> getPersistenceClass(Class<? super T> pClass);
	
	public abstract FPersistenceData<T> read(FMappingData<T> pMappingData) throws FMappingException;
}

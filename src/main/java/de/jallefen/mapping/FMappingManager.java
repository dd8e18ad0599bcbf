package de.jallefen.mapping;

import de.jallefen.mapping.base.data.FMappingData;
import de.jallefen.mapping.base.mapper.FBaseMapper;
import de.jallefen.mapping.base.reader.FBaseReader;
import de.jallefen.mapping.configuration.mapper.FConfigurationMapper;
import de.jallefen.mapping.configuration.reader.FConfigurationReader;
import de.jallefen.mapping.persistence.mapper.FPersistenceMapper;
import de.jallefen.mapping.persistence.reader.FPersistenceReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the mapping of each class once, through the readers and mappers, and
 * keeps it.
 */
public final class FMappingManager {

	/**
	 * Created eagerly when the class loads, so getInstance never sees a null instance and needs no
	 * lock.
	 */
	private static final FMappingManager sInstance = new FMappingManager();

	private final Map<Class<?>, FMapping<?>> mMappings = new HashMap<Class<?>, FMapping<?>>();

	private final FMapper mBaseMapper = new FBaseMapper();
	private final FMapper mPersistenceMapper = new FPersistenceMapper();
	private final FMapper mConfigurationMapper = new FConfigurationMapper();

	private FMappingManager() {
	}

	public static FMappingManager getInstance() {
		return sInstance;
	}

	@SuppressWarnings("unchecked")
	public <T> FMapping<T> getMapping(T pObject) throws FMappingException {
		// The runtime class may be a subclass of T, which the unchecked cast hides. A null object
		// throws NullPointerException here.
		return getMapping((Class<T>) pObject.getClass());
	}

	/**
	 * Returns the mapping of the class, building it on the first call. It is
	 * re-entered while a mapping is built (relations ask for the mappings of
	 * their child types).
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> FMapping<T> getMapping(Class<T> pClass) throws FMappingException {
		// A recursive call for a class that is still being built returns its cached, not yet
		// mapped instance. The monitor is reentrant, so the same thread can come back in here.
		FMapping<T> tMapping = (FMapping<T>) mMappings.get(pClass);
		if (tMapping == null) {
			tMapping = createMapping(pClass);
		}
		return tMapping;
	}

	private <T> FMapping<T> createMapping(Class<T> pClass) throws FMappingException {
		FBaseReader<T> tBaseReader = FBaseReader.getReader(pClass);
		if (tBaseReader == null)
			throw new FMappingException(pClass, "no mapping reader found");
		FMappingData<T> tData = tBaseReader.read(pClass);
		if (tData == null)
			throw new FMappingException(pClass, "no mapping data read");

		// The persistence and configuration readers are optional. A null reader means the class
		// has no such data, and its mapper is later skipped.
		FPersistenceReader<T> tPersistenceReader = FPersistenceReader.getReader(tData);
		if (tPersistenceReader != null)
			tPersistenceReader.read(tData);
		FConfigurationReader<T> tConfigurationReader = FConfigurationReader.getReader(tData);
		if (tConfigurationReader != null)
			tConfigurationReader.read(tData);

		FMapping<T> tMapping = new FMapping<T>(pClass);
		// cached before it is mapped: a relation back to this class finds it
		mMappings.put(pClass, tMapping);
		try {
			mBaseMapper.map(tMapping, tData);
			if (tData.hasPersistenceData())
				mPersistenceMapper.map(tMapping, tData);
			if (tData.hasConfigurationData())
				mConfigurationMapper.map(tMapping, tData);
		} catch (FMappingException | RuntimeException tException) {
			// Uncaching on failure leaves no half-mapped instance in the cache, so the next call
			// tries again from the start.
			mMappings.remove(pClass);
			throw tException;
		}
		return tMapping;
	}
}

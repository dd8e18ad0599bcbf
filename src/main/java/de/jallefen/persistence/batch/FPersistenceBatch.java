package de.jallefen.persistence.batch;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.persistence.FPersistenceException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * queue objects to be saved via {@link FPersistenceBatchSaver} threads using
 * {@link de.jallefen.persistence.IPersister#insertAsBatch(List)}
 * 
 */
public class FPersistenceBatch<T> {

    private static final int DEFAULT_MAX_SIZE = 2000;
    private static final long DEFAULT_TIMEOUT = 1000L;
    private static final int DEFAULT_MAX_SAVERS = 10;

    private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

    private final List<T> mQueue = new LinkedList<>();

    private final List<FPersistenceBatchSaver<T>> mSaver = new ArrayList<>();

    private Class<T> mClass = null;

    private String mDataSourceName = null;

    private int mMaxSize = DEFAULT_MAX_SIZE;

    private long mTimeOut = DEFAULT_TIMEOUT;

    private int mMaxSavers = DEFAULT_MAX_SAVERS;

    private volatile long mLastSaved = System.currentTimeMillis();

    public FPersistenceBatch(final Class<T> pClass, final String pDataSourceName) {
        mClass = pClass;
        mDataSourceName = pDataSourceName;
    }

    /**
     * add object to current queue and call saveBatch if maximum size has been reached
     * 
     * @param pObject
     * @throws FPersistenceException
     */
    public synchronized void add(final T pObject) throws FPersistenceException {
        mQueue.add(pObject);
        if (mQueue.size() == mMaxSize) {
            saveBatch();
            mLogger.debug("{}: saved on max size", mClass);
        }
    }

    /**
     * add list of object to current queue and call saveBatch if maximum size has been reached
     * 
     * @param pList
     * @throws FPersistenceException
     */
    public synchronized void add(final List<T> pList) throws FPersistenceException {
        mQueue.addAll(pList);
        if (mQueue.size() >= mMaxSize) {
            saveBatch();
            mLogger.debug("{}: saved on max size", mClass);
        }
    }

    /**
     * start saving of the current queue if any
     * 
     * @throws FPersistenceException
     */
    public synchronized void saveBatch() throws FPersistenceException {
        if (!mQueue.isEmpty()) {
            while (mSaver.size() >= mMaxSavers) {
                try {
                    mLogger.info("caller {} is waiting for a new saver thread", getClass().getSimpleName());
                    wait();
                    mLogger.info("caller {} is getting a free saver thread", getClass().getSimpleName());
                } catch (InterruptedException tException) {
                    throw new FPersistenceException("error while waiting for a saver thread", tException);
                }
            }
            List<T> tSaveQueue = new LinkedList<>(mQueue);
            FPersistenceBatchSaver<T> tSaver = new FPersistenceBatchSaver<T>(this, tSaveQueue);
            tSaver.start();
            // immediately clear queue instead of waiting until saving is finished
            mQueue.clear();
        }
        mLastSaved = System.currentTimeMillis();
    }

    /**
     * save remaining queue entries and wait for all started savers to finish their work
     * 
     * @throws FPersistenceException
     */
    public synchronized void close() throws FPersistenceException {
        if (mQueue.size() > 0) {
            saveBatch();
        }
        // save curents queue and wait for all other savers to be finished
        while (!mSaver.isEmpty()) {
            try {
                mLogger.info("waiting for a new saver thread on close");
                wait();
                mLogger.info("free saver thread assigned on close");
            } catch (InterruptedException tException) {
                throw new FPersistenceException("error while waiting for a saver", tException);
            }
        }
    }

    /**
     * not synchronized!
     * 
     * @param pSaver
     * @return
     */
    boolean addSaver(final FPersistenceBatchSaver<T> pSaver) {
        return mSaver.add(pSaver);
    }

    /**
     * not synchronized!
     * 
     * @param pSaver
     * @return
     */
    boolean removeSaver(final FPersistenceBatchSaver<T> pSaver) {
        return mSaver.remove(pSaver);
    }

    /**
     * @return number of elements currently in queue
     */
    public int getSize() {
        if (mQueue == null) {
            return 0;
        }
        return mQueue.size();
    }

    /**
     * @return true if no elements are currently in queue
     */
    public boolean isEmpty() {
        return mQueue.isEmpty();
    }

    /**
     * @return the maxSize
     */
    public int getMaxSize() {
        return mMaxSize;
    }

    /**
     * @param pMaxSize the maxSize to set
     */
    public void setMaxSize(final int pMaxSize) {
        this.mMaxSize = pMaxSize;
    }

    /**
     * @return the timeOut
     */
    public long getTimeOut() {
        return mTimeOut;
    }

    /**
     * @param pTimeOut the timeOut to set
     */
    public void setTimeOut(final long pTimeOut) {
        this.mTimeOut = pTimeOut;
    }

    /**
     * @return the maxSavers
     */
    public int getMaxSavers() {
        return mMaxSavers;
    }

    /**
     * @param pMaxSavers the maxSavers to set
     */
    public void setMaxSavers(final int pMaxSavers) {
        this.mMaxSavers = pMaxSavers;
    }

    /**
     * @return the dataSourceName
     */
    public String getDataSourceName() {
        return mDataSourceName;
    }

    /**
     * @return the type
     */
    public Class<T> getType() {
        return mClass;
    }

    /**
     * @return the lastSaved
     */
    public long getLastSaved() {
        return mLastSaved;
    }

}

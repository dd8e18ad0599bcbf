/*
 * Writes one snapshot of a batch's queue on its own thread: the constructor registers with the
 * owning batch, and run inserts the list through a pooled connection's persister, then unregisters
 * and wakes threads blocked in saveBatch or close.
 */
package de.jallefen.persistence.batch;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.persistence.FConnection;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.FPersistenceManager;
import de.jallefen.persistence.IPersister;

import java.util.List;

public class FPersistenceBatchSaver<T> extends Thread {

    private final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());

    private List<T> mQueue = null;

    private FPersistenceBatch<T> mOwnerBatch = null;

    public FPersistenceBatchSaver(final FPersistenceBatch<T> pOwnerBatch, final List<T> pQueue) {
        mQueue = pQueue;
        mOwnerBatch = pOwnerBatch;
        // Registering before start makes the owner count this saver at once; the caller,
        // saveBatch, already holds the owner's lock.
        mOwnerBatch.addSaver(this);
    }

    @Override
    public void run() {
        if (mQueue.isEmpty()) {
            mLogger.warn("batch not saved because empty");
            synchronized (mOwnerBatch) {
                mOwnerBatch.removeSaver(this);
                mOwnerBatch.notifyAll();
            }
            return;
        }
        FPersistenceManager tPersistenceManager = FPersistenceManager.getInstance();
        FConnection tConnection = null;
        try {
            tConnection = tPersistenceManager.getConnection(mOwnerBatch.getDataSourceName(), this);
            IPersister tPersister = tConnection.getPersister();
            tPersister.insertAsBatch(mQueue);
        } catch (FPersistenceException tException) {
            mLogger.error("error saving batch for class [ " + mOwnerBatch.getType().getName() + " ]", tException);
        } finally {
            if (tConnection != null) {
                tPersistenceManager.releaseConnection(tConnection);
            }
            // removeSaver is unsynchronized, and waiters block on the owner's monitor, so both
            // steps run under that lock.
            synchronized (mOwnerBatch) {
                mOwnerBatch.removeSaver(this);
                mOwnerBatch.notifyAll();
            }
        }
    }

}

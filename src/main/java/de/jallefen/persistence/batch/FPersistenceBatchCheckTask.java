/*
 * Timer task that, on each run, goes through the batches registered with the persistence manager
 * singleton and saves every non-empty one whose timeout has passed since its last save. A failed
 * save is logged for that batch only, and the loop moves on to the next batch.
 */
package de.jallefen.persistence.batch;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.persistence.FPersistenceException;
import de.jallefen.persistence.FPersistenceManager;

import java.util.Map;
import java.util.TimerTask;

/**
 * periodically checks if any of the persistence batches timed out and calls {@link FPersistenceBatch#saveBatch()} on
 * them
 * 
 */
public class FPersistenceBatchCheckTask extends TimerTask {

    private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

    @Override
    public void run() {
        FPersistenceManager tPersistenceManager = FPersistenceManager.getInstance();
        Map<Class<?>, FPersistenceBatch<?>> tBatches = tPersistenceManager.getRegisteredBatches();
        // The loop holds the map's monitor while it iterates values(), so any code that also locks
        // this map to change it has to wait until the check finishes.
        synchronized (tBatches) {
            for (FPersistenceBatch<?> tBatch : tBatches.values()) {
                long tTimeOut = tBatch.getTimeOut();
                long tCurrent = System.currentTimeMillis();
                // Empty batches are skipped. For timeout 5000 and last saved 1000, a check at 6500
                // saves (6000 < 6500) but one at exactly 6000 does not, because the comparison is
                // strict.
                if (!tBatch.isEmpty() && tTimeOut + tBatch.getLastSaved() < tCurrent) {
                    // The size is read before saving, so the log reports how many entries the
                    // batch held going into the save.
                    int tSize = tBatch.getSize();
                    try {
                        tBatch.saveBatch();
                    } catch (FPersistenceException tException) {
                        mLogger.error(tBatch.getType().getName() + ": failed to automatically save batch for class",
                                tException);
                    }
                    mLogger.debug("{}: automatically saved with {} entries", tBatch.getType().getName(),
                            Integer.valueOf(tSize));
                }
            }
        }
    }
}

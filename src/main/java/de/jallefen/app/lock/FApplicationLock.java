/*
 * Guards against a second running instance by holding an exclusive file lock on a .lock file in
 * the working directory. Uptime is measured from the moment locking was attempted.
 */
package de.jallefen.app.lock;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Date;

public class FApplicationLock {

	// constants
	private static final String LOCKFILE = ".lock";

	// instance variables
	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());
	private final File mLockFile = new File(System.getProperty("user.dir"), LOCKFILE);
	private FileOutputStream mOut = null;
	private FileLock mLock = null;
	private long mStartTime = 0L;

	public boolean lockApplication() {
		try {
			// set start time
			mStartTime = System.currentTimeMillis();

			// Opening the stream creates or truncates the file before the lock is tried.
			mOut = new FileOutputStream(mLockFile);
			FileChannel tChannel = mOut.getChannel();

			mLock = tChannel.tryLock();
			// tryLock returns null when another process holds the lock; the stream is then closed
			// and false is returned.
			if (mLock == null) {
				mOut.close();
				return false;
			}

			mLogger.info("Application locked");
			mOut.write(new Date(mStartTime).toString().getBytes());
			mOut.flush();
			return true;
		}
		catch (IOException tException) {
			mLogger.error("error during locking application", tException);
			return false;
		}
	}

	public void releaseApplication() {
		// Does its work only after a successful lockApplication. The fields are cleared even when
		// releasing fails, so a second call does nothing.
		if ((mOut != null) && (mLock != null)) {
			try {
				// release file lock
				mLock.release();
				// close stream
				mOut.close();
				// delete lock file
				mLockFile.delete();

				mLogger.info("Application released");
			}
			catch (IOException tException) {
				mLogger.error("error during releasing application lock", tException);
			}

			mLock = null;
			mOut = null;
		}
	}
	
	/**
	 * Before any lockApplication call mStartTime is 0, so the result equals the current epoch time
	 * in milliseconds.
	 */
	public long getUpTime() {
		return System.currentTimeMillis()-mStartTime;
	}
}

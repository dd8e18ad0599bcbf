package de.jallefen.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Yet another stopwatch.
 */
public class FStopWatch {

	/**
	 * Small enumeration for timer states.
	 */
	private static enum ETimerState {
		IDLE,
		RUNNING
	}

	private long mLapTime;
	private long mTotalTime;
	private Timer mTimer;
	private long mResolution = 1000;
	private ETimerState mState;
	private ITimerEvent mCallback;

	/**
	 * Default constructor.
	 */
	public FStopWatch() {
		mTotalTime = 0;
		mTimer = new Timer(true);
		this.mState = ETimerState.IDLE;
	}

	/**
	 * Constructor with a timer event instance.
	 * 
	 * @param pEvent
	 *            Instance of event class for receiving timing events
	 */
	public FStopWatch(final ITimerEvent pEvent) {
		this();
		this.mCallback = pEvent;
	}

	/**
	 * Start timing.
	 */
	public void start() {
		if (mState.equals(ETimerState.IDLE)) {
			mTimer = new Timer();
			synchronized (mTimer) {
				mLapTime = System.currentTimeMillis();
				mTimer.scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						long tTime = System.currentTimeMillis();
						mTotalTime += tTime - mLapTime;
						mLapTime = tTime;
						if (mCallback != null) {
							mCallback.tick(mTotalTime);
						}
					}

				}, 0, mResolution);
				mState = ETimerState.RUNNING;
			}
			if (mCallback != null) {
				mCallback.started(mTotalTime);
			}
		}
	}

	/**
	 * Stop timing. This method stops the timer, doesn't reset.
	 */
	public void stop() {
		if (mState.equals(ETimerState.RUNNING)) {
			synchronized (mTimer) {
				long tTime = System.currentTimeMillis();
				mTotalTime += tTime - mLapTime;
				mTimer.cancel();
				mState = ETimerState.IDLE;
				if (mCallback != null) {
					mCallback.stopped(mTotalTime);
				}
			}
		}
	}

	/**
	 * Reset the timer.
	 */
	public void reset() {
		synchronized (mTimer) {
			mTimer.cancel();
			mState = ETimerState.IDLE;
			mTotalTime = 0;
			if (mCallback != null) {
				mCallback.resetted();
			}
		}
	}

	/**
	 * Build the output string for the timer. The minimum is mm:ss.xxx
	 * 
	 * @param pMs
	 *            the timer value in ms.
	 * @return a formatted string mm:ss.xxx
	 */
	public String format(long pMs) {
		StringBuilder tS = new StringBuilder();

		// Minutes
		long tMin = pMs / (60 * 1000);
		tS.append(tMin < 10 ? '0' : "");
		tS.append(String.valueOf(tMin));
		tS.append(':');

		// Secondes
		long tSec = (pMs - 60 * 1000 * tMin) / 1000;
		tS.append(tSec < 10 ? '0' : "");
		tS.append(String.valueOf(tSec));
		tS.append('.');

		// Milli
		long tMil = pMs % 1000;
		if (tMil == 0) {
			tS.append("000");
		} else if (tMil < 10) {
			tS.append("00");
			tS.append(String.valueOf(tMil));
		} else if (tMil < 100) {
			tS.append("0");
			tS.append(String.valueOf(tMil));
		} else {
			tS.append(String.valueOf(tMil));
		}
		return tS.toString();
	}

	/**
	 * Formatted string containing the timer
	 * 
	 * @return Formatted string [mm:ss.xxx]
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer tSb = new StringBuffer();
		tSb.append("[");
		tSb.append(format(mTotalTime));
		tSb.append("]");
		return tSb.toString();
	}

	/**
	 * Getter for timer resolution
	 * 
	 * @return Resolution in milliseconds
	 */
	public final synchronized long getPeriod() {
		return mResolution;
	}

	/**
	 * Setter for timer resolution.
	 * 
	 * @param pPeriod
	 *            Resolution in milliseconds
	 */
	public final synchronized void setPeriod(final long pPeriod) {
		this.mResolution = pPeriod;
	}

	/**
	 * Timer state. There are two states, the one when the timer isn't running and the other running.
	 * 
	 * @return the state
	 */
	public synchronized final ETimerState getState() {
		return mState;
	}

	/**
	 * Get the logged timer value.
	 * 
	 * @return a long value with the timer in ms.
	 */
	public synchronized final long getTotalTime() {
		return mTotalTime;
	}

}

package com.nortaro.aga.analysis.event;

import com.nortaro.aga.common.utils.DaemonThread;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An implementation of the event sending infrastructure
 * 
 * 
 */
public abstract class AbstractEventSender implements EventSender {
	/**
	 * Milliseconds per second, so PERIOD is 20000 ms.
	 */
	private static final int SECONDS = 1000;
	protected static final long PERIOD = 20 * SECONDS;

	private static final Log LOGGER = LogFactory.getLog(AbstractEventSender.class);

	/**
	 * A daemon thread that periodically runs and sends a message describing the current state
	 * of the job to, e.g., an internal event publication system. Subclasses must define what
	 * that sending system is.
	 */
	protected Thread heartbeat;

	/**
	 * Reference to a thread-safe boolean designed to be used between threads to shutdown some process.
	 * 
	 * @see EventSender
	 */
	AtomicBoolean done = new AtomicBoolean(false);

	ProgressWatcher progressWatcher;
	int progressPeriodInSeconds;

	public void startHeartbeat(final String selector, final String jobId, final int periodInSeconds) {
		heartbeat = DaemonThread.factory.newThread("Heartbeat-Progress", new Runnable() {
			// The period is computed once, when the thread is created. A progress watcher set
			// after startHeartbeat does not change it.
			private long period = getPeriodInSeconds(periodInSeconds);
			private ProgressEvent event = ProgressEvent.heartbeat(jobId, period);

			@Override
			public void run() {
				boolean heartbeatSent = false;
				// Each round sends the heartbeat, then any pending progress events, then sleeps.
				// An interrupt is caught and the outer loop re-checks done. The thread therefore
				// exits only once done is true; otherwise it starts a new round at once.
				boolean progressChecked = progressWatcher != null;
				while (true) {
					try {
						while (!done.get()) {
							send(event, selector);
							heartbeatSent = true;
							if (progressWatcher != null) {
								for (ProgressEvent progress : progressWatcher.getProgressEvents()) {
									send(progress, selector);
								}
								progressChecked = true;
							}
							if (heartbeatSent && progressChecked) {
								heartbeatSent = false;
								progressChecked = progressWatcher != null;
							}
							Thread.sleep(period);
						}
						break;
					} catch (InterruptedException ignore) {
					}
				}
			}
		});
		heartbeat.start();
	}

	/**
	 * Example: periodInSeconds 30 with a watcher period of 10 gives 10000 ms. Without a watcher,
	 * 30 gives 30000 ms.
	 */
	protected long getPeriodInSeconds(int periodInSeconds) {
		double inSeconds = periodInSeconds;
		if (progressWatcher != null) {
			int minPeriod = Math.min(periodInSeconds, progressPeriodInSeconds);
			inSeconds = minPeriod;
		}

		return (long) (inSeconds * SECONDS);
	}

	public void stopHeartbeat() {
		// done is set before the interrupt so the woken thread leaves its loop instead of starting
		// another round.
		done.set(true);
		if (heartbeat != null) {
			try {
				heartbeat.interrupt();
				heartbeat.join();
			} catch (InterruptedException e) {
				LOGGER.info(e.getMessage());
			} finally {
				if (progressWatcher != null) {
					progressWatcher.cleanUp();
				}
			}
		}
		heartbeat = null;
	}

	/**
	 * watcher must not be null, and its period is read only here.
	 */
	public void setProgressWatcher(ProgressWatcher watcher) {
		this.progressWatcher = watcher;
		this.progressPeriodInSeconds = watcher.getPeriodInSeconds();
	}
}

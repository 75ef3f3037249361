package com.nortaro.aga.analysis.event;

/**
 * Something that a job's heartbeat asks, each period, for the progress events to send with it.
 */
public interface ProgressWatcher {

	/**
	 * Asked again every period; these events go out along with each heartbeat.
	 */
	Iterable<ProgressEvent> getProgressEvents();

	/**
	 * How often, in seconds, the progress events should be asked for.
	 */
	int getPeriodInSeconds();

	/**
	 * Called once the heartbeat has stopped.
	 */
	void cleanUp();
}

package com.nortaro.aga.analysis.event;

/**
 * The operations a class sending progress events must support.
 * 
 * 
 *
 */
public interface EventSender {
	/**
	 * Property key name "master.event.sender".
	 */
	public static final String MASTER_EVENT_SELECTOR_KEY = "master.event.sender";

	/**
	 * Sends the single progress event to the given queue, topic, or more broadly durable mechanism
	 * for handling events. This mechanism is implemented by the EventTransportFactory.
	 * 
	 */
	public abstract void send(ProgressEvent event, String selector);

	/**
	 * Starts a background thread that periodically sends heartbeat and progress events to the selector.
	 * 
	 * @param selector
	 * @param jobId
	 * @param periodInSeconds
	 */
	public abstract void startHeartbeat(String selector, String jobId, int periodInSeconds);

	/**
	 * Sets done to true to signal the Heartbeat, and then interrupts the heartbeat and joins until it finishes.
	 */
	public abstract void stopHeartbeat();

	/**
	 * In AbstractEventSender, call this before startHeartbeat, because the heartbeat period is
	 * fixed when the thread starts.
	 */
	public abstract void setProgressWatcher(ProgressWatcher watcher);
}

package com.nortaro.aga.analysis.event;

/**
 * A mechanism for receiving a progress, or similar, event from a remote process.
 * 
 * 
 *
 */
public interface EventReceiver {
	/**
	 * Wait the given timeout for an event to occur. A timeout event should be returned if the timeout occurs.
	 * 
	 */
	public abstract ProgressEvent waitForEvent(String selector, long timeout);

	/**
	 * Returns a string to communicate the selection criteria used when constructing the receiver.
	 */
	public abstract String expectEvent();

}

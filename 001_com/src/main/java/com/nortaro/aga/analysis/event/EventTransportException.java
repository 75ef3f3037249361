/*
 * Checked exception thrown by the event transport factory methods, built from a message or a
 * wrapped cause.
 */
package com.nortaro.aga.analysis.event;

public class EventTransportException extends Exception {
	private static final long serialVersionUID = 3896017919049480913L;

	public EventTransportException(String message) {
		super(message);
	}
	
	public EventTransportException(Exception e) {
		super(e);
	}
}

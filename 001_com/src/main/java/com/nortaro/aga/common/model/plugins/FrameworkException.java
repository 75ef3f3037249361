package com.nortaro.aga.common.model.plugins;

/**
 * Unchecked exception for failures of the framework itself, such as its installation or its
 * connections.
 */
public class FrameworkException extends RuntimeException {

	private static final long serialVersionUID = 6262519418330417151L;

	public FrameworkException(String msg) {
		super(msg);
	}
	/**
	 * With no message given, the message becomes cause.toString().
	 */
	public FrameworkException(Throwable cause) {
		super(cause);
	}
}

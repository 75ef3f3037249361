/*
 * Checked exception that can be created empty, with a message, or wrapping another exception.
 */
package com.nortaro.aga.common.model.plugins;

public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 3057446188902437750L;

	public ConfigurationException(){}
	public ConfigurationException(Exception e) {
		super(e);
	}
	public ConfigurationException(String msg) {
		super(msg);
	}
}

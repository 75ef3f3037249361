package com.nortaro.aga.common.model.plugins;

/**
 * Unchecked exception for failures of a module, such as bad parameters or a failed job.
 */
public class ModuleException extends RuntimeException {

	private static final long serialVersionUID = -1489473853101843409L;

	/**
	 * Unchecked, so it passes through methods with no throws clause.
	 */
	public ModuleException(String msg) {
		super(msg);
	}
}

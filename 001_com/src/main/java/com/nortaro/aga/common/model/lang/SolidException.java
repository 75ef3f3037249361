package com.nortaro.aga.common.model.lang;

/**
 * Checked exception for a system set-up that cannot be used, such as an unset installation root.
 */
public class SolidException extends Exception {

	private static final long serialVersionUID = -2619021533658217843L;

	/**
	 * Carries a message only, with no cause to chain.
	 */
	public SolidException(String msg) {
		super(msg);
	}
}

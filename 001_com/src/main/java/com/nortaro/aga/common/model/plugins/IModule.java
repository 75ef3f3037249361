package com.nortaro.aga.common.model.plugins;

/**
 * A runnable unit whose parameters can be checked before run.
 */
public interface IModule {
	/**
	 * Perform the module's function. Throw an exception on failure.
	 */
	void run();

	void validateParams() throws Exception;

}

/*
 * Cluster job that stores its key and environment in fields inherited from JobBase before calling
 * configure, which receives that stored environment.
 */
package com.nortaro.aga.analysis.jobms;

import java.io.File;

public class ClusterJob extends JobBase {
	public static String JOB_SUBMIT_KEY_SUFFIX = ".command.jobSubmit";

	ClusterJob(File templateLocation, String env, File props, String key) {
		super(templateLocation, env, props, key);

		cluserManagerKey = key;
		systemRoot = env;

		configure(key, props, templateLocation, systemRoot);
	}
}

package com.nortaro.aga.analysis.jobms;

import com.nortaro.aga.analysis.event.EventSender;
import com.nortaro.aga.common.model.plugins.PluginDescriptor;
import com.nortaro.aga.common.model.plugins.PluginJob;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Starts plugin jobs, either on a remote system through submit or in a local sub-shell through
 * spawn.
 */
public interface PluginJobLauncher {

	/**
	 * Topic name that launcher events are published under.
	 */
	String TOPIC = "ANALYSIS.EVENT";

	/**
	 * Launches a task.
	 * 
	 * @param task
	 */
	void launch(PluginJob task);

	void setPluginRoot(File taskRoot);

	void setConfigurationFile(File configFile);

	/**
	 * Submits a PluginJob to a remote
	 * 
	 * @param task
	 */
	void submit(PluginJob task);

	/**
	 * Spawns a sub-shell to launch a PluginJob
	 * 
	 * @param task
	 */
	void spawn(PluginJob task);

	/**
	 * Checks the platform and user and sets platform specific properties like sync policy etc.
	 * 
	 * @param descriptor
	 * @throws IOException
	 */
	void setPluginSpecificProperties(PluginDescriptor descriptor)
			throws IOException;

	void setLogDir(String logDir);

	void setEventSender(EventSender sender);

	/**
	 * Removes jobs that were already launched. stopSubmitting halts new submissions.
	 */
	void removeJobs(Collection<PluginJob> tasks);

	void stopSubmitting();

}

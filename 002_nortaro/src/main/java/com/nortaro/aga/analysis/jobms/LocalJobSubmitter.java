/*
 * Submits a job on the local machine by running the job's submit command through
 * SysCommandExecutor, with the generated batch script fed to it as input, and returns the
 * command's standard output with one trailing line break removed. submitJob retries up to
 * MAX_RETRY times and counts a try as failed on an I/O error, an interrupted pause, a positive
 * exit code or blank output. If every try fails it throws ModuleException. execute runs one
 * command once and only logs a failure.
 */
package com.nortaro.aga.analysis.jobms;

import com.nortaro.aga.analysis.logutil.ExecutionLog;
import com.nortaro.aga.analysis.logutil.ExecutionLogManipulator;
import com.nortaro.aga.common.model.plugins.ModuleException;
import com.nortaro.aga.common.utils.SysCommandExecutor;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class LocalJobSubmitter implements JobSubmitter {

	private static final ExecutionLog LOGGER = ExecutionLogManipulator
			.getLog(LocalJobSubmitter.class);
	private static int MAX_RETRY = 3;

	private Process lastProcess;

	@Override
	public String submitJob(final IJob job) {
		final String script = job.generateBatchFile();
		LOGGER.info("SUBMIT SCRIPT>>>>" + script);
		final String jobSubmitCommand = job
				.getProperty(ClusterJob.JOB_SUBMIT_KEY_SUFFIX);
		String command = jobSubmitCommand;
		SysCommandExecutor sce = new SysCommandExecutor();

		String output = null;
		int exitCode = -1;
		boolean executed = false;

		int i = 0;

		// The loop ends only when a try succeeds or the retry count runs out.
		while (executed == false && exitCode != 0 && i < MAX_RETRY) {
			try {
				if (i > 0) {
					// The pause grows with the try number: 5 ms before the second try and 10 ms
					// before the third.
					Thread.sleep(5 * i);
				}
				// Each try starts with empty output and error buffers.
				sce.reset();
				if (script != null) {
					sce.setInputScript(script);
				}
				exitCode = sce.runCommand(command);
			} catch (IOException ex) {
				i++;
				LOGGER.error("Try " + i + " failed ", ex);
				continue;
			} catch (InterruptedException e) {
				i++;
				LOGGER.info("Thread.sleep interrupted");
				continue;
			}
			if (exitCode > 0) {
				i++;
				LOGGER.error("Try " + i + " failed, errorcode = " + exitCode
						+ " Error " + sce.getCommandError());
				continue;
			} else {
				// chomp removes one trailing line break, so output "123\n" becomes "123".
				output = StringUtils.chomp(sce.getCommandOutput());
				if (StringUtils.isEmpty(output)) {
					i++;
					// Resetting the exit code to -1 keeps the loop running, because a leftover 0
					// would end it without a usable result.
					exitCode = -1;
					LOGGER.error("Try " + i
							+ " failed - somehow output is blank, execute command again");
					continue;
				} else {
					executed = true;
				}
			}
		}

		if (executed == false) {
			// Only the error text from the last try reaches the exception.
			String err = "Job Submission Failed. Error - "
					+ sce.getCommandError();
			LOGGER.error(err);
			throw new ModuleException(err);
		}

		return output;
	}

	@Override
	public Process getLastProcess() {
		return lastProcess;
	}

	@Override
	public void execute(final String commands) {
		SysCommandExecutor sce = new SysCommandExecutor();
		int exitCode = 0;
		try {
			exitCode = sce.runCommand(commands);
		} catch (Exception e) {
			LOGGER.error("Unable to remove jobs, command = " + commands, e);
		}
		// When runCommand throws, exitCode keeps its initial 0, so only the exception log is
		// written.
		if (exitCode == 0) {
			return;
		} else {
			LOGGER.error("Unable to remove jobs, command = " + commands
					+ "\n Error " + sce.getCommandError());
		}
	}

}

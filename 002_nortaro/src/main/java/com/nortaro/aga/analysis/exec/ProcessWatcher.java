/*
 * Runs one plugin job's command on a daemon thread in the job's working directory and waits for it
 * to exit, then clears the job's watcher. A nonzero exit, or any failure while running, is
 * rethrown as a RuntimeException so the thread's uncaught-exception handler logs it and sends a
 * fatal ProgressEvent tagged with the job id. setEventSender has to be called before the thread
 * can fail, because the handler locks on and sends through that sender.
 */
package com.nortaro.aga.analysis.exec;

import com.nortaro.aga.analysis.event.EventSender;
import com.nortaro.aga.analysis.event.ProgressEvent;
import com.nortaro.aga.analysis.logutil.ExecutionLog;
import com.nortaro.aga.analysis.logutil.ExecutionLogManipulator;
import com.nortaro.aga.common.model.plugins.PluginJob;
import com.nortaro.aga.common.utils.SysCommandExecutor;

public class ProcessWatcher extends Thread {
	private static ExecutionLog LOGGER = ExecutionLogManipulator.getLog(ProcessWatcher.class);

	private final PluginJob job;
	private String cmd;
	private SysCommandExecutor exec;
	private int exitStatus;

	EventSender sender = null;
	
	public ProcessWatcher(final PluginJob job, final String cmd) {
		super("ProcessWatcher");
		
		this.setDaemon(true);

		this.job = job;
		this.cmd = cmd;

		this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				LOGGER.info(cmd);
				// The cause is preferred for logging because run wraps every failure in a
				// RuntimeException; the event still carries the wrapper.
				Throwable x = e.getCause();
				x = x == null ? e: x;
			  LOGGER.error("Error in job " + job.getJobId(), x);

			  ProgressEvent event = ProgressEvent.fatal(job,"",e);
			  event.setProperty("job.id", job.getJobId());
			  
	      // Sends are serialised on the sender object, which may be shared with other threads.
	      synchronized (sender) {
	        sender.send(event, job.getSelector());
	      }

			}
		});
		
	}

  public void setEventSender(EventSender sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		this.exec = new SysCommandExecutor();
		this.exec.setWorkingDirectory(this.job.getWorkingDir());
		try {
			Process process = this.exec.runCommandNoWait(cmd);
			// Waiting here blocks only this daemon thread, not the thread that started it.
			exitStatus = process.waitFor();
			job.setWatcher(null);
			// Waits for the executor's output-reading threads so getCommandError has the full
			// error text.
			this.exec.waitForAsyncThreads();
			if (exitStatus != 0) {
				throw new RuntimeException(this.exec.getCommandError());
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

}

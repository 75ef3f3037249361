/*
 * Supplies what every command executer shares: logger, working directory and parallel execution.
 * exeAll wraps each CommandWrapper in a Runner with its own executer copy from
 * CommandExecuterFactory, submits the Runners to one static fixed thread pool shared by all
 * instances, then waits on each Future in submission order so the returned list lines up with the
 * input array. The pool size is read once at class load from a system property, and
 * shutDownService stops that pool for every executer in the JVM.
 */
package com.nortaro.aga.analysis.exec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class CommandExecuterBase implements ICommandExecuter {

	protected Log logger;
	protected static final int NUM_THREADS;
	static {
		// Defaults to "5"; an unparsable value such as "abc" falls back to 3, and a value of 0 or
		// less makes newFixedThreadPool throw during class initialisation.
		String nThreads = System.getProperty("com.nortaro.ags.analysis.secondary.moap.nthreads", "5");
		int nt = 3;
		try {
			nt = Integer.parseInt(nThreads);
		} catch (NumberFormatException e) {
			nt = 3;
		} finally {
			NUM_THREADS = nt;
		}
	}
	protected String workingDirectory;

	protected static ExecutorService service = Executors.newFixedThreadPool(NUM_THREADS);

	/**
	 * Runs one wrapped command on a pool thread with its own executer and keeps the Result for the
	 * collecting loop.
	 */
	class Runner implements Runnable, Callable<Runner> {
		CommandWrapper cmd;
		int code = 0;
		String[] output;
		private ICommandExecuter executer;
		private Result result;

		public Runner(CommandWrapper cmd, ICommandExecuter executer) {
			this.cmd = cmd;
			this.executer = executer;
		}

		@Override
		public void run() {
			try {
				this.result = this.cmd.execute(this.executer);
			} catch (Exception e) {
				// Wrapping lets the failure reach Future.get as an ExecutionException whose cause
				// is this RejectedExecutionException.
				throw new RejectedExecutionException(e);
			}
		}

		public String getCommandLine() {
			return this.cmd.getCommandLine();
		}

		public String getCommand() {
			return this.cmd.getCommand();
		}

		public int getExitCode() {
			return this.result.getExitCode();
		}

		@Override
		public Runner call() throws Exception {
			run();
			return this;
		}

		public Result getResult() {
			return this.result;
		}

	}

	public CommandExecuterBase() {
		this.logger = LogFactory.getLog(CommandExecuterBase.class);
	}

	protected CommandExecuterBase(Log logger) {
		this.logger = logger;
	}

	@Override
	public List<Result> exeAll(CommandWrapper[] cmds) {
		logger.info("Beginning parallel execution");
		if (cmds.length == 0) {
			return new ArrayList<Result>();
		}

		
		List<Future<Runner>> tasks = new ArrayList<Future<Runner>>(cmds.length);
		for (CommandWrapper cmd : cmds) {
			// Each task gets its own executer copy, so concurrent commands never share one
			// executer object.
			ICommandExecuter ex = CommandExecuterFactory.createCopy(this);
			Callable<Runner> task = new Runner(cmd, ex);
			Future<Runner> future = service.submit(task);
			tasks.add(future);
		}

		List<Result> results = new ArrayList<Result>(tasks.size());
		for (Future<Runner> task : tasks) {
			Runner it = null;
			Result result = null;
			String errMsg = "";
			try {
				// Blocks until this task finishes; later tasks keep running meanwhile.
				it = task.get();
				result = it == null ? new Result(((Runner) task).getCommand()) : it.getResult();
			} catch (InterruptedException | ExecutionException e) {
				// An interrupted wait fails this result like an error, and the interrupt is kept.
				if (e instanceof InterruptedException) Thread.currentThread().interrupt();
				if (result == null) {
					// tasks and results are kept in the same order as cmds
					result = new Result(cmds[results.size()].getCommand());
				}
				// A failed wait is reported as exit code 1 with the exception as root cause.
				result.setExitCode(1);
				logger.fatal(e);
				result.setRootCause(e);
				errMsg = e.getMessage() == null ? "" : e.getMessage();
			}
			if (result != null) {
				if (result.getExitCode() != 0) {
					if (it != null) {
						// The command becomes the wrapper's basic name, the text before the first
						// space.
						result.setCommand(it.getCommand());
					}
					result.setNeedToExit(true);
				}
				// errMsg is only non-empty after a failed wait that has a message, so it overrides
				// the Result's own message only in that case.
				if (errMsg.length() > 0) {
					result.setErrorMessage(errMsg);
				}
			}
			
			results.add(result);
		}
		logger.info("Finished parallel execution");
		return results;
	}

	@Override
	public void setWorkingDirectory(String workingDirectory) {
		// The directory is created eagerly; passing null clears the setting without touching the
		// filesystem.
		if (workingDirectory != null) {
			new File(workingDirectory).mkdirs();
		}
		this.workingDirectory = workingDirectory;
	}

	@Override
	public String getWorkingDirectory() {
		return this.workingDirectory;
	}

	protected Log getLogger() {
		return this.logger;
	}

	public static void shutDownService() {
		service.shutdown();
	}
}

/*
 * Runs command lines either as external processes through SysCommandExecutor or inside the current
 * JVM by loading the class named by the first token. The public exe* methods format the command
 * and choose whether to keep output and where to redirect it, then funnel into execute,
 * executeInprocess or executeInprocessRedirect. Each path returns a Result instead of throwing: a
 * nonzero exit goes through handleSpecialCaseForGrep, and any exception becomes exit code
 * UNEXPECTED_ERROR (127) with needToExit set. The working directory held in the base class is
 * passed on to copies and decides where processes run and where relative redirect files are
 * placed.
 */
package com.nortaro.aga.analysis.exec;

import com.nortaro.aga.analysis.common.ILineWriterReport;
import com.nortaro.aga.analysis.util.IJavaCommandProcess;
import com.nortaro.aga.common.utils.IOUtil;
import com.nortaro.aga.common.utils.LineWriter;
import com.nortaro.aga.common.utils.StringUtil;
import com.nortaro.aga.common.utils.StringUtils;
import com.nortaro.aga.common.utils.SysCommandExecutor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandExecuter extends CommandExecuterBase {
	/**
	 * Named flags passed as execute's appendRedirect and keepOutput arguments so the exe* calls
	 * read as words; OVERWRITE is false, meaning the redirect file is truncated.
	 */
	private static final boolean KEEP_OUTPUT = true;
	private static final boolean DISCARD_OUTPUT = false;
	private static final boolean OVERWRITE = false;

	/**
	 * The implicit no-argument base constructor first installs a CommandExecuterBase logger, which
	 * this assignment replaces; the working directory stays null.
	 */
	public CommandExecuter(Log logger) {
		this.logger = logger;
	}
	
	public CommandExecuter() {
		super(LogFactory.getLog(CommandExecuter.class));
		this.logger = super.getLogger();
	}
	
	/**
	 * Propagate working directory
	 * @param executer
	 * @param logger
	 */
	public CommandExecuter(CommandExecuter executer, Log logger) {
		// Copies only the working directory, assigning the field directly and so skipping the
		// mkdirs that setWorkingDirectory would run.
		super(logger);
		this.workingDirectory = executer.getWorkingDirectory();
	}

	/**
	 * @param cmd command name/line to execute
	 * @param outputFile output file; if not null, will redirect the command output
	 * to this file, using appendRedirect to determine whether
	 * to append to the file (true) or overwrite the file (false)
	 * @param appendRedirect
	 * @param keepOutput retain output and return it as a string result
	 * @return the result of the command
	 */
	protected Result execute(String cmd, String outputFile, boolean appendRedirect, boolean keepOutput) {
		this.logger.info(getCommandDebugString(cmd, outputFile));
		Result result = new Result(cmd);
		SysCommandExecutor toRun = null;
		OutputStream outputStream = null;
		try {
			// The redirect file is opened before the executor is built, so a bad path lands in the
			// catch block and yields exit code 127 before any process starts.
			if (outputFile != null) {
				outputStream = getOutputStream(outputFile, appendRedirect);
			}
			toRun = getExecutor(outputStream, keepOutput);
			int code = toRun.runCommand(cmd);
			
			// A nonzero code swaps result for a fresh Result from maybeTerminate, so the output
			// and error text below are set on that new object; e.g. grep exiting 1 comes back with
			// exit code 0 and needToExit false.
			if (code != 0) {
				result = this.maybeTerminate(cmd, code);
			}
			// Output is copied into the Result only when the caller asked for it, even though a
			// redirect also turns keep-output on in the executor.
			if (keepOutput) {
				String commandOutput = toRun.getCommandOutput();
				result.setOutput(StringUtils.stringToArrayOfLines(commandOutput));
			}
			result.setErrorMessage(toRun.getCommandError());
		} catch (Exception e) {
			logger.fatal("CommandExecutor.execute() command="+cmd+"  Excp="+ StringUtils.informativeExceptionMessage(e));
			result.setNeedToExit(true);
			result.setRootCause(e);  // FIXME How do we decide when to NOT set this value?
			result.setErrorMessage(e.getMessage());
			result.setExitCode(ICommandExecuter.UNEXPECTED_ERROR);
			result.setOutput(new String[]{});
			return result;
		} finally {
			// Closing flushes the BufferedOutputStream wrapper; it happens after success and after
			// an exception alike.
			if (outputStream != null) {
				IOUtil.closeQuietly(outputStream);
			}
		}
		return result;
	}

	/**
	 * Builds the log line, e.g. "Executing: ls -l > out.txt" when an output file is given.
	 */
	protected String getCommandDebugString(String cmd, String outputFile) {
		StringBuilder toLog = new StringBuilder("Executing: ");
		toLog.append(cmd);
		if (outputFile != null) {
			toLog.append(" > ").append(outputFile);
		}
		return toLog.toString();
	}

	private SysCommandExecutor getExecutor(OutputStream outputStream, boolean keepOutput) {
		// Error capture is always requested because execute reads getCommandError after every run.
		boolean keepError = true;
		SysCommandExecutor toRun = new SysCommandExecutor(keepOutput, keepError);
		toRun.setWorkingDirectory(this.workingDirectory);
		toRun.setSync(true);
		// With a redirect, the executor's keep-output flag is forced on and the file stream is
		// handed over; the caller's keepOutput still decides in execute whether the text reaches
		// the Result.
		if (outputStream != null) {
			toRun.setKeepOutput(true);
			toRun.setFCmdOutput(outputStream);
		} else {
			toRun.setKeepOutput(keepOutput);
		}
		return toRun;
	}

	private OutputStream getOutputStream(String outputFile, boolean appendRedirect) throws IOException, FileNotFoundException {
		// A relative path is resolved against the working directory when one is set, else against
		// the JVM's current directory; e.g. "out/a.txt" with working directory "/tmp/w" becomes
		// "/tmp/w/out/a.txt".
		File out = new File(outputFile);
		if (!out.isAbsolute()) {
			if (this.workingDirectory != null) {
				out = new File(this.workingDirectory, outputFile);
			} else {
				out = out.getAbsoluteFile();
			}
		}
		OutputStream outputStream = null;
		// The path is absolute by now, so getParentFile has a directory to create unless the file
		// sits at the filesystem root.
		out.getParentFile().mkdirs();
		// In append mode an absent file is created first; in overwrite mode FileOutputStream
		// creates or truncates the file itself.
		if (appendRedirect && !out.exists()) {
			out.createNewFile();
		}
		outputStream = new BufferedOutputStream(new FileOutputStream(out, appendRedirect));
		return outputStream;
	}

	/**
	 * Package-private hook that hands every nonzero exit code to the grep rule.
	 */
	Result maybeTerminate(String cmd, int exitCode) {
		return this.handleSpecialCaseForGrep(cmd, exitCode);
	}

	/**
	 * Gets around the fact that grep/egrep returns an error if no match is found (grep's exit code
	 * gives match/no-match info).
	 * @param cmd
	 * @param xcode
	 * @return the result object; its exit code is 0 if grep/egrep was called with no match results.
	 */
	public Result handleSpecialCaseForGrep(String cmd, int xcode) {
		Result result = new Result(cmd);
		int code = xcode;
		// Only exit code 1 from a command line starting with grep or egrep is rewritten; e.g.
		// "grep foo x" exiting 1 becomes 0, while "grep" exiting 2 or "ls" exiting 1 keeps its
		// code.
		if ((cmd.startsWith("grep") || cmd.startsWith("egrep")) && code == 1) {
			code = 0;
		}
		result.setCommand(cmd);
		result.setExitCode(code);
		// Any code still nonzero marks the result as needing exit.
		if (code != 0) {
			result.setNeedToExit(true);
		}
		return result;
	}

	@Override
	public Result exe(String cmd) {
		// The single-string form runs cmd as given, without formatting.
		return execute(cmd, null, OVERWRITE, DISCARD_OUTPUT);
	}

	@Override
	public Result exe(String format, Object... args) {
		String cmd = StringUtil.doFormat(format, args);
		return execute(cmd, null, OVERWRITE, DISCARD_OUTPUT);
	}

	@Override
	public Result exeWithOutput(String format, Object... args) {
		String cmd = StringUtil.doFormat(format, args);
		return execute(cmd, null, OVERWRITE, KEEP_OUTPUT);
	}

	@Override
	public Result exeRedirect(File outfile, String format, Object... args) {
		return exeRedirect(outfile, OVERWRITE, format, args);
	}

	@Override
	public Result exeRedirect(File outfile, boolean append, String format, Object... args) {
		String commandLine = StringUtil.doFormat(format, args);
		// The File's path, possibly relative, is resolved later in getOutputStream against the
		// working directory.
		return execute(commandLine, outfile.getPath(), append, DISCARD_OUTPUT);
	}

	@Override
	public ICommandExecuter createCopy() {
		// The copy shares the working directory and logger but is a separate object, as exeAll
		// needs one per parallel task.
		return new CommandExecuter(this, logger);
	}

	@Override
	public Result exeInprocess(String cmd) {
		return executeInprocess(cmd);
	}

	@Override
	public Result exeInprocess(String format, Object... args) {
		// The in-process variants format with String.format, while the external ones use
		// StringUtil.doFormat.
		return executeInprocess(String.format(format, args));
	}
	
	@Override
	public Result exeInprocessRedirect(File outfile, String cmd) {
		return executeInprocessRedirect(outfile, cmd);
	}

	@Override
	public Result exeInprocessRedirect(File outfile, String format, Object... args) {
		return executeInprocessRedirect(outfile, String.format(format, args));
	}

	/**
	 * Non-static inner class so its failure logging uses the enclosing executer's logger.
	 */
	private class InprocessCommandLine {
		
		public String className;
		public String[] args;
		
		public InprocessCommandLine(String commandLine) {
			// Splits on runs of whitespace: "com.x.Report a b" gives className "com.x.Report" and
			// args ["a", "b"].
			String[] values = commandLine.split("\\s+");
			// A line of only whitespace splits into no tokens, so a placeholder class name is
			// stored and getInstance then tries to load it.
			if (values.length == 0) {
				this.className = "NoClassSpecified";
				this.args = new String[0];
				return;
			}
			
			this.className = values[0];
			this.args = new String[values.length-1];
			System.arraycopy(values, 1, this.args, 0, this.args.length);
		}

		public IJavaCommandProcess getInstance() throws Exception {
  		try {
    		@SuppressWarnings("unchecked")
    		Class<? extends IJavaCommandProcess> clazz = (Class<? extends IJavaCommandProcess>) InprocessCommandLine.class.getClassLoader().loadClass(className);
				// The loaded class needs a public no-argument constructor, or
				// NoSuchMethodException is logged and rethrown.
				Constructor<? extends IJavaCommandProcess> constructor = clazz.getConstructor();
				IJavaCommandProcess jcp = constructor.newInstance();
				// Arguments are handed over before the caller invokes run.
				jcp.setupCommand(this.args);
				return jcp;
			} catch (ClassNotFoundException e) {
				logger.error("Class loading failed for " + className, e);
				throw e;
			} catch (NoSuchMethodException ex) {
				logger.error("Class loading failed for " + className, ex);
				throw ex;
			} catch (Exception ex) {
				logger.error("Class loading failed for " + className, ex);
				throw ex;
			}
		}
		
	}
	
	protected InprocessCommandLine parseInprocess(String commandLine) {
		return new InprocessCommandLine(commandLine);
	}

	/**
	 * 
	 * @param cmd the string containing an in-process Java class plus arguments
	 * passed to that class's setupCommand(). 
	 * @return Result object
	 */
	protected Result executeInprocess(String cmd) {
		
		// A new Result has exit code 0, so a run that returns normally reports success unchanged.
		Result result = new Result(cmd);
		
  	try {
    	logger.info(getCommandDebugString(cmd, null));
    	InprocessCommandLine cl = parseInprocess(cmd);
    	// The command object is a Runnable and runs synchronously on the caller's thread;
    	// exceptions from run are caught below too.
    	Runnable runnable = cl.getInstance();
    	runnable.run(); 
  	} catch (Exception e) {
  		this.logger.fatal("Error in executeInprocess. Excp=" + StringUtils.informativeExceptionMessage(e));
  		result.setRootCause(e);
  		result.setNeedToExit(true);
  		result.setErrorMessage(e.getMessage() + ": " + cmd);
  		result.setExitCode(ICommandExecuter.UNEXPECTED_ERROR);
  	} 

  	return result;
	}

	/**
	 * 
	 * @param outfile
	 * @param cmd the string containing an in-process Java class plus arguments
	 * passed to that class's setupCommand(). That class must implement ILineWriterReport. 
	 * @return Result object
	 */
	protected Result executeInprocessRedirect(File outfile, String cmd) {
		
		Result result = new Result(cmd);
		
  	LineWriter pw = null;
  	try {
    	logger.info(getCommandDebugString(cmd, outfile.getPath()));
    	
    	InprocessCommandLine cl = parseInprocess(cmd);
    	Runnable runnable = cl.getInstance();
    	
    	// The type is checked before the LineWriter is created, so a mismatched class is rejected
    	// before outfile is handed to a writer.
    	if (!(runnable instanceof ILineWriterReport)) {
    		logger.error("Trying to redirect output from process which isn't an ILineWriterReport");
    		logger.error("cmd = "+cmd);
    		throw new IllegalArgumentException("Trying to redirect output from process which isn't an ILineWriterReport");
    	}
    	
    	pw = new LineWriter(outfile);
    	((ILineWriterReport)runnable).setLineWriter(pw);
    	runnable.run();
  	} catch (Exception e) {
  		logger.fatal("Error in executeInprocessRedirect", e);
  		result.setNeedToExit(true);
  		result.setErrorMessage(e.getMessage() + ": " + cmd);
  		result.setExitCode(ICommandExecuter.UNEXPECTED_ERROR);
  		return result;
  	} finally {
  		// The writer is closed on both the success and the failure path.
  		IOUtil.closeQuietly(pw);
  	}

  	return result;
	}

}

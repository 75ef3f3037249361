package com.nortaro.aga.analysis.exec;

import java.io.File;
import java.util.List;

public interface ICommandExecuter {
	/**
	 * Exit code written to a Result when an exception, rather than the command, causes the
	 * failure.
	 */
	public static int UNEXPECTED_ERROR = 127;
	
	/**
	 * Runs the command as given and does not keep its output.
	 */
	Result exe(String cmd);
	
	/**
	 * Execute an array of commands in parallel, managed by the executer.
	 * @param toArray
	 * @return one result per command
	 */
	List<Result> exeAll(CommandWrapper[] toArray);

	Result exe(String format, Object... args);

	/**
	 * @param workingDirectory sets an optional working directory
	 * under which all system commands should be run
	 */
	void setWorkingDirectory(String workingDirectory);

	/**
	 * Same as exe, but stdout is kept and split into lines in Result.getOutput.
	 */
	Result exeWithOutput(String format, Object... args);

	/**
	 * Run the command, redirecting all output to the given file.  The file will be overwritten
	 * if the file already exists.
	 * @param outfile
	 * @param format
	 * @param args
	 * @return
	 */
	Result exeRedirect(File outfile, String format, Object... args);

	/**
	 * Run the command, redirecting all output to the given file
	 * @param outfile
	 * @param append
	 * @param format
	 * @param args
	 * @return
	 */
	Result exeRedirect(File outfile, boolean append, String format, Object... args);

	/**
	 * Runs the in-process command, using the same command list as the external-process
	 * functions.  Only certain commands, designated as being in-process commands, will
	 * be able to succeed.
	 * @param cmd the command line
	 * @return the result of executing the command
	 */
	Result exeInprocess(String cmd);

	/**
	 * Runs the command given by the formatted string.
	 * @param format
	 * @param args
	 * @return
	 */
	Result exeInprocess(String format, Object... args);
	
	/**
	 * Runs the in-process command, and redirects the output to a file
	 * @param outfile
	 * @param cmd
	 * @return
	 */
	Result exeInprocessRedirect(File outfile, String cmd);

	/**
	 * Runs the in-process command, and redirects the output to a file
	 * @param outfile the file to be fed
	 * @param format the command line to be executed in-process
	 * @param args the optional arguments
	 * @return the result
	 */
	Result exeInprocessRedirect(File outfile, String format, Object... args);
	
	/**
	 * Return the working directory to be used.  If this was not set, this should return null.
	 * @return the directory, or null if not set
	 */
	String getWorkingDirectory();
	
	/**
	 * Returns a copy of this command executer, for use in multi-threading
	 * @return the new copy
	 */
	ICommandExecuter createCopy();
	
}

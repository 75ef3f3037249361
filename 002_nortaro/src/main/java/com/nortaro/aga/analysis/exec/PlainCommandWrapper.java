package com.nortaro.aga.analysis.exec;

/**
 * A simple command wrapper for running commands.  No special processing,
 * just execution of the command as given, which is the default usage
 * pattern.
 *
 */
public class PlainCommandWrapper extends CommandWrapperBase {

	/**
	 * Construct a PlainCommandWrapper.  No special processing is done,
	 * just the simple processing of the given command line.
	 * @param command the command line string
	 */
	public PlainCommandWrapper(String command) {
		super(command);
	}

	@Override
	public Result execute(ICommandExecuter runner) {
		// The command line goes through as the format with no arguments, so any '%' in it is read
		// as a format specifier.
		return runner.exe(commandLine);
	}

}

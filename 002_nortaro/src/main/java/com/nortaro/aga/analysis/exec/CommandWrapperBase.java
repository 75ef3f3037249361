/*
 * Stores the command line and derives its basic command name for subclasses that decide how to run
 * it.
 */
package com.nortaro.aga.analysis.exec;

public abstract class CommandWrapperBase implements CommandWrapper {

	@Override
	abstract public Result execute(ICommandExecuter runner);
	
	protected String commandLine;
	
	protected CommandWrapperBase(String command) {
		this.commandLine = command;
	}
	
	@Override
	public String getCommand() {
		String command = getCommandLine();
		// Splits on single spaces only, e.g. "grep -c foo" gives "grep".
		String[] part = command.split(" ");
		return part[0];
	}
	
	@Override
	public String getCommandLine() {
		return commandLine;
	}

}

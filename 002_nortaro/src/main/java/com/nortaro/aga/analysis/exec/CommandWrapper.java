package com.nortaro.aga.analysis.exec;

/**
 * One command queued for exeAll; it picks which ICommandExecuter method to call.
 */
public interface CommandWrapper {

	/**
	 * Run the command using the provided {@code ICommandExecuter}
	 * @param runner the provided command executer 
	 * @return the result info {@code Result} of executing the command
	 */
	public Result execute(ICommandExecuter runner);
	
	/**
	 * Provide the command name and arguments to be run
	 * @return the string of the command to be run
	 */
	String getCommandLine();

	/**
	 * Return the string representing the basic command name
	 * @return the command name
	 */
	String getCommand();
	
}

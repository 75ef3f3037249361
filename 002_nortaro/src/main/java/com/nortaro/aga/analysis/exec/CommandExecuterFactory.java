/*
 * Holds one static, swappable factory that produces command executers and their per-task copies.
 * setFactory replaces it for the whole JVM and resetDefault restores DefaultFactory. The default
 * creates CommandExecuter instances and copies each executer by calling its own createCopy.
 */
package com.nortaro.aga.analysis.exec;

public abstract class CommandExecuterFactory {
  private static final CommandExecuterFactory DEFAULT_FACTORY = new DefaultFactory();
    
	static class DefaultFactory extends CommandExecuterFactory {

		@Override
		protected ICommandExecuter createRunner() {
			return new CommandExecuter();
		}
		
		@Override
		protected ICommandExecuter createCopyOfRunner(ICommandExecuter executer) {
			return executer.createCopy();
		}
		
	}

	private static CommandExecuterFactory factory = DEFAULT_FACTORY;
	
	protected abstract ICommandExecuter createRunner();
	protected abstract ICommandExecuter createCopyOfRunner(ICommandExecuter executer);
	
	public static ICommandExecuter getRunner() {
		return factory.createRunner();
	}
	
	public static void setFactory(CommandExecuterFactory testFactory) {
		factory = testFactory;
	}
	
	public static void resetDefault() {
		factory = DEFAULT_FACTORY;
	}
	
	public static ICommandExecuter createCopy(ICommandExecuter executer) {
	  return factory.createCopyOfRunner(executer);
	}	 
	
}

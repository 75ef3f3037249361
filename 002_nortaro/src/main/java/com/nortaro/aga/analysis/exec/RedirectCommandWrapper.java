/*
 * Runs its command line through the executer's exeRedirect with output sent to a file.
 */
package com.nortaro.aga.analysis.exec;

import java.io.File;

public class RedirectCommandWrapper extends CommandWrapperBase {

	private File outFile;
	private boolean append;

	public RedirectCommandWrapper(File outfile, String command) {
		super(command);
		this.outFile = outfile;
	}

	public RedirectCommandWrapper(File outputFile, boolean append, String cmd) {
		this(outputFile, cmd);
		// The two-argument constructor leaves append false, meaning the file is overwritten.
		this.append = append;
	}

	@Override
	public Result execute(ICommandExecuter runner) {
		return runner.exeRedirect(outFile, append, commandLine, new Object[0]);
	}

}

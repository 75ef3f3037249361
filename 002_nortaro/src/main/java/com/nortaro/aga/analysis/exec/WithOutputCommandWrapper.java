/*
 * Formats the command line once at construction and, on execute, hands it to the runner's
 * exeWithOutput, returning that Result.
 */
package com.nortaro.aga.analysis.exec;

import com.nortaro.aga.common.utils.StringUtil;

public class WithOutputCommandWrapper extends CommandWrapperBase {
	public WithOutputCommandWrapper(String format, Object... args) {
		super(StringUtil.doFormat(format, args));
	}


	//
	// CommandWrapperBase overrides
	//

	@Override
	public Result execute(ICommandExecuter runner) {
		return runner.exeWithOutput(commandLine);
	}
}

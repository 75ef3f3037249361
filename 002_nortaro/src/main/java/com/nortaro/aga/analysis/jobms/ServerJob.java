/*
 * Builds the command for a job that runs directly on the server. getCommand writes the generated
 * batch script into the working directory as an executable ".sh" file. It returns the shell path
 * of that file, followed by output and error redirections taken from the job's log settings.
 */
package com.nortaro.aga.analysis.jobms;

import com.nortaro.aga.analysis.io.Store;
import com.nortaro.aga.common.model.plugins.FrameworkException;
import com.nortaro.aga.common.utils.IOUtil;

import java.io.BufferedWriter;
import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ServerJob extends JobBase {

    public ServerJob(File templateLocation, String workRoot, File inputRoot,
            String name) {
        super(templateLocation, workRoot, inputRoot, name);
    }

    @Override
    public String getCommand() {
		return getServerCommand();
	}
    
    public String getServerCommand() {
		String script = generateBatchFile();
		// The script file takes the job name with each '!' replaced by '_'.
		String modifiedJobName = getJobName().replace('!', '_');
		File tempDir = new File(getWorkingDirectory());
		BufferedWriter out = null;
		// The directory is created first so that the writer can create the script file inside it.
		tempDir.mkdirs();
		try {
			File scriptFile = new File(tempDir, String.format("%s.sh",
					modifiedJobName));
			out = new BufferedWriter(Store.createWriter(scriptFile));
			out.write(script);
			out.close();
			scriptFile.setExecutable(true);
			command = scriptFile.getPath();

			// With output log "o" and no error log the result is "path > o 2>&1". With both logs
			// set it is "path > o 2>e". With only an error log it is "path 2>e".
			if (!StringUtils.isEmpty(getOutputLog())) {
				command += " > " + getOutputLog();
				if (StringUtils.isEmpty(getErrorLog())) {
					command += " 2>&1";
				}
			}

			if (!StringUtils.isEmpty(getErrorLog())) {
				command += " 2>" + getErrorLog();
			}

		} catch (Exception e) {
			throw new FrameworkException(e);
		} finally {
			// This also releases the writer when writing fails before the explicit close.
			IOUtil.closeQuietly(out);
		}
		return command;
	}

}

/*
 * Runs an external command taken from a plugin definition string. After params and a working
 * directory are set, run stores the params in an ini file, builds the command line with
 * expandCommandLine and passes it to doExe. doExe executes the line through SysCommandExecutor and
 * turns a non-zero exit status or an IOException into a RuntimeException. getCommandLine builds
 * the same line with the job ID in place of the ini file, and most ISetUp setters are accepted and
 * ignored.
 */
package com.nortaro.aga.common.model.plugins;

import com.nortaro.aga.analysis.event.EventSender;
import com.nortaro.aga.common.utils.Params;
import com.nortaro.aga.common.utils.SysCommandExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandPipeline implements IPipeline, IKnowMyCommandLine {

  private static final Log LOGGER = LogFactory.getLog(CommandPipeline.class);

  public static final String TYPE = "cmd:";
  public static final String INI_FILE = "parameters.ini";
  /**
   * Factory that wraps a definition string in a new CommandPipeline and reports "cmd:" as the type
   * it handles.
   */
  public static final IConstructor CONSTRUCTOR = new IConstructor() {
    @Override
    public Object construct(String pluginDef) {
      return new CommandPipeline(pluginDef);
    }

    @Override
    public String getType() {
      return TYPE;
    }
  };
  final PluginDescriptor pid;
  protected String workingDir;
  /**
   * Starts empty. setParams replaces the whole object rather than merging, so it must be called
   * before run writes the ini file.
   */
  protected Params params = new Params();
  /**
	 * Parameters file passed to the command with --ini; written on first run if not set.
	 */
	protected File iniFile;
  protected SysCommandExecutor commandExecutor;
	protected volatile boolean cancelled = false;

  public CommandPipeline(PluginDescriptor pid) {
    this.pid = pid;
  }

  public CommandPipeline(String pluginDef) {
    pid = new PluginDescriptor(pluginDef);

  }

	@Override
	public String getCommandLine() {
    // job.id defaults to -1, which expandCommandLine treats as absent, so no --Id is appended
    // then; the ini argument is never added here.
    long jobID = params.getValue(-1L, "job.id");
    return expandCommandLine(jobID, null);
  }

  @Override
  public String getName() {
    return pid.getName();
  }

  @Override
  public Params getParams() {
    return params;
  }

  @Override
  public String getVersion() {
    // String.valueOf turns a missing VERSION property into the text "null" rather than returning
    // null.
    return String.valueOf(pid.getProperties().getProperty("VERSION"));
  }

  @Override
  public String getWorkingDir() {
    return workingDir;
  }

  @Override
  public void run() {
    // The ini file is written only while none is set, so later runs reuse it and params changed
    // after that are not written out. With a null working directory, File treats the parent as
    // absent and the file is placed in the process's current directory.
    if (null == iniFile) {
      // Write a ".ini" file and include that in the commandline.
      iniFile = new File(workingDir, INI_FILE);
      try {
        Params.store(params,
                iniFile,
                null,
                false);
      } catch (IOException e) {
        throw new RuntimeException("Failed to store .ini file", e);
      }
    }
    // Only the file name is passed, so the command resolves it relative to its working directory,
    // which doExe sets to the same workingDir.
    String exeLine = expandCommandLine(null, iniFile.getName());
    LOGGER.info("executing command plugin " + exeLine);
    doExe(exeLine);
  }

  protected void doExe(String exeLine) {
    try {
      // A new executor is made for each run and kept in a field, so getSysCommandExecutor can
      // expose its output and errors afterwards.
      commandExecutor = new SysCommandExecutor();
      commandExecutor.setWorkingDirectory(workingDir);
      int status = commandExecutor.runCommand(exeLine);
      LOGGER.info(commandExecutor.getCommandOutput());
      LOGGER.error(commandExecutor.getCommandError());
      // A non-zero exit status becomes a RuntimeException whose message is the captured standard
      // error.
      if (status != 0) {
        throw new RuntimeException( this.commandExecutor.getCommandError());
      }
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  public SysCommandExecutor getSysCommandExecutor() {
    return commandExecutor;
  }

  public void setIniFile(File ini) {
    this.iniFile = ini;
  }

  @Override
  public void setParams(Map<String, String> params) {
    this.params = new Params(params);
  }

  @Override
  public void setWorkingDir(String s) {
    workingDir = s;
  }

  @Override
  public void validateParams() {
    if (this.workingDir == null) {
      // Uses the "working.dir" param, defaulting to an empty string, only when no directory was
      // set explicitly.
      this.workingDir = this.params.getValue("", "working.dir");
    }
  }

  /**
   * Expand the command line
   */
  protected String expandCommandLine(Long jobID, String iniFileName) {

    // Example: definition "cmd:tool -v" with jobID 42 and no ini name gives "tool -v --Id=42";
    // with jobID null and "parameters.ini" it gives "tool -v --ini=parameters.ini".
    String cmd = pid.getDefinition();

    // strip prefix!
    if (cmd.startsWith(TYPE)) {
      cmd = cmd.substring(TYPE.length());
    }

    // Substitute token with params listed as values.
    while (cmd.contains("${")) {
      cmd = Params.expandValue(params, cmd, "command line");
    }

    // Append job ID, if given.
    if (jobID != null && jobID >= 0) {
      cmd = cmd + " --Id=" + jobID;
    }

    // Append parameters-file if applicable
    if (null != iniFileName) {
      cmd = cmd + " --ini=" + iniFileName;
    }
    return cmd;
  }

  @Override
  public String getPipelineName() {
    return this.getClass().getSimpleName();
  }

	public void cleanup(int flags, String noDeleteFilesRegex){
		//not implemented for command pipeline
	}

  public Params getExtraParams() {
    return null;
  }

  public boolean hasPostProcessing() {
    return false;
  }

  public void setHasPostProcessing(boolean b) {
  }


  public String getDescription() {
    return pid.getDefinition();
  }


  @Override
  public void setProgressEventSender(EventSender progressEventSender) {

  }


  @Override
  public void reportProgress(int percentComplete, String note) {

  }


  @Override
  public void setAnalysisDir(String analysisDir) {

  }


  @Override
  public void setAnalysisName(String analysisName) {

  }


  @Override
  public void setAnalysisOutputDir(String analysisOutputDir) {

  }


  @Override
  public void setTaskOutputDir(String taskOutputDir) {

  }


  @Override
  public void setTaskName(String taskName) {

  }


  @Override
  public void setTaskWorkingDir(String taskWorkingDir) {

  }

	@Override
	public void setTaskScratchDir(String taskScratchDir) {
		// not implemented for command pipeline
	}

	@Override
	public void setTaskLogDir(String taskLogDir) {
		// not implemented for command pipeline
	}

	@Override
	public void setTaskTempDir(String taskTempDir) {
		// not implemented for command pipeline
	}

	@Override
	public void setTaskMemoryRequest(String taskMemoryReqyest) {
		// not implemented for command pipeline
	}

	@Override
	public void setTaskJavaHeapSpace(String taskJavaHeapSpace) {
		// not implemented for command pipeline
	}
} // class

package com.nortaro.aga.common.model.plugins;

import com.nortaro.aga.analysis.event.EventSender;

import java.util.Map;

public interface ISetUp {

  void setParams(Map<String, String> params);

  void setWorkingDir(String workingDir);

  /**
   * Set the analysis name. Analysis name is generally used for labeling the analysis results, hence it is closely associated with the user's input.
   */
  void setAnalysisName(String s);

  /**
   * Set the top (or analysis-scoped) directory. Such a directory stores everything for an analysis.
   */
  void setAnalysisDir(String s);

  /**
   * Sets the output (ie scratch) directory for an analysis run. This value may be null, if there is no notion of a single output directory for a workflow.
   */
  void setAnalysisOutputDir(String s);

  /**
   * Sets the output (ie scratch) directory for a task.
   */
  void setTaskOutputDir(String s);

  /**
   * Set the task name.
   */
  void setTaskName(String taskName);

  /**
   * The setters below have no effect in CommandPipeline.
   */
  void setTaskWorkingDir(String s);

  void setTaskScratchDir(String s);

  void setTaskLogDir(String s);

  void setTaskTempDir(String s);

  void setTaskMemoryRequest(String s);

  void setTaskJavaHeapSpace(String s);

  /**
   * Receives progress events from reportProgress.
   */
  void setProgressEventSender(EventSender sender);

}

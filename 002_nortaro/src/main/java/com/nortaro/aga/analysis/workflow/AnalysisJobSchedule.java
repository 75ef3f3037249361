/*
 * Declares a schedule of plugin jobs with an id: jobs are added, the ready ones fetched, and
 * finished ones removed as TaskJob.
 */
package com.nortaro.aga.analysis.workflow;

import com.nortaro.aga.common.model.plugins.PluginJob;
import com.nortaro.aga.common.model.plugins.TaskJob;

import java.util.List;

public interface AnalysisJobSchedule {
  String getId();
  boolean isEmpty();
  void addJob(PluginJob job);
  List<PluginJob> getJobsReadyToRun();
  void remove(TaskJob job);
}

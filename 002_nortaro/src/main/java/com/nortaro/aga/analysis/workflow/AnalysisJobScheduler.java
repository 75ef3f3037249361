/*
 * Declares a scheduler contract: one call receives a map of schedules keyed by string, the other
 * builds a plan from an experiment directory and plan lines.
 */
package com.nortaro.aga.analysis.workflow;

import java.util.List;
import java.util.Map;

public interface AnalysisJobScheduler {
  void getNewSchedules(Map<String, AnalysisJobSchedule> schedules);
  void createPlan(String experimentDir, List<String> plan) throws Exception;
}

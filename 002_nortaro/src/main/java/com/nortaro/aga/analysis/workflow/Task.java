package com.nortaro.aga.analysis.workflow;

import com.nortaro.aga.analysis.common.StatusFile;
import com.nortaro.aga.analysis.event.ProgressEvent;
import com.nortaro.aga.common.model.plugins.PluginJob;
import com.nortaro.aga.common.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A unit of work in a plan, waiting on other task ids by their status before it may run.
 */
public class Task {
  
  private PluginJob job; //the actual job that holds all the plugin info
  
  /**
   * Hashing and equality use only the stored taskId, not the job's id, so a job-backed task built
   * without a taskId equals every other such task.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Task other = (Task) obj;
    if (taskId == null) {
      if (other.taskId != null)
        return false;
    } else if (!taskId.equals(other.taskId))
      return false;
    return true;
  }

  /**
   * Shrinks as dependencies complete, while originalDependencies keeps the full list.
   */
  private Set<String> dependencies = new HashSet<String>();  //list of the task ids this task depends on
  private Set<String> originalDependencies = new HashSet<String>(); //dependencies as first given, not reduced as they complete
  private String fileName;  //for tasks loaded from planfiles - the .pln or xml file that defines this task
  private String taskId; //id used for plan file tasks until a job is assigned
  
  public Task(PluginJob inJob, Set<String> inDependencies) {
    if (inDependencies.size() > 0) {
      dependencies.addAll(inDependencies);
      originalDependencies.addAll(inDependencies);
    } 
    job = inJob;
  }
  
  // for tasks created by reading .pln files only
  public Task(ParsedPlanLine line, String taskId, File parentDir) {
    this.fileName = (parentDir == null) ? line.getTask() : new File(parentDir, line.getTask()).getPath();
    dependencies.addAll(line.getDependencies());
    originalDependencies.addAll(line.getDependencies());
    this.taskId = taskId;
  }
  
  /**
   * The job must not be null, and this task's taskId overwrites whatever id the job already had.
   */
  public void setJob(PluginJob todo) {
    job = todo;
    job.setJobId(taskId);  //once we assign the job, it takes over the task id
  }
  
  public String getTaskId() {
    if (job != null) { //for spawned tasks
      return job.getJobId();
    } else {
      return taskId; //for planfiles tasks needed to setup dependencies
    }
  }
  
  public PluginJob getJob() {
    return job;
  }
  
  /**
   * Requires a job to be set. Returns true either when every dependency completed or when one
   * failed, leaving the job "cancelled" in the second case, so the caller must check the status
   * before running it.
   */
  public boolean readyToRun() {
    if (dependencies.size() > 0) {
      removeCompletedDependencies();
    }

    // An empty set also results from clearDeps after a failure, which is why the cancelled status
    // is checked here.
    if (dependencies.size() == 0) {//either no dependencies or they've completed successfully
      if (job.getStatus().equals("cancelled")) { //one of the dependencies had failed
        return true;
      } else {
        job.setStatus("not started");
        StatusFile.writeJobStatus(job, null);
        return true; // if there are no dependencies, the task is ready to run, but not started
      }
    }
    return false;    
  }
  
  /**
   * Only tasks whose file has a .pln extension count as sub-plan sinks; a null file name from the
   * job constructor is passed straight to getExtension.
   */
  public boolean isSubPlanSink() {
  return ("pln".equals(FileUtil.getExtension(fileName)));
  }
  /**
   * Dependencies with no status file yet are left in place and do not change this job's status.
   */
  private void removeCompletedDependencies() {
    boolean clearDeps = false;
    // Completed ids are collected first because removing them from the set while iterating over it
    // would throw ConcurrentModificationException.
    List<String> temp = new ArrayList<String>();
    for (String dependency : dependencies) {
      String status = StatusFile.getJobStatus(dependency);
      if (status != null) {
        if (status.equals("completed")) {
          temp.add(dependency);
        } else if (status.equals("failed") || status.equals("cancelled")) {
          job.setFailedDependency(dependency);
          job.setStatus("cancelled");
          clearDeps = true;
          
          StatusFile.writeJobStatus(job, ProgressEvent.cancelled(getClass().getName(),
                                                                  "Dependency " + job.getFailedDependency() + " failed"));
        } else if (!clearDeps) { //dependency has not finished yet, and none has failed so far
          job.setStatus("not started");          
          StatusFile.writeJobStatus(job, null);
        }
      }
    }
    // One failed dependency clears all of them, so the task becomes ready at once and is reported
    // as cancelled.
    if (clearDeps) {
      dependencies.clear();
    }
    if (dependencies.size() > 0) {
      for (String str : temp) {
        dependencies.remove(str);
      }
    }
  }
  
  public Set<String> getDependencies() {
    return dependencies;
  }
  
  public Set<String> getOriginalDependencies() {
    return originalDependencies;
  }
  
  public String getFileName() {
    return fileName;
  }
  
  public void addDependency(String id) {
    dependencies.add(id);
    originalDependencies.add(id);
  }
  
  public void removeDependency(String id) {
    if (id != null) {
      dependencies.remove(id);
    }
  }
  
  public void removeOriginalDependency(String id) {
    if (id != null) {
      originalDependencies.remove(id);
    }
  }

}

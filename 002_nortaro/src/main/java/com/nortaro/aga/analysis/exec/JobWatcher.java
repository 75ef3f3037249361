package com.nortaro.aga.analysis.exec;

import com.nortaro.aga.analysis.common.StatusFile;
import com.nortaro.aga.analysis.event.ProgressEvent;
import com.nortaro.aga.analysis.logutil.ExecutionLog;
import com.nortaro.aga.analysis.logutil.ExecutionLogManipulator;
import com.nortaro.aga.common.model.plugins.ModuleException;
import com.nortaro.aga.common.model.plugins.PluginJob;

import java.util.Map;

/**
 * <p>Watches jobs which are active to see if they have missed too many
 * heartbeats, in which case they are abandoned and reaped.</p>
 *
 */
public class JobWatcher {

  /**
   * Jobs are checked one at a time, and the first timed-out job found ends the sweep.
   */
  private static ExecutionLog LOGGER = ExecutionLogManipulator.getLog(JobWatcher.class);

  private int maxMissedBeats;
  
  public JobWatcher(int maxMissedBeats) {
    this.maxMissedBeats = maxMissedBeats;
  }

  // Test if the job hasn't had any updates and has stopped running for
  // some reason.
  public void watchJobs(Map<String, PluginJob> activeJobs) {
    for (String jobId : activeJobs.keySet()) {
      PluginJob job = activeJobs.get(jobId);
      if (job == null) {
        LOGGER.warn("No job found for id " + jobId);
        continue;
      }
      if (job.hasTerminated(this.maxMissedBeats)) {
        LOGGER.error("Terminated job " + jobId + " due to heartbeat timeout");
        // Removing the entry from the map while iterating over keySet is safe only because the
        // throw below ends the loop at once.
        activeJobs.remove(jobId);
        // The process is reaped and the status set to "failed" before the status file is written,
        // so the file records the final state.
        job.reapProcess();
        job.setStatus("failed");
        String msg = "Heartbeat timeout from job "+jobId+". Job terminated. Check "+job.getLogFileName();
        ProgressEvent event = ProgressEvent.fatal(JobWatcher.class.getSimpleName(), msg, null);
        StatusFile.writeJobStatus(job, event);
        // Throws rather than continuing, so a watcher loop must catch it to keep watching the
        // other jobs.
        throw new ModuleException(msg);
      }
    }
    
  }
  
}

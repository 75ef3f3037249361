/*
 * Checks how a Task decides from its dependencies' recorded job states whether it may run, and
 * what it records when it may not. The helper status writes a job state through StatusFile. The
 * helper task builds a Task from a plan line resolved under "plans" and attaches a fresh
 * PluginJob. Each test then changes the dependency states and checks readyToRun and the task's own
 * job.
 */
package com.nortaro.aga.analysis.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.common.StatusFile;
import com.nortaro.aga.common.model.plugins.PluginJob;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tasks read their dependencies' states from ./.status; Surefire runs the tests in target/.
 */
class TaskTest {

    @BeforeEach
    void noStatusFile() {
        // Both tests read and write this shared file, so each one starts with no recorded states.
        new File(".status").delete();
    }

    static void status(String id, String status) {
        PluginJob job = new PluginJob();
        job.setJobId(id);
        job.setStatus(status);
        StatusFile.writeJobStatus(job, null);
    }

    static Task task(String id, String file, String... dependencies) {
        // The third argument rebuilds the raw plan text, for example "map.xml t1 t2".
        Task task = new Task(new ParsedPlanLine(file, dependencies, file + " " + String.join(" ", dependencies)), id, new File("plans"));
        task.setJob(new PluginJob());
        return task;
    }

    @Test
    void aTaskBecomesReadyWhenItsDependenciesComplete() {
        Task task = task("t3", "map.xml", "t1", "t2");
        assertEquals("t3", task.getTaskId());
        assertEquals(new File("plans", "map.xml").getPath(), task.getFileName());
        // A .xml plan file is not a sub-plan sink, while the .pln file in the next test is.
        assertFalse(task.isSubPlanSink());
        assertFalse(task.readyToRun());

        status("t1", "completed");
        status("t2", "started");
        assertFalse(task.readyToRun());
        // A task with no entry in the file reads as "not started".
        assertEquals("not started", StatusFile.getJobStatus("t3"));
        // Completed dependencies drop out: t1 is gone and t2 remains, while
        // getOriginalDependencies keeps both.
        assertEquals(1, task.getDependencies().size());

        status("t2", "completed");
        assertTrue(task.readyToRun());
        assertEquals("not started", task.getJob().getStatus());
        assertEquals(2, task.getOriginalDependencies().size());
    }

    @Test
    void aTaskIsCancelledWhenADependencyFailed() throws Exception {
        Task task = task("t5", "sub.pln", "t4", "t6");
        assertTrue(task.isSubPlanSink());
        status("t4", "failed");
        status("t6", "started");
        // One failed dependency makes the task ready even though t6 is still started, but it is
        // cancelled instead of run.
        assertTrue(task.readyToRun());
        assertEquals("cancelled", task.getJob().getStatus());
        assertEquals("t4", task.getJob().getFailedDependency());
        String line = StatusFile.getAsProperties(new File(".status")).getProperty("t5");
        // The cancellation is written to the file under the task's id with the failing dependency
        // named.
        assertTrue(line.startsWith("cancelled,0,Dependency t4 failed,"), line);
    }
}

/*
 * Tests two watchers of plugin jobs. JobWatcher checks the heartbeats of the jobs in a shared map;
 * a job that missed its beats is removed from the map and marked failed, both on the job and in
 * the .status file, before the watcher throws. ProcessWatcher runs a command on its own thread in
 * the job's folder and reports a failed run as a fatal event through the event sender it was
 * given.
 */
package com.nortaro.aga.analysis.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.common.StatusFile;
import com.nortaro.aga.analysis.event.FileEventSender;
import com.nortaro.aga.analysis.event.ProgressEvent;
import com.nortaro.aga.common.model.plugins.ModuleException;
import com.nortaro.aga.common.model.plugins.PluginJob;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WatchersTest {

    /**
     * Writes <id>.ini holding a task id and builds a job on it; the "sel" argument becomes the
     * folder name under which the job's events are written.
     */
    static PluginJob job(Path dir, String id) throws Exception {
        return new PluginJob("map.run", Files.write(dir.resolve(id + ".ini"), "task.id = t\n".getBytes()).toFile(), "sel");
    }

    @Test
    void aJobThatMissedItsBeatsIsReapedAndMarkedFailed(@TempDir Path dir) throws Exception {
        // Removes any .status left in the working folder by an earlier run, so the failed status
        // read below comes from this test.
        new File(".status").delete();
        PluginJob stale = job(dir, "stale");
        // The stale job's short heartbeat interval lapses during the sleep, while the healthy
        // job's 60000 does not.
        stale.recordHeartbeatTime(10);
        Thread.sleep(60);
        PluginJob healthy = job(dir, "healthy");
        healthy.recordHeartbeatTime(60000);
        Map<String, PluginJob> active = new HashMap<>();
        active.put("stale", stale);
        active.put("healthy", healthy);

        // The exception ends the watch, but by then the stale job has already been taken out of
        // the map.
        ModuleException e = assertThrows(ModuleException.class, () -> new JobWatcher(2).watchJobs(active));
        assertTrue(e.getMessage().startsWith("Heartbeat timeout from job stale."), e.getMessage());
        assertEquals(1, active.size());
        assertEquals("failed", stale.getStatus());
        assertEquals("failed", StatusFile.getJobStatus("stale"));
        // A second pass over the one remaining, healthy job completes without error.
        new JobWatcher(2).watchJobs(active);
        assertEquals(1, active.size());
    }

    @Test
    void aFailedRunSendsAFatalEventCarryingTheJobId(@TempDir Path dir) throws Exception {
        PluginJob job = job(dir, "9");
        ProcessWatcher watcher = new ProcessWatcher(job, "pwd > ran; echo oops >&2; exit 2");
        File events = dir.resolve("events").toFile();
        watcher.setEventSender(new FileEventSender(events.getPath()));
        // start and join run the watcher to completion on its own thread before any checks.
        watcher.start();
        watcher.join();

        // The command ran in the folder of the job's parameter file; the real path is used because
        // the temporary folder may be reached through a symbolic link.
        assertEquals(dir.toRealPath().toString(), Files.readAllLines(dir.resolve("ran")).get(0));
        // A single failed run gives exactly one serialized event file under events/sel.
        File[] sent = new File(events, "sel").listFiles();
        assertEquals(1, sent.length);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(sent[0]))) {
            ProgressEvent event = (ProgressEvent) in.readObject();
            assertEquals(ProgressEvent.Type.fatal, event.type);
            // The event carries the job id 9, and its message includes what the command wrote to
            // standard error.
            assertEquals("9", event.getProperty("job.id"));
            assertTrue(event.getMessage().contains("oops"), event.getMessage());
        }
    }
}

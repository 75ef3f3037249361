/*
 * Checks how a plugin job is built from its ini parameter file, filled in from a descriptor,
 * turned into a launch command, and judged by its heartbeats. The clock is pinned with
 * Dates.setForTesting so the timestamp in log file names can be predicted, and it is reset after
 * each test. The job ID is expected to come from the ini file's base name and the working folder
 * from its parent.
 */
package com.nortaro.aga.common.model.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.common.utils.DateUtils;
import com.nortaro.aga.common.utils.Dates;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginJobTest {

    static final long NOW = 1600000000000L;
    /**
     * Worked out once from the pinned time. Log names built while the clock is set to NOW are
     * expected to contain this 17-digit string.
     */
    static final String DATE = DateUtils.getDate17Digits(new Date(NOW));

    /**
     * Puts the real clock back so the pinned time does not carry over into other tests in the same
     * JVM.
     */
    @AfterEach
    void realClock() {
        Dates.resetDefault();
    }

    static File ini(Path dir, String name, String text) throws Exception {
        Files.createDirectories(dir);
        return Files.write(dir.resolve(name), text.getBytes()).toFile();
    }

    @Test
    void aJobIsMadeFromItsParameterFileAndBuildsItsLaunchCommand(@TempDir Path dir) throws Exception {
        Dates.setForTesting(NOW);
        Path scratch = Files.createDirectories(dir.resolve("scratch"));
        File ini = ini(dir.resolve("work/temp1"), "42.ini",
                "# a task\ntask.id = plan-map1\ntask.user.name = ann\ntask.temp.dir = " + scratch + "\n");
        PluginJob job = new PluginJob("mapping.run", ini, "sel1");
        assertEquals("42", job.getJobId());
        assertEquals("plan-map1", job.getTaskId());
        assertEquals("ann", job.getUserName());
        assertEquals(ini.getParent(), job.getWorkingDir());

        Properties properties = new Properties();
        properties.setProperty(PluginJob.QUEUE_NAME_KEY, "long");
        properties.setProperty(PluginJob.WALL_TIME_KEY, "5");
        // The queue name and wall time are given only through the descriptor's properties, and
        // they are expected to be copied onto the job.
        PluginDescriptor plugin = new PluginDescriptor("cmd:map", true, null, properties, null);
        plugin.setID("secondary.mapping.run");
        File parameters = ini(dir.resolve("work/temp1"), "43.ini", "task.id = plan-map1\n");
        // Filling in moves the job to the new parameter file, so the job ID becomes 43. The job
        // name is the descriptor ID with .run removed.
        job.fillinJob(plugin, parameters);
        assertEquals("43", job.getJobId());
        assertEquals("secondary.mapping", job.getName());
        assertEquals("long", job.getProperty(PluginJob.QUEUE_NAME_KEY));
        assertEquals("5", job.getProperty(PluginJob.WALL_TIME_KEY));
        assertTrue(job.distributes());

        assertEquals("No log file for 43", job.checkLogFile());
        // The task ID plan-map1 gives the folder map1. The file name joins the job ID, the working
        // folder name temp1 and the stamp.
        assertEquals("map1" + File.separator + "43.temp1." + DATE + ".log", job.getLogFileName());
        job.setAppClass("app.Main");
        job.setLogDir("/logs");
        // The expected command places the app class, the queue selector sel1, the log folder, the
        // log name and the job ID before the descriptor ID and the parameter file path.
        assertEquals("java_app.sh app.Main -q sel1 -L /logs -l " + job.getLogFileName()
                + " -j 43 secondary.mapping.run " + parameters.getPath(), job.makeCommand());

        job.cleanUpTaskTmpDir();
        assertFalse(Files.exists(scratch));
    }

    @Test
    void withoutATaskIdTheLogFileHasNoFolder(@TempDir Path dir) throws Exception {
        Dates.setForTesting(NOW);
        PluginJob job = new PluginJob("mapping.run", ini(dir.resolve("work"), "7.ini", "x = 1\n"), "sel");
        // With no task ID in the ini, the name is only the job ID and the stamp. It has no folder
        // and no working-folder part.
        assertEquals("7." + DATE + ".log", job.getLogFileName());
        // The ini names no temp folder, so there is nothing to clean up.
        job.cleanUpTaskTmpDir();

        File log = ini(dir, "7.log", "setting up\nrunning java_app.sh app.Main\nworking\n");
        job.setLogFileName(log.getPath());
        String n = System.lineSeparator();
        // The first line, setting up, is expected to be left out. The remaining lines are each
        // prefixed with "> " and placed between START and END rules.
        assertEquals("----START------------------------------------------------------" + n
                + "> running java_app.sh app.Main" + n + "> working" + n
                + "----" + "-END-" + "------------------------------------------------------" + n, job.checkLogFile());
    }

    @Test
    void aStartedJobTerminatesOnlyAfterItMissesItsBeats() throws Exception {
        PluginJob job = new PluginJob();
        // Before any heartbeat the job does not count as terminated, even when zero beats are
        // allowed.
        assertFalse(job.hasTerminated(0));
        job.recordHeartbeatTime(200);
        assertEquals(PluginJob.STARTED, job.getStatus());
        assertFalse(job.hasTerminated(3));
        // The 300 ms sleep lies between one and five beats of 200. So the job counts as terminated
        // when one missed beat is allowed, but not when five are.
        Thread.sleep(300);
        assertFalse(job.hasTerminated(5));
        assertTrue(job.hasTerminated(1));
    }
}

/*
 * Drives StatusFile through job events and the start and end of an analysis, reading the .status
 * file back as properties keyed by job ID. Each job line holds status, progress, message, elapsed
 * time and name, followed by a trailing comma. The analysis status carries the PID while running
 * and the outcome afterwards, and the file is deleted before each test because all calls share it.
 */
package com.nortaro.aga.analysis.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.event.ProgressEvent;
import com.nortaro.aga.analysis.event.ProgressEvent.Type;
import com.nortaro.aga.common.model.plugins.PluginJob;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * StatusFile writes ./.status; Surefire runs the tests in target/.
 */
class StatusFileTest {

    static final File STATUS = new File(".status");

    @BeforeEach
    void noStatusFile() {
        STATUS.delete();
    }

    static PluginJob job(String id) {
        PluginJob job = new PluginJob();
        job.setJobId(id);
        job.setName("map");
        return job;
    }

    static String line(String id) throws Exception {
        return StatusFile.getAsProperties(STATUS).getProperty(id);
    }

    @Test
    void eachEventTypeIsWrittenAsTheJobsStatus() throws Exception {
        PluginJob job = job("a1");
        assertNull(StatusFile.getJobStatus("a1"));
        StatusFile.writeJobStatus(job, null);
        // Without an event the job is not started, and its progress and message are empty.
        assertEquals("not started,,,0 seconds,map,", line("a1"));

        job.setStatus(PluginJob.SUBMITTED);
        StatusFile.writeJobStatus(job, null);
        // A heartbeat for a submitted job marks it started at 0 with the beat text.
        StatusFile.writeJobStatus(job, new ProgressEvent(Type.heartbeat, 0, "beat"));
        assertEquals("started,0,beat,0 seconds,map,", line("a1"));
        StatusFile.writeJobStatus(job, new ProgressEvent(Type.progress, 40, "half, nearly"));
        // Commas in the message become spaces, which keeps the comma-separated fields intact.
        assertEquals("started,40,half  nearly,0 seconds,map,", line("a1"));
        StatusFile.writeJobStatus(job, new ProgressEvent(Type.heartbeat, 0, "late beat"));
        // A later heartbeat does not overwrite recorded progress.
        assertEquals("started,40,half  nearly,0 seconds,map,", line("a1"));

        ProgressEvent unweighted = new ProgressEvent(Type.complete, 100, "done");
        StatusFile.writeJobStatus(job, unweighted);
        // Complete without job.progress.weight leaves the job marked started.
        assertEquals("started", StatusFile.getJobStatus("a1"));
        ProgressEvent weighted = new ProgressEvent(Type.complete, 100, "done");
        weighted.setProperty("job.progress.weight", "0.25");
        StatusFile.writeJobStatus(job, weighted);
        // The weight scales progress: 100 × 0.25 = 25.
        assertEquals("completed,25,done,0 seconds,map,", line("a1"));

        StringBuilder error = new StringBuilder("Error: at a, b");
        while (error.length() < 300) {
            error.append(" and: more, text");
        }
        StatusFile.writeJobStatus(job("a2"), ProgressEvent.fatal("test", error.toString(), null));
        String[] failed = line("a2").split(",");
        assertEquals("failed", failed[0]);
        // Failure messages are cut to 256 characters, with colons dropped and commas turned into
        // spaces.
        assertEquals(256, failed[2].length());
        assertTrue(failed[2].startsWith("Error at a  b and more  text"), failed[2]);

        StatusFile.writeJobStatus(job("a3"), ProgressEvent.cancelled("test", "stop"));
        assertEquals("cancelled,0,stop,0 seconds,map,", line("a3"));
    }

    @Test
    void theAnalysisStatusHoldsThePidWhileRunningAndTheOutcomeAfter() {
        assertArrayEquals(new String[] { "not started", "" }, StatusFile.getAnalysisStatus(STATUS));
        StatusFile.writeJobStatus(job("b1"), new ProgressEvent(Type.progress, 100, "x"));
        StatusFile.writeJobStatus(job("b2"), new ProgressEvent(Type.progress, 50, "y"));
        StatusFile.setAnalysisStatus(true, "", "");
        assertTrue(StatusFile.isAnalysisRunning());
        // The PID is the part of the runtime name before '@'.
        assertEquals(ManagementFactory.getRuntimeMXBean().getName().split("@")[0], StatusFile.getAnalysisPID(STATUS));
        // Analysis progress averages the jobs: (100 + 50) / 2 = 75.
        assertEquals(75, StatusFile.computeAnalysisProgress(STATUS));

        StatusFile.setAnalysisStatus(false, "completed", "all: done,\nbye");
        // The colon, comma and line break are removed, leaving single spaces.
        assertArrayEquals(new String[] { "completed", "all done bye" }, StatusFile.getAnalysisStatus(STATUS));
        assertFalse(StatusFile.isAnalysisRunning(STATUS));
        // A finished analysis has no PID.
        assertNull(StatusFile.getAnalysisPID(STATUS));

        StatusFile.writeJobStatus(job("b3"), ProgressEvent.fatal("test", "broken", null));
        StatusFile.setAnalysisStatus(false, "completed", "");
        // A failed job turns the requested completed outcome into failed.
        assertEquals("failed", StatusFile.getAnalysisStatus(STATUS)[0]);
    }
}

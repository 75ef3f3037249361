/*
 * Builds jobs through JobFactory from the templates under the project root and checks what they
 * generate: scripts, commands, name rules and dependencies. It also covers retrying local
 * submission and a cycle in which a cluster job is held, released and watched. templates() must
 * run before any job is made, and RemoteJobSubmitterTest calls it as well. Cluster commands are
 * resolved through the PATH, so the job ids and states here come from whatever commands are found
 * there.
 */
package com.nortaro.aga.analysis.jobms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.common.model.plugins.ModuleException;
import com.nortaro.aga.common.utils.SysCommandExecutor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs from the templates of etc/template; cluster commands go to the TORQUE stand-in of stubs/,
 * which Surefire puts on the PATH.
 */
class JobsTest {

    /**
     * The basedir property is the module folder set for the build; its parent is the project root,
     * which holds etc/template and system.properties.
     */
    static final File ROOT = new File(System.getProperty("basedir"), "..").getAbsoluteFile();

    @BeforeAll
    static void templates() {
        JobFactory.configure(new File(ROOT, "etc/template"), ROOT.getPath(), new File(ROOT, "system.properties"));
    }

    static JobBase job(String key, String name, Path dir) {
        // Each call takes the factory for the key and makes a fresh job from it; the cast gives
        // access to the JobBase setters.
        JobBase job = (JobBase) JobFactory.getInstance(key).createJob();
        job.setJobName(name);
        job.setWorkingDirectory(dir.toString());
        return job;
    }

    static void waitWhileRunning(IJob job) throws InterruptedException {
        // Polls every 50 ms for at most 100 tries, about five seconds, and returns even if the job
        // is still running.
        for (int i = 0; i < 100 && job.checkStatus().isRunning(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void aServerJobWritesItsScriptAndTheCommandThatRunsIt(@TempDir Path dir) throws Exception {
        JobBase job = job("SERVER", "greet", dir);
        assertTrue(job instanceof ServerJob);
        job.setCommand("echo hello from $PWD > out.txt");
        job.setOutputLog(dir.resolve("o.log").toString());
        // Asking for the command writes greet.sh into the working folder, and the command runs
        // that script with both output streams sent to the log.
        String command = ((ServerJob) job).getServerCommand();
        assertEquals(dir.resolve("greet.sh") + " > " + dir.resolve("o.log") + " 2>&1", command);
        assertEquals(0, new SysCommandExecutor().runCommand(command));
        // The output names the working folder, which shows the script runs there.
        assertEquals("hello from " + dir, Files.readAllLines(dir.resolve("out.txt")).get(0));
    }

    @Test
    void aClusterJobHoldsItsDirectivesCommandsAndPrerequisites(@TempDir Path dir) {
        JobBase job = job("TORQUE", "a-very-long-job-name", dir);
        assertTrue(job instanceof ClusterJob);
        // A name longer than 15 characters is cut to its first 15.
        assertEquals("a-very-long-job", job.getJobName());
        job.setQueue("long");
        // 3725 seconds is 1 h 2 min 5 s, which the script writes as walltime=01:02:05.
        job.setWallTime(3725);
        job.setMemoryStr("2gb");
        job.setPriority(1000);
        job.setNumberOfNodes(1200);
        job.setPreRunCommand("echo pre");
        job.setCommand("map reads");
        job.setPostRunCommand("echo post");
        // Two earlier jobs with ids 11 and 12 become prerequisites, and their ids are joined with
        // colons in the order they were added.
        for (String id : new String[] { "11", "12" }) {
            IJob before = job("TORQUE", "before" + id, dir);
            before.setJobId(id);
            job.addPreRequisite(before);
        }
        assertEquals("11:12", job.generateDepends());
        String script = job.generateBatchFile();
        for (String line : new String[] { "#PBS -N a-very-long-job", "#PBS -q long", "#PBS -l walltime=01:02:05",
                "#PBS -l mem=2gb", "#PBS -W depend=afterok:11:12", "#PBS -p 1000", "cd " + dir, "echo pre",
                "echo '[INFO]: Dependency: 12 complete'", "map reads", "echo post" }) {
            // Each expected line must appear whole and end in a newline; the dependency echo is
            // checked only for the last prerequisite.
            assertTrue(script.contains(line + "\n"), line + " in\n" + script);
        }

        // Only the node count is checked, not the value after ppn=.
        assertTrue(script.contains("#PBS -l nodes=1200:ppn="), script);
        // Both an empty name and a name starting with a digit are rejected.
        assertThrows(RuntimeException.class, () -> job.setJobName(""));
        assertThrows(RuntimeException.class, () -> job.setJobName("1job"));
        JobBase unnamed = (JobBase) JobFactory.getInstance("TORQUE").createJob();
        // A job with no name cannot produce a script; once it is named it can, even with nothing
        // but a pre-run command.
        assertThrows(RuntimeException.class, unnamed::generateBatchFile);
        unnamed.setJobName("plain");
        unnamed.setPreRunCommand("echo pre");
        assertTrue(unnamed.generateBatchFile().contains("echo pre\n"));
    }

    @Test
    void localSubmissionRetriesUntilTheSubmitCommandGivesAnId(@TempDir Path dir) {
        // Each submit attempt adds one to a counter in the tries file, so n is the number of
        // earlier attempts; the calls below share the same file.
        String submit = "cd " + dir + "; n=$(cat tries 2>/dev/null || echo 0); echo $((n+1)) > tries;";
        // The first attempt (n = 0) fails, and the retry (n = 1) prints 42.
        assertEquals("42", new LocalJobSubmitter().submitJob(
                new CommandJob(submit + " if [ $n -lt 1 ]; then echo failed; exit 1; fi; echo 42")));
        // The call above left the counter at 2, so the first attempt (n = 2) prints an empty line
        // and the retry (n = 3) prints 43; an empty id is therefore retried as well.
        assertEquals("43", new LocalJobSubmitter().submitJob(
                new CommandJob(submit + " if [ $n -lt 3 ]; then echo; else echo 43; fi")));
        // A submit command that fails with text on standard error ends in ModuleException carrying
        // that text.
        ModuleException e = assertThrows(ModuleException.class,
                () -> new LocalJobSubmitter().submitJob(new CommandJob("echo no >&2; exit 2")));
        assertEquals("Job Submission Failed. Error - no", e.getMessage());

        // execute only runs the command line.
        new LocalJobSubmitter().execute("touch " + dir.resolve("done"));
        assertTrue(Files.exists(dir.resolve("done")));
    }

    @Test
    void clusterJobsAreSubmittedHeldThenReleasedAndWatched(@TempDir Path dir) throws Exception {
        JobBase job = job("TORQUE", "work", dir);
        job.setCommand("sleep 0.3; echo worked > out.txt");
        // Submission returns a numeric id, and the job starts in the held state.
        job.setJobId(new LocalJobSubmitter().submitJob(job));
        job.setSubmitted(true);
        assertTrue(job.getJobId().matches("\\d+"), job.getJobId());
        assertTrue(job.checkStatus().getMessage().contains("job_state = H"));
        assertTrue(job.getJobCount() >= 1);

        // release lifts the hold; the job then runs and finishes within the wait.
        assertTrue(job.release());
        assertFalse(job.isHold());
        assertTrue(job.checkStatus().isRunning());
        waitWhileRunning(job);
        assertFalse(job.checkStatus().isRunning());
        assertEquals("worked", Files.readAllLines(dir.resolve("out.txt")).get(0));

        // The queue checks and the removal command also go through the configured cluster
        // commands.
        assertTrue(job.isQueuePresent("batch"));
        assertFalse(job.isQueuePresent("nothere"));
        assertEquals("qdel", job.getRemoveCommand());
    }

    /**
     * A job whose script is empty and whose submit command is the given one.
     */
    static class CommandJob extends JobBase {
        /**
         * The submit command line that getProperty hands out.
         */
        final String submit;

        CommandJob(String submit) {
            // Uses the same templates as the other jobs, with no properties file and the cluster
            // key.
            super(new File(ROOT, "etc/template"), ROOT.getPath(), null, "TORQUE");
            this.submit = submit;
        }

        @Override
        public String generateBatchFile() {
            // The script is empty because only the submit command matters to these tests.
            return "";
        }

        @Override
        public String getProperty(String key) {
            // Answers only the submit key, so the submitter runs the given command; every other
            // property is null.
            return ClusterJob.JOB_SUBMIT_KEY_SUFFIX.equals(key) ? submit : null;
        }
    }
}

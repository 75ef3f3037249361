/*
 * Tests the log4j set-up through the stand-alone and pipeline configurers, LogManipulator and
 * ExecutionLogManipulator. Messages are written through a commons-logging Log and read back from
 * files or in-memory streams. The stand-alone test checks truncating versus appending to the log
 * file; the pipeline test checks that a job's file keeps only lines logged while the job.id
 * property names that job. Other tests check appenders, deny filters on MDC properties, anonymous
 * loggers with and without additivity, and which execution-log messages reach the user log. After
 * each test, the log4j configuration is reset and the append property cleared, so appenders and
 * settings do not carry into the next test.
 */
package com.nortaro.aga.analysis.logutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.common.model.plugins.FrameworkException;
import com.nortaro.aga.common.model.plugins.ModuleException;
import com.nortaro.aga.common.utils.Params;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.LogManager;
import org.apache.log4j.MDC;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Log set-up and manipulation over log4j; each test starts from and leaves an empty root logger.
 */
class LoggingTest {

    /**
     * Named after this class, so appenders on the root logger or on this class's logger receive
     * its messages.
     */
    static final Log LOG = LogFactory.getLog(LoggingTest.class);

    @AfterEach
    void resetLog4j() {
        // Removes every appender and filter added by the test, leaving an empty root logger.
        LogManager.resetConfiguration();
        System.clearProperty("stand.alone.log.file.append");
    }

    static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    @Test
    void standAloneSetUpReadsAPropertiesFileFromTheClasspath(@TempDir Path dir) throws Exception {
        File log = dir.resolve("standalone.log").toFile();
        System.setProperty("standalone.test.log", log.getPath());
        // The log file's path reaches the configuration through the standalone.test.log system
        // property.
        LogConfigurer configurer = LogConfigurerFactory.getStandAlone("standalone-log4j.properties");
        configurer.configureLogger();
        // With the append key unset, configuring sets it to "false".
        assertEquals("false", System.getProperty(LogConfigurer.LOG_FILE_APPEND_KEY));
        LOG.info("first");
        LOG.debug("hidden");
        // Configuring again without appending truncates the file, so "first" is lost and the DEBUG
        // line was never written: only "INFO second" remains.
        configurer.configureLogger();
        LOG.info("second");
        assertEquals(Arrays.asList("INFO second"), lines(log));

        // With append on, reconfiguring keeps "INFO second" and adds "WARN third"; the file is
        // read after unconfiguring.
        System.setProperty(LogConfigurer.LOG_FILE_APPEND_KEY, "true");
        configurer.configureLogger();
        LOG.warn("third");
        configurer.unconfigureLogger();
        assertEquals(Arrays.asList("INFO second", "WARN third"), lines(log));
    }

    @Test
    void aPipelineJobLogsItsOwnLinesBesideItsParameterFile(@TempDir Path dir) throws Exception {
        Params params = new Params();
        // The job's log file is written beside the parameter file, named after the job id:
        // moap.12.log.
        params.put("analysis.ini", dir.resolve("parameters.ini").toString());
        params.put("analysis.job.id", "12");
        LogConfigurer configurer = LogConfigurerFactory.getPipelineConfigurer(params);
        configurer.configureLogger();
        LOG.info("in job 12");
        // Changing the job.id property hides the lines from job 12's file until it is set back to
        // 12.
        LogManipulator.putProperty("job.id", "13");
        LOG.info("in job 13");
        LogManipulator.putProperty("job.id", "12");
        LOG.info("again in job 12");
        configurer.unconfigureLogger();
        LOG.info("after");
        // Unconfiguring clears the MDC entry used to deny this appender, and "after" is not
        // written to the job's file.
        assertNull(MDC.get(PropertyFilter.DENY_APPENDER));

        List<String> lines = lines(dir.resolve("moap.12.log").toFile());
        assertEquals(2, lines.size(), lines.toString());
        assertTrue(lines.get(0).endsWith(" - in job 12"), lines.get(0));
        assertTrue(lines.get(1).endsWith(" - again in job 12"), lines.get(1));
        // The job's appender, named from the format and the job id, has been removed.
        assertFalse(LogManipulator.findsAppender(String.format(PipelineConfigurer.APPENDER_NAME_FORMAT, "12")));
    }

    @Test
    void appendersFiltersPropertiesAndAnonymousLoggers(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream root = new ByteArrayOutputStream();
        // The root appender's layout writes the level, " - " and the message, as the stream's
        // contents below show.
        LogManipulator.addAppender("memory", root);
        assertTrue(LogManipulator.findsAppender("memory"));
        File file = dir.resolve("all.log").toFile();
        LogManipulator.addAppender("file", file, "%m%n", false);
        // Events whose MDC value of "who" is "bob" are dropped; as the results show, neither
        // appender receives "from bob".
        LogManipulator.addDenyPropertyFilter("who", "bob");
        LogManipulator.putProperty("who", "bob");
        LOG.info("from bob");
        LogManipulator.putProperty("who", "al");
        LOG.info("from al");
        // With the property removed, nothing matches the deny filter, so "from nobody" is written.
        LogManipulator.removeProperty("who");
        LOG.info("from nobody");
        assertEquals(Arrays.asList("from al", "from nobody"), lines(file));
        assertEquals("INFO - from al\nINFO - from nobody\n", root.toString());
        LogManipulator.removeAppender("file");
        assertFalse(LogManipulator.findsAppender("file"));

        root.reset();
        // Each anonymous logger has a unique name, so its appender hears only its own messages.
        AnonymousLog anonymous = LogManipulator.getAnonymousLogger(LoggingTest.class);
        ByteArrayOutputStream own = new ByteArrayOutputStream();
        LogManipulator.addAppender(anonymous, own);
        anonymous.info("shared");
        // While additivity is on, "shared" also reaches the root appender; after it is turned off,
        // "private" stays with the logger's own appender.
        LogManipulator.setAdditivity(anonymous, false);
        anonymous.info("private");
        assertEquals("INFO - shared\n", root.toString());
        assertTrue(own.toString().contains("shared") && own.toString().contains("private"));
        LOG.info("named");
        assertFalse(own.toString().contains("named"));

        AnonymousLog leveled = LogManipulator.getAnonymousLogger(LoggingTest.class);
        File warnings = dir.resolve("warnings.log").toFile();
        // The appender's threshold is WARN, so the INFO line is dropped; the file is closed before
        // it is read.
        LogManipulator.addAppender(leveled, warnings, "%p %m%n", "WARN");
        leveled.info("not kept");
        leveled.warn("kept");
        LogManipulator.closeLogFile(leveled);
        assertEquals(Arrays.asList("WARN kept"), lines(warnings));

        ByteArrayOutputStream classStream = new ByteArrayOutputStream();
        // The appender named "class" goes on the logger for this class, which LOG writes to.
        LogManipulator.addAppender(LoggingTest.class, "class", classStream);
        LOG.info("to the class");
        assertTrue(classStream.toString().contains(" - to the class"), classStream.toString());
    }

    @Test
    void userMessagesAndModuleFailuresReachTheUserLogAndTheRestOnlyTheNormalLog(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream normal = new ByteArrayOutputStream();
        LogManipulator.addAppender("normal", normal);
        File user = dir.resolve("user.log").toFile();
        // The user appender writes only messages marked for the user to its file.
        ExecutionLogManipulator.addUserAppender("user", user, "%m%n", false);
        try {
            // Among these, only messages marked true with a plain message, a ModuleException or a
            // FrameworkException reach the user log; the StringBuilder message, the
            // IllegalStateException, the unmarked failure and the null cause do not.
            ExecutionLog log = ExecutionLogManipulator.getLog(LoggingTest.class);
            log.info("internal detail");
            log.info("Mapping started", true);
            log.warn(new StringBuilder("built text"), true);
            log.error("Mapping failed", new ModuleException("bad input"), true);
            log.error("Framework down", new FrameworkException("no root"), true);
            log.error("Bug", new IllegalStateException("oops"), true);
            log.error("Hidden failure", new ModuleException("quiet"));
            log.info("No cause", null, true);
        } finally {
            // Removed and unnamed in finally, so later tests have no user appender even if a step
            // above fails.
            ExecutionLogManipulator.removeUserAppender();
            ExecutionLogManipulator.setUserAppenderName(null);
        }
        // The file's lines are joined with "\n" so order and absence can be checked on one string.
        String userLog = String.join("\n", lines(user));
        assertTrue(userLog.startsWith("Mapping started\nMapping failed\n"), userLog);
        assertTrue(userLog.contains("Framework down"));
        for (String absent : new String[] { "internal detail", "built text", "Bug", "Hidden failure", "No cause" }) {
            assertFalse(userLog.contains(absent), absent);
        }
        // Each of these, including those kept out of the user log, reaches the normal appender.
        for (String present : new String[] { "internal detail", "Mapping started", "built text", "Bug", "Hidden failure", "No cause" }) {
            assertTrue(normal.toString().contains(present), present);
        }
    }
}

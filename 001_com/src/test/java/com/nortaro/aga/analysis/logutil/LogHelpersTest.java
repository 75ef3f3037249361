/*
 * Tests java.util.logging support. PatternFormatter is checked for how it maps log levels to log4j
 * level names, and LoggingHelper for where it writes its error and output text and its log file.
 * LocalLogConfigParamParser is checked for how it builds a log file's name and folder from the
 * parameters, the split level and the suffix. LoggerUtils is checked for how it turns an
 * exception, or null, into a stack trace string.
 */
package com.nortaro.aga.analysis.logutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.secondary.base.LoggingHelper;
import com.nortaro.aga.analysis.util.LocalLogConfigParamParser;
import com.nortaro.aga.common.utils.LoggerUtils;
import com.nortaro.aga.common.utils.Params;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * java.util.logging through PatternFormatter and LoggingHelper, log file names, stack traces.
 */
class LogHelpersTest {

    /**
     * The pattern prints level, source class and message; only the level changes between the calls
     * below.
     */
    static String format(Level level) {
        LogRecord record = new LogRecord(level, "hello");
        record.setSourceClassName("pkg.Source");
        return new PatternFormatter("%p %c %m%n").format(record);
    }

    @Test
    void javaLoggingRecordsAreFormattedWithALog4jPattern() {
        // SEVERE maps to ERROR, WARNING to WARN, FINER to DEBUG, FINEST to TRACE and CONFIG to
        // INFO.
        assertEquals("ERROR pkg.Source hello\n", format(Level.SEVERE));
        assertEquals("WARN pkg.Source hello\n", format(Level.WARNING));
        assertEquals("DEBUG pkg.Source hello\n", format(Level.FINER));
        assertEquals("TRACE pkg.Source hello\n", format(Level.FINEST));
        assertEquals("INFO pkg.Source hello\n", format(Level.CONFIG));
    }

    @Test
    void theHelperWritesToItsLogFileAndItsStreams(@TempDir Path dir) throws Exception {
        // The logger name includes the temporary folder's name, so each run gets a logger of its
        // own.
        LoggingHelper helper = new LoggingHelper("test.helper." + dir.getFileName());
        File log = dir.resolve("logs/helper.log").toFile();
        // The logs folder does not exist yet; the file read back below shows it is created.
        helper.setLogFileName(log.getPath(), false);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        helper.setErrorStreamForTesting(err);
        helper.setOutputStreamForTesting(out);
        helper.err("went wrong");
        helper.print("a");
        helper.println("b");
        helper.closeLogFile();
        // err goes both to the error stream and to the log file; print and println are collected
        // as output, so "a" and "b" join into "ab\n".
        assertEquals("went wrong\n", err.toString());
        assertEquals("ab\n", helper.getOutput());
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("went wrong"));
        // After the file is closed, exactly one handler is still attached.
        assertEquals(1, helper.getHandlers().length);
    }

    @Test
    void logFileNamesFollowTheConfigTheSplitLevelAndTheSuffix() {
        Params params = new Params();
        LocalLogConfigParamParser defaults = new LocalLogConfigParamParser(params);
        // With no parameters, the file is named after the class's simple name in the given folder,
        // at level INFO with the default pattern.
        assertEquals(new File("/run/job", "LogHelpersTest.log"), defaults.getLogFileName("/run/job", LogHelpersTest.class));
        assertEquals("INFO", defaults.getLevel());
        assertEquals(LocalLogConfigParamParser.DEFAULT_PATTERN, defaults.getPattern());

        // The logger config holds name, level and pattern separated by commas.
        params.put(LocalLogConfigParamParser.LOGGER_CONFIG, "mapper,DEBUG,%m");
        params.put(LocalLogConfigParamParser.SPLIT_LEVEL, "2");
        LocalLogConfigParamParser split = new LocalLogConfigParamParser(params);
        // With split level 2, "/run/job/part1" gives the folder two levels up, "/run", and a name
        // joining the logger name with the last two path parts: "mapper.job.part1.log".
        assertEquals(new File("/run", "mapper.job.part1.log"), split.getLogFileName("/run/job/part1", Object.class));
        assertEquals("DEBUG", split.getLevel());
        assertEquals("%m", split.getPattern());
        // A suffix takes the place of the path parts in the name, and the file stays in the given
        // folder.
        params.put("log.file.suffix", "chr1");
        assertEquals(new File("/run/job/part1", "mapper.chr1.log"),
                new LocalLogConfigParamParser(params).getLogFileName("/run/job/part1", Object.class));
        // The value "null" turns logging off; split was made before the change and is not
        // affected.
        params.put(LocalLogConfigParamParser.LOGGER_CONFIG, "null");
        assertTrue(new LocalLogConfigParamParser(params).useNoLogger());
        assertFalse(split.useNoLogger());
    }

    @Test
    void stackTracesAreGivenInFull() {
        String trace = LoggerUtils.getFullStackTrace(new IllegalStateException("broken", new RuntimeException("cause")));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: broken"));
        assertTrue(trace.contains("Caused by: java.lang.RuntimeException: cause"));
        // A null exception gives a fixed text instead of a trace.
        assertEquals("unavailable stackTrace", LoggerUtils.getFullStackTrace(null));
    }
}

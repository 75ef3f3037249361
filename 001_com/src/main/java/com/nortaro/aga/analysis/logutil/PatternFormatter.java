package com.nortaro.aga.analysis.logutil;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A formatter that allows a Log4j pattern to be used with a java.util.Logger.
 */
public class PatternFormatter extends Formatter {
    // values of java.util.logging.Level
    private static final int ERROR = 1000; // "SEVERE"
    /**
     * Only these six exact java.util.logging level values are mapped; CONFIG (700), ALL, OFF and
     * any custom level fall through to the default branch.
     */
    private static final int WARN  =  900; // "WARNING"
    private static final int INFO  =  800; // "INFO"
    private static final int DEBUG =  500; // "FINE"
    private static final int FINER = 400; // "FINER"
    private static final int TRACE = 300; // "FINEST"

    @SuppressWarnings({"InstanceVariableMayNotBeInitializedInConstructor"})
    private String pattern;

    // Log4j's Logger constructor is protected, so a subclass is needed to build an event.
    private class FakeLogger extends Logger {
        public FakeLogger(final String className) {
            super(className);
        }
    }

    /**
     * Create a new formatter that formats lines based on a Log4j pattern.
     *
     * @param pattern the pattern to use (see PatternLayout documentation for details).
     */
    public PatternFormatter(final String pattern) {
        this.pattern = pattern;
    }

    /**
     * Format a log record.
     *
     * @param record the record to format.
     *
     * @return the message in the specified format.
     */
    @Override
    public String format(final LogRecord record) {
        // The source class name serves as both the fully qualified caller name and the logger
        // name, so %c and %C in the pattern both show it.
        LoggingEvent logEvent = new LoggingEvent(
            record.getSourceClassName(),
                new FakeLogger(record.getSourceClassName()),
            record.getMillis(),
            convertLevelToPriority(record.getLevel()),
            record.getMessage(),
            record.getThrown()
        );
        // A new PatternLayout is built for every record, so the pattern is parsed again on each
        // call.
        PatternLayout formatter = new PatternLayout(pattern);
        return formatter.format(logEvent);
    }

    /**
     * Convert logging-level data into something Log4j can understand.
     *
     * @param level the java.util.logging level which is to be coerced to a Log4j level.
     *
     * @return appropriate log4j Priority
     */
    private Priority convertLevelToPriority(final Level level) {
        int logLevel = level.intValue();
        switch (logLevel) {
            case ERROR:
                return org.apache.log4j.Level.ERROR;
            case WARN:
                return org.apache.log4j.Level.WARN;
            case INFO:
                return org.apache.log4j.Level.INFO;
            // FINE and FINER both become DEBUG, because Log4j has no level between DEBUG and
            // TRACE.
            case DEBUG:
            case FINER:
                return org.apache.log4j.Level.DEBUG;
            case TRACE:
                return org.apache.log4j.Level.TRACE;
            default:
                // Unlisted levels become INFO, so CONFIG records and custom levels are never
                // dropped for lack of a mapping.
                return org.apache.log4j.Level.INFO;
        }
    }

}

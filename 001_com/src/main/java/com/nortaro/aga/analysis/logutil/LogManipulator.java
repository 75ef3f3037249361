package com.nortaro.aga.analysis.logutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

/**
 * Static facade that sends every call to a single implementation held in doer.
 */
public abstract class LogManipulator {

    /**
     * Appender name used for every file appender added to an anonymous logger. Adding a second one
     * to the same logger reuses the layout of a root appender with this name, if there is one.
     */
    public final static String NO_NAME = "No Name";

    // the class that does all the work.
    static LogManipulator doer = new Log4JManipulator();

    /**
     * Add an output stream appender to the root logger
     *
     * @param appenderName
     *            - name to assign to the appender
     * @param output
     *            - the output stream associated to the appender
     **/
    protected abstract void addARootAppender(String appenderName, OutputStream output);

    /**
     * Attaches a stream appender to the root logger.
     */
    protected abstract void addAnAppender(String appenderName, OutputStream outputStream);

    /**
     * Replaces a same-named appender on the class logger, keeping its layout.
     */
    protected abstract void addAnAppender(Class<?> loggerClass, String appenderName, OutputStream theOutputStream);

    /**
     * The root-logger file overloads use the default pattern, or the given format.
     */
    public abstract void addAnAppender(String appenderName, File logFile, boolean append);

    public abstract void addAnAppender(String appenderName, File logFile, String format, boolean append);

    /**
     * With additivity off, the named logger stops passing events to its ancestors' appenders.
     */
    protected abstract void setTheAdditivity(String loggerName, boolean additivity);

    /**
     * Adds a rolling file appender to the named logger with the default pattern.
     */
    protected abstract void addARollingFileAppender(String loggerName, String appenderName, File logFile,
            boolean append);

    /**
     * Filter which includes messages of which a Property matches a required
     * value
     *
     * @param loggerName
     *            - the name of the logger that outputs the message
     * @param appenderName
     *            - the name of the appender to filter the output from
     * @param propertyName
     *            - the property name (a parameter name) to filter the output by
     * @param requiredValue
     *            - the property value to filter the output by
     */
    protected abstract void addAnAcceptPropertyFilter(String loggerName, String appenderName, String propertyName, String requiredValue);


    /**
     * Filter which allows only messages of which a Property matches a required
     * value
     *
     * @param appenderName
     *            - the name of the appender that to filter the output from
     * @param propertyName
     *            - the property name (a parameter name) to filter the output by
     * @param requiredValue
     *            - the property value to filter the output by
     */
    protected abstract void addAnAcceptPropertyFilter(String appenderName, String propertyName, String requiredValue);

    /**
     * Filter which block messages of which a Property matches a required value
     *
     * @param propertyName
     *            - the property name (a parameter name) to filter the output by
     * @param requiredValue
     *            - the property value to filter the output by
     */
    protected abstract void addADenyPropertyFilter(String propertyName, Object requiredValue);

    /**
     * Adds the filter to every appender currently on the root logger.
     */
    protected abstract void addAPropertyFilter(String propertyName, Object requiredValue);

    /**
     * Looks only at root logger appenders.
     */
    protected abstract boolean findsTheAppender(String appenderName);

    /**
     * Detaches the appender from the named logger without closing it.
     */
    protected abstract void removeTheAppender(String loggerName, String appenderName);

    /**
     * Detaches the appender from the root logger and closes it. Does nothing if the name is
     * unknown.
     */
    protected abstract void removeTheAppender(String appenderName);

    /**
     * Closes and detaches every root appender.
     */
    protected abstract void closeTheRootLogFiles();

    /**
     * Removes and closes every appender with this name on the named logger.
     */
    protected abstract void closeTheLogFile(String loggerName, String appenderName);

    /**
     * Closes the log file for the logger
     *
     * @param noName
     *            - the anonymous logger to close the log files for
     *
     */
    protected abstract void closeTheLogFiles(Log noName);

    // /////////////////////////////////////////////////////////////////////////
    // Anonymous loggers
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Get an anonymous commons log that is based on a named Log4j logger
     *
     * @param loggingClass
     *            - class name to associate to the logger
     * @return an anonymous logger based on a Logj4 logger
     */
    protected abstract AnonymousLog getAnAnonymousLogger(Class<?> loggingClass);

    /**
     * Adds a file appender to a Log4j Logger
     *
     * @param commonsLog
     *            - the anonymous logger to add the appender to
     * @param logFile
     *            - the file to write to
     * @param pattern
     *            - the log message format patter
     * @param level
     *            - the logging level (DEBUG, INFO, WARN, etc)
     *
     */
    protected abstract void addAnAppender(Log commonsLog, File logFile, String pattern, String level);

    /**
     * Adds a stream appender to a Log4j Logger
     *
     * @param commonsLog
     *            - the anonymous logger to add the appender to
     * @param outputStream
     *            - the stream to write to
     *
     */
    protected abstract void addAnAppender(AnonymousLog commonsLog, ByteArrayOutputStream outputStream);

    /**
     * Configure a rolling file appender for the named logger
     *
     * Designed to not blow up, and issue a log warning, when the logger cannot
     * be opened for writing
     *
     * @param loggerClass
     *            - the class whose logger gets the appender
     * @param theAppenderName
     *            - name to assign to the appender
     * @param logFile
     *            - the file to write to
     * @param pattern
     *            - the log message format pattern
     * @param append
     *            - true to append to the current log, false to start a new
     *            output log file at start up
     */
    protected abstract void addAnAppender(Class<?> loggerClass, String theAppenderName, File logFile, String pattern,
            boolean append);

    /**
     * Add a message property
     *
     * @param propertyName
     *            - the property name (a parameter name)
     * @param value
     *            - the property value
     */
    protected abstract void putAProperty(String propertyName, Object value);

    /**
     * Remove a message property
     *
     * @param propertyName
     *            - the property name (a parameter name) to filter the output by
     */
    protected abstract void removeAProperty(String propertyName);

    /**
     * Applies only to anonymous logs; other Log types cause a ClassCastException.
     */
    protected abstract void setTheAdditivity(Log noName, boolean useParentAppenders);

    /**
     * Adds a console appender using the default pattern.
     */
    protected abstract void addAConsoleAppender();

    /**
     * Add an output stream appender to the root logger
     *
     * @param appenderName
     *            - name to assign to the appender
     * @param output
     *            - the output stream associated to the appender
     **/
    public static void addRootAppender(String appenderName, OutputStream output) {
        doer.addARootAppender(appenderName, output);
    }

    public static void addAppender(Class<?> theLoggerClass, String theAppenderName, OutputStream theOutputStream) {
        doer.addAnAppender(theLoggerClass, theAppenderName, theOutputStream);
    }

    /**
     * Uses a simple layout, not the default pattern.
     */
    public static void addAppender(String appenderName, OutputStream outputStream) {
        doer.addAnAppender(appenderName, outputStream);
    }

    public static void setAdditivity(String loggerName, boolean b) {
        doer.setTheAdditivity(loggerName, b);
    }

    /**
     * Targets the logger named by logger_name, not the root logger.
     */
    public static void addAppender(String logger_name, String appender_name, File logFile, boolean append) {
        doer.addARollingFileAppender(logger_name, appender_name, logFile, append);
    }

    public static void closeRootLogFiles() {
        doer.closeTheRootLogFiles();
    }

    public static void closeLogFile(String loggerName, String appenderName) {
        doer.closeTheLogFile(loggerName, appenderName);
    }

    /**
     * Returns true only if the root logger has an appender with this name.
     */
    public static boolean findsAppender(String appenderName) {
        return doer.findsTheAppender(appenderName);
    }

    public static void removeAppender(String theLoggerName, String theAppenderName) {
        doer.removeTheAppender(theLoggerName, theAppenderName);
    }

    /**
     * allow messages of which the MDC Property matches a required value
     *
     * @param loggerName
     *            - the name of the logger that outputs the message
     * @param appenderName
     *            - the name of the appender to filter the output from
     * @param propertyName
     *            - the property name (a parameter name) to filter the output by
     * @param requiredValue
     *            - the property value to filter the output by
     */
    public static void addAcceptPropertyFilter(String loggerName, String appenderName, String propertyName,
            String requiredValue) {
        doer.addAnAcceptPropertyFilter(loggerName, appenderName, propertyName, requiredValue);
    }

    public static void addAcceptPropertyFilter(String appenderName, String propertyName, String requiredValue) {
        doer.addAnAcceptPropertyFilter(appenderName, propertyName, requiredValue);
    }

    /**
     * block messages of which a MDC Property matches a required value
     *
     * @param propertyName
     *            - name of the MDC property
     * @param requiredValue
     *            - value of the MDC property
     */
    public static void addDenyPropertyFilter(String propertyName, Object requiredValue) {
        doer.addADenyPropertyFilter(propertyName, requiredValue);
    }

    /**
     * include messages of which a MDC Property matches a required value
     *
     * @param propertyName
     *            - name of the MDC property
     * @param requiredValue
     *            - value of the MDC property
     */
    public static void addPropertyFilter(String propertyName, Object requiredValue) {
        doer.addAPropertyFilter(propertyName, requiredValue);
    }


    /**
     *
     * @param loggingClass
     *            - the class to associate the logger with
     */
    public static AnonymousLog getAnonymousLogger(Class<?> loggingClass) {
        return doer.getAnAnonymousLogger(loggingClass);
    }

    /**
     * Adds a rolling file appender to an Anonymous Log4j Logger
     *
     * @param commonsLog
     *            - the anonymous logger to add the appender to
     * @param logFile
     *            - the file to direct the output from this logger to
     * @param pattern
     *            - the format pattern for the log messages
     * @param levelString
     *            - the threshold (minimum) severity of the messages output to
     *            the log file (DEBUG, INFO, ERROR, FATAL, etc)
     */
    public static void addAppender(Log commonsLog, File logFile, String pattern, String levelString) {
        doer.addAnAppender(commonsLog, logFile, pattern, levelString);
    }

    /**
     * Closes the appenders of an anonymous log but leaves them attached.
     */
    public static void closeLogFile(Log noName) {
        doer.closeTheLogFiles(noName);

    }

    /**
     * @param useParentAppenders
     *            whether the logger will inherit the appender definitions from
     *            it's ancestors in the logger hierarchy
     */
    public static void setAdditivity(Log noName, boolean useParentAppenders) {
        doer.setTheAdditivity(noName, useParentAppenders);
    }

    /**
     * Sets a value for the current thread, which property filters then match against.
     */
    public static void putProperty(String propertyName, Object instanceValue) {
        doer.putAProperty(propertyName, instanceValue);
    }

    public static void removeProperty(String propertyName) {
        doer.removeAProperty(propertyName);
    }

    /**
     * @param log
     *            - the anonymous logger to add a stream appender to
     */
    public static void addAppender(AnonymousLog log, ByteArrayOutputStream outputStream) {
        doer.addAnAppender(log, outputStream);
    }

    /**
     * Each call adds another console appender, so repeated calls print each message more than
     * once.
     */
    public static void addConsoleAppender() {
        doer.addAConsoleAppender();
    }

    public static void removeAppender(String appenderName) {
        doer.removeTheAppender(appenderName);
    }

    public static void addAppender(String appenderName, File logFile, boolean append) {
        doer.addAnAppender(appenderName, logFile, append);
    }

    public static void addAppender(String appenderName, File logFile, String format, boolean append) {
        doer.addAnAppender(appenderName, logFile, format, append);
    }



    public static void addAppender(Class<?> loggerClass, String theAppenderName, File logFile, String pattern,
            boolean append) {
        doer.addAnAppender(loggerClass, theAppenderName, logFile, pattern, append);
    }

}

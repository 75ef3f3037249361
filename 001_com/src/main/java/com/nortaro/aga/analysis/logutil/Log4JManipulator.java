package com.nortaro.aga.analysis.logutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

/**
 * Log4j 1.x implementation of LogManipulator, working mostly on the root logger.
 */
public class Log4JManipulator extends LogManipulator {

    private static String DEFAULT_PATTERN = "%d{DATE} %5p [%t] %c{1}:%L - %m%n";

    @Override
    public void addARootAppender(String name, OutputStream output) {
        Layout layout = new SimpleLayout();
        WriterAppender writer = new WriterAppender(layout, output);
        writer.setName(name);
        Logger root = Logger.getRootLogger();
        root.addAppender(writer);

    }

    @Override
    protected void addAConsoleAppender() {
        Layout layout = new PatternLayout(DEFAULT_PATTERN);
        ConsoleAppender appender = new ConsoleAppender(layout);
        Logger root = Logger.getRootLogger();
        root.addAppender(appender);
    }

    @Override
    public void addAnAppender(String appenderName, OutputStream outputStream) {
        // 1 appender - create a layout
        SimpleLayout layout = new SimpleLayout();
        WriterAppender writer = new WriterAppender(layout, outputStream);
        writer.setName(appenderName);
        // 2 appender - gets root logger
        Logger logger = Logger.getRootLogger();
        // 3 appender - adds an output stream appender to root logger
        logger.addAppender(writer);
    }

    @Override
    public void setTheAdditivity(String loggerName, boolean additivity) {
        Logger logger = Logger.getLogger(loggerName);
        logger.setAdditivity(additivity);
    }

    @Override
    public void addARollingFileAppender(String loggerName, String appenderName, File logFile, boolean append) {
        Logger theLogger = Logger.getLogger(loggerName);
        String pattern = DEFAULT_PATTERN;
        addNewRollingFileAppender(theLogger, appenderName, logFile, pattern, append);
    }

    /**
     * If the root logger already holds an appender with this name, its layout is reused and it is
     * removed from the root logger, but it is not closed. The new appender goes on theLogger,
     * which may differ from the root. The pattern is used only when no such appender exists, and
     * DEFAULT_PATTERN only when the pattern is null too.
     */
    private void addNewRollingFileAppender(Logger theLogger, String appenderName, File logFile, String pattern, boolean append) {
        // get the existing appender
        Logger root = Logger.getRootLogger();
        Appender rootAppender = root.getAppender(appenderName);

        Layout layout = null;
        if (rootAppender != null) {
            // use the existing layout from the existing appender
            layout = rootAppender.getLayout();
            root.removeAppender(rootAppender);
        } else if (pattern != null) {
            layout = new PatternLayout(pattern);
        } else {
            // use a default layout
            layout = new PatternLayout(DEFAULT_PATTERN);
        }

        // add a new appender, falling back to the console when the file cannot be opened
        Appender fileAppender;
        Exception fileProblem = null;
        // If the file cannot be opened, a console appender takes the same name so callers can
        // still find and remove it, and a warning is logged through the same logger.
        try {
            fileAppender = new RollingFileAppender(layout, logFile.getPath(), append);
        } catch (IOException e) {
            fileAppender = new ConsoleAppender(layout);
            fileProblem = e;
        }
        fileAppender.setName(appenderName);
        theLogger.addAppender(fileAppender);

        if (fileProblem != null) {
            theLogger.warn("Problem starting log file. Insufficient file system permissions.", fileProblem);
        }
    }

    /**
     * The existing appender is looked up on this logger first, then on the root logger, and it is
     * removed from both. If neither has it, the default pattern is used.
     */
    private void addOrReplaceTheAppender(Logger theLogger, String appenderName, OutputStream stream) {
        // get the existing appender
        Logger root = Logger.getRootLogger();
        Appender existingAppender = theLogger.getAppender(appenderName);

        if (existingAppender == null) {
            existingAppender = root.getAppender(appenderName);
        }

        Layout layout = new PatternLayout(DEFAULT_PATTERN);
        if (existingAppender != null) {
            // use the existing layout from the existing appender
            layout = existingAppender.getLayout();
            theLogger.removeAppender(existingAppender);
            root.removeAppender(existingAppender);
        }

        WriterAppender writer = new WriterAppender(layout, stream);
        writer.setName(appenderName);
        writer.setLayout(layout);
        theLogger.addAppender(writer);
    }

    @Override
    protected boolean findsTheAppender(String appenderName) {
        Logger logger = Logger.getRootLogger();
        Appender appender = logger.getAppender(appenderName);
        return (appender != null);
    }

    @Override
    protected void removeTheAppender(String loggerName, String appenderName) {
        Logger logger = Logger.getLogger(loggerName);
        logger.removeAppender(appenderName);
    }

    /**
     * Closes every root appender before detaching them all, so the file handles are released.
     */
    @Override
    protected void closeTheRootLogFiles() {
        Logger log = Logger.getRootLogger();
        Enumeration<?> handlers = log.getAllAppenders();
        while (handlers.hasMoreElements()) {
            Appender h = (Appender) handlers.nextElement();
            h.close();
        }
        log.removeAllAppenders();
    }

    /**
     * Loops until no appender of this name remains, closing each duplicate added under the same
     * name.
     */
    @Override
    protected void closeTheLogFile(String loggerName, String appenderName) {
        Logger log = Logger.getLogger(loggerName);
        Appender appender;
        while ((appender = log.getAppender(appenderName)) != null) {
            log.removeAppender(appender);
            appender.close();
        }
    }

    @Override
    protected AnonymousLog getAnAnonymousLogger(Class<?> loggingClass) {
        return new AnonymousLog(loggingClass);
    }

    @Override
    protected void addAnAppender(Log noName, File logFile, String pattern, String levelString) {
        Logger logger = ((AnonymousLog) noName).getLogger();
        // Opens a new file, not appending, under the shared NO_NAME appender name. levelString
        // goes through Level.toLevel, which falls back to DEBUG for names it does not recognise.
        addNewRollingFileAppender(logger, NO_NAME, logFile, pattern, false);
        logger.setLevel(Level.toLevel(levelString));
    }

    /**
     * Closes the log file for the logger
     *
     * @param noName
     *            - the anonymous logger to close the log files for
     *
     */
    @Override
    protected void closeTheLogFiles(Log noName) {
        // Closes the appenders but leaves them attached. Non-anonymous logs are ignored.
        if (noName instanceof AnonymousLog) {
            Logger logger = ((AnonymousLog) noName).getLogger();
            Enumeration<?> list = logger.getAllAppenders();
            while (list.hasMoreElements()) {
                Appender appender = (Appender) list.nextElement();
                appender.close();
            }
        }
    }

    /**
     * Filter which includes messages of which a Property matches a required
     * value
     *
     * @param appenderName
     *            - the name of the appender that to filter the output from
     * @param propertyName
     *            - the property name (a parameter name) to filter the output by
     * @param requiredValue
     *            - the property value to filter the output by
     */
    @Override
    protected void addAnAcceptPropertyFilter(String appenderName, String propertyName, String requiredValue) {
        // Throws NullPointerException if no root appender has this name.
        Logger logger = Logger.getRootLogger();
        Appender appender = logger.getAppender(appenderName);
        appender.addFilter(new PropertyFilter.Accept(propertyName, requiredValue));
    }

    @Override
    protected void addAnAcceptPropertyFilter(String loggerName, String appenderName, String propertyName,
            String requiredValue) {
        Logger logger = Logger.getLogger(loggerName);
        Appender appender = logger.getAppender(appenderName);
        appender.addFilter(new PropertyFilter.Accept(propertyName, requiredValue));
    }

    /**
     * Filter which blocks messages of which a Property matches a required
     * value, added to all appenders of the root logger
     *
     * @param propertyName
     *            - the property name (a parameter name) to filter the output by
     * @param requiredValue
     *            - the property value to filter the output by
     */
    @Override
    protected void addADenyPropertyFilter(String propertyName, Object requiredValue) {
        Logger logger = Logger.getRootLogger();

        // Adds the filter only to appenders attached when this runs, not to ones added later.
        Enumeration<?> appenders = logger.getAllAppenders();
        while (appenders.hasMoreElements()) {
            Appender appender = (Appender) appenders.nextElement();
            appender.addFilter(new PropertyFilter.Deny(propertyName, requiredValue));
        }
    }

    @Override
    protected void addAPropertyFilter(String propertyName, Object requiredValue) {
        Logger logger = Logger.getRootLogger();

        Enumeration<?> appenders = logger.getAllAppenders();
        while (appenders.hasMoreElements()) {
            Appender appender = (Appender) appenders.nextElement();
            appender.addFilter(new PropertyFilter(propertyName, requiredValue));
        }
    }

    /**
     * Add a message property
     *
     * @param propertyName
     *            - the property name (a parameter name)
     * @param value
     *            - the property value
     */
    @Override
    protected void putAProperty(String propertyName, Object value) {
        // The lock on MDC.class serialises these calls with each other only. The MDC values
        // themselves are per thread.
        synchronized (MDC.class) {
            MDC.put(propertyName, value);
        }
    }

    /**
     * Remove a message property
     *
     * @param propertyName
     *            - the property name (a parameter name) to filter the output by
     */
    @Override
    protected void removeAProperty(String propertyName) {
        synchronized (MDC.class) {
            MDC.remove(propertyName);
        }
    }

    @Override
    protected void setTheAdditivity(Log noName, boolean useParentAppenders) {
        ((AnonymousLog) noName).setAdditivity(useParentAppenders);
    }

    @Override
    protected void addAnAppender(AnonymousLog log, ByteArrayOutputStream outputStream) {
        Logger logger = log.getLogger();
        Layout layout = new PatternLayout(DEFAULT_PATTERN);
        WriterAppender writer = new WriterAppender(layout, outputStream);
        // Appenders from this method all share the name "FOOBAR".
        writer.setName("FOOBAR");
        logger.addAppender(writer);
    }

    @Override
    protected void removeTheAppender(String appenderName) {
        Logger logger = Logger.getRootLogger();
        Appender appender = logger.getAppender(appenderName);
        // Closes the appender as well as detaching it, unlike the two-argument overload.
        if (appender != null) {
            logger.removeAppender(appenderName);
            appender.close();
        }
    }


    @Override
    public void addAnAppender(String appenderName, File logFile, boolean append) {
        Logger theLogger = Logger.getRootLogger();
        String pattern = DEFAULT_PATTERN;
        addNewRollingFileAppender(theLogger, appenderName, logFile, pattern, append);
    }

    @Override
    public void addAnAppender(String appenderName, File logFile, String format, boolean append) {
        Logger theLogger = Logger.getRootLogger();
        String pattern = format;
        addNewRollingFileAppender(theLogger, appenderName, logFile, pattern, append);
    }

    @Override
    protected void addAnAppender(Class<?> logClass, String appenderName, File logFile, String pattern, boolean append) {
        Logger theLogger = Logger.getLogger(logClass);
        addNewRollingFileAppender(theLogger, appenderName, logFile, pattern, append);
    }

    @Override
    protected void addAnAppender(Class<?> theLoggerClass, String theAppenderName, OutputStream theOutputStream) {
        Logger theLogger = Logger.getLogger(theLoggerClass);
        addOrReplaceTheAppender(theLogger, theAppenderName, theOutputStream);
    }


}

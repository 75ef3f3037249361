/*
 * Holds process-wide logging state in static fields and forwards appender operations to
 * LogManipulator. When the user and debug appenders are added, it records their name, file and
 * format. ExecutionLog then uses these to detach and rebuild the user appender around single
 * messages. Every method is synchronized on the class.
 */
package com.nortaro.aga.analysis.logutil;

import java.io.File;
import java.util.ArrayList;

public class ExecutionLogManipulator {

    private static ArrayList<ExecutionLog> loggers = new ArrayList<>();
    private static String userAppenderName = null;
    private static File userLogFile = null;
    private static String userLogFormat = null;
    private static String debugAppenderName = null;
    private static File debugLogFile = null;

    /**
     * Each call creates and keeps a new ExecutionLog, even for a class already seen. The instance
     * just added is the last element because the list changes only here, under the class lock.
     */
    public synchronized static ExecutionLog getLog(Class<?> c) {
        loggers.add(new ExecutionLog(c));
        return loggers.get(loggers.size() - 1);
    }

    public synchronized static void addAppender(String appenderName, File logFile, boolean append) {
        LogManipulator.addAppender(appenderName, logFile, append);
    }

    /**
     * The recorded name and file feed removeDebugAppender and reAddDebugAppender; ExecutionLog
     * itself consults only the user appender.
     */
    public synchronized static void addDebugAppender(String appenderName, File logFile, boolean append) {
        debugAppenderName = appenderName;
        debugLogFile = logFile;
        addAppender(debugAppenderName, debugLogFile, append);
    }

    public synchronized static void addAppender(String appenderName, File logFile, String format, boolean append) {
        LogManipulator.addAppender(appenderName, logFile, format, append);
    }


    /**
     * The stored name, file and format are what reAddUserAppender replays. A non-null name also
     * makes ExecutionLog start detaching the user appender for messages that do not qualify.
     */
    public synchronized static void addUserAppender(String appenderName, File logFile, String format, boolean append) {
        userAppenderName = appenderName;
        userLogFile = logFile;
        userLogFormat = format;
        addAppender(userAppenderName, userLogFile, userLogFormat, append);
    }

    public synchronized static void removeUserAppender() {
        LogManipulator.removeAppender(userAppenderName);
    }

    public synchronized static void reAddUserAppender() {
        // Replays the stored file and format with append fixed to true. If the file cannot be
        // opened, the rebuilt appender writes to the console instead.
        addAppender(userAppenderName, userLogFile, userLogFormat, true);
    }

    public synchronized static void removeDebugAppender() {
        LogManipulator.removeAppender(debugAppenderName);
    }

    public synchronized static void reAddDebugAppender() {
        addAppender(debugAppenderName, debugLogFile, true);
    }

    public synchronized static void addAcceptPropertyFilter(String appenderName, String propertyName, String requiredValue) {
        LogManipulator.addAcceptPropertyFilter(appenderName, propertyName, requiredValue);
    }

    /**
     * Sets only the name and leaves any stored file and format in place; setting null makes
     * ExecutionLog write every message directly.
     */
    public synchronized static void setUserAppenderName(String appenderName) {
        userAppenderName = appenderName;
    }

    public synchronized static void setDebugAppenderName(String appenderName) {
        debugAppenderName = appenderName;
    }

    public synchronized static String getUserAppenderName() {
        return userAppenderName;
    }

    public synchronized static String getDebugAppenderName() {
        return debugAppenderName;
    }
}

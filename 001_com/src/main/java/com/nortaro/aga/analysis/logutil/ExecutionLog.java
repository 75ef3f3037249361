/*
 * Wraps a commons-logging Log and decides on each call whether a message may reach the user
 * appender named in ExecutionLogManipulator. A message is written normally in two cases: the
 * caller marks it as a user message and it qualifies as a user event, or no user appender name is
 * set. In every other case the user appender is detached from the root logger around the write and
 * attached again afterwards, so the message reaches only the other appenders. The overloads
 * without a userLog flag pass false, so while a user appender is set their output never reaches
 * it.
 */
package com.nortaro.aga.analysis.logutil;

import com.nortaro.aga.common.model.plugins.IUserLogEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExecutionLog {
    /**
     * Set once from the constructor's class and used by every logging method.
     */
    private Log log = null;
    public ExecutionLog(Class<?> clazz) {
        setLog(clazz);
    }

    private void setLog(Class<?> clazz) {
        log = LogFactory.getLog(clazz);
    }

    /**
     * A message counts as a user event if it is an IUserLogEvent, any String, or its text contains
     * one of the three exception names, in any case. A null argument, such as a missing
     * Throwable, is not one.
     */
    private boolean isUserLogEvent(Object o) {
        if (o == null) {
            return false;
        }
        // Example: a Throwable whose toString is "x.ModuleException: bad input" lowercases to text
        // containing "moduleexception", so it qualifies. An Integer 5, whose text is "5", does
        // not. Any String qualifies, whatever its text.
        if (o instanceof IUserLogEvent || o instanceof String || o.toString().toLowerCase().contains("moduleexception") || o.toString().toLowerCase().contains("frameworkexception") || o.toString().toLowerCase().contains("planexception")) {
            return true;
        }
        return false;
    }

    public void info(Object message, boolean userLog) {
        // Example with a user appender "U" set: info("done", true) writes to U and to every other
        // appender, while info(5, true) and info("done", false) take the else branch. With no user
        // appender name there is nothing to exclude, so the message is written directly.
        if ((userLog && isUserLogEvent(message)) || null == ExecutionLogManipulator.getUserAppenderName()) {
            log.info(message);
        }
        else {
            // Removing the user appender also closes it. Re-adding builds a new rolling file
            // appender on the stored file with the stored format in append mode, so the user file
            // keeps its earlier lines. The write must sit between these two calls so that only
            // this one message misses the user appender.
            ExecutionLogManipulator.removeUserAppender();
            log.info(message);
            ExecutionLogManipulator.reAddUserAppender();
        }
    }

    public void debug(Object message, boolean userLog) {
        if ((userLog && isUserLogEvent(message)) || null == ExecutionLogManipulator.getUserAppenderName()) {
            log.debug(message);
        }
        else {
            ExecutionLogManipulator.removeUserAppender();
            log.debug(message);
            ExecutionLogManipulator.reAddUserAppender();
        }
    }

    public void warn(Object message, boolean userLog) {
        if ((userLog && isUserLogEvent(message)) || null == ExecutionLogManipulator.getUserAppenderName()) {
            log.warn(message);
        }
        else {
            ExecutionLogManipulator.removeUserAppender();
            log.warn(message);
            ExecutionLogManipulator.reAddUserAppender();
        }
    }

    public void error(Object message, boolean userLog) {
        if ((userLog && isUserLogEvent(message)) || ExecutionLogManipulator.getUserAppenderName() == null) {
            log.error(message);
        }
        else {
            ExecutionLogManipulator.removeUserAppender();
            log.error(message);
            ExecutionLogManipulator.reAddUserAppender();
        }
    }

    public void fatal(Object message, boolean userLog) {
        if ((userLog && isUserLogEvent(message)) || null == ExecutionLogManipulator.getUserAppenderName()) {
            log.fatal(message);
        }
        else {
            ExecutionLogManipulator.removeUserAppender();
            log.fatal(message);
            ExecutionLogManipulator.reAddUserAppender();
        }
    }

    public void info(Object message, Throwable e, boolean userLog) {
        // In the overloads that take a Throwable, the test uses the Throwable, not the message, so
        // a null Throwable keeps the message out of the user log.
        if ((userLog && isUserLogEvent(e)) || null == ExecutionLogManipulator.getUserAppenderName()) {
            // When userLog is false, or the Throwable does not qualify, the else branch runs even
            // if the message text itself names one of the exceptions.
            log.info(message, e);
        }
        else {
            ExecutionLogManipulator.removeUserAppender();
            log.info(message, e);
            ExecutionLogManipulator.reAddUserAppender();
        }
    }

    public void debug(Object message, Throwable e, boolean userLog) {
        if ((userLog && isUserLogEvent(e)) || null == ExecutionLogManipulator.getUserAppenderName()) {
            log.debug(message, e);
        }
        else {
            ExecutionLogManipulator.removeUserAppender();
            log.debug(message, e);
            ExecutionLogManipulator.reAddUserAppender();
        }
    }

    public void warn(Object message, Throwable e, boolean userLog) {
        if ((userLog && isUserLogEvent(e)) || null == ExecutionLogManipulator.getUserAppenderName()) {
            log.warn(message, e);
        }
        else {
            ExecutionLogManipulator.removeUserAppender();
            log.warn(message, e);
            ExecutionLogManipulator.reAddUserAppender();
        }
    }

    public void error(Object message, Throwable e, boolean userLog) {
        if ((userLog && isUserLogEvent(e)) || null == ExecutionLogManipulator.getUserAppenderName()) {
            log.error(message, e);
        }
        else {
            ExecutionLogManipulator.removeUserAppender();
            log.error(message, e);
            ExecutionLogManipulator.reAddUserAppender();
        }
    }

    public void fatal(Object message, Throwable e, boolean userLog) {
        if ((userLog && isUserLogEvent(e)) || null == ExecutionLogManipulator.getUserAppenderName()) {
            log.fatal(message, e);
        }
        else {
            ExecutionLogManipulator.removeUserAppender();
            log.fatal(message, e);
            ExecutionLogManipulator.reAddUserAppender();
        }
    }

    public void info(Object message) {
        info(message, false);
    }

    public void debug(Object message) {
        debug(message, false);
    }

    public void warn(Object message) {
        warn(message, false);
    }

    public void error(Object message) {
        error(message, false);
    }

    public void fatal(Object message) {
        fatal(message, false);
    }

    /**
     * Same as the plain forms with the Throwable passed through; because userLog is false,
     * isUserLogEvent is never consulted.
     */
    public void info(Object message, Throwable e) {
        info(message, e, false);

    }

    public void debug(Object message, Throwable e) {
        debug(message, e, false);
    }

    public void warn(Object message, Throwable e) {
        warn(message, e, false);
    }

    public void error(Object message, Throwable e) {
        error(message, e, false);
    }

    public void fatal(Object message, Throwable e) {
        fatal(message, e, false);
    }
}

package com.nortaro.aga.analysis.secondary.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Helper class to provide logging operations referenced by Module
 */
public class LoggingHelper {
    private String loggerName;
    private java.util.logging.Logger logger;
    private Handler logHandler;
    PrintStream stderr = System.err;
    private PrintStream stdout = System.out;
    private ByteArrayOutputStream outputStream;

    /**
     * Construct a helper for the named logger.
     *
     * @param loggerName name of the logger to write to.
     */
    public LoggingHelper(final String loggerName) {
        this.loggerName = loggerName;
        logger = java.util.logging.Logger.getLogger(loggerName);
    }

    /**
     * Log a message at SEVERE level without passing it to parent handlers.
     *
     * @param message Log this message.
     */
    public void log(final String message) {
        // The logger is fetched by name again here instead of using the field, and parent handlers
        // are turned off on every call.
        Logger logger = Logger.getLogger(loggerName);
        logger.setUseParentHandlers(false);
        logger.log(Level.SEVERE, message);
    }

    /**
     * Sets the logFileName to the specified string.
     *
     * @param logFileName The name of the logfile to write to.
     * @param append Set this true if you want to append to an existing log_Mapping file.
     */
    public void setLogFileName(final String logFileName, final boolean append) {
        // Only the first non-null name takes effect; later calls are ignored while logHandler is
        // set, even when it is the console fallback.
        if (logFileName != null && logHandler == null) {
            try {
                File file = new File(logFileName);
                File dir = file.getParentFile();
                if (dir != null) {
                	dir.mkdirs();
                }
                // Any FileHandler already attached is closed and removed first, so only one log
                // file is written per logger.
                for (Handler h : logger.getHandlers()) {
                    if (h instanceof FileHandler) {
                    	h.close();
                        logger.removeHandler(h);
                    }
                }
                logHandler = new FileHandler(logFileName, append);
                logger.addHandler(logHandler);
            } catch (IOException e) {
                // If the file cannot be opened, logging goes to the console and the error goes to
                // stderr.
                logHandler = new ConsoleHandler();
                logger.addHandler(logHandler);
                stderr.println("Unable to open log file, logging to console.");
            }
        }
    }

    /**
     * This method is for setting a Handler directly; currently only used
     * for testing.
     *
     * @param handler handler to set as the handler for loggers.
     */
    public void setLoggingHandlerForTesting(final Handler handler) {
        logHandler = handler;
        // This relies on the logger already being registered with LogManager, which the
        // constructor's getLogger call ensures.
        Logger logger = LogManager.getLogManager().getLogger(loggerName);
        for (Handler h : logger.getHandlers()) {
            if (!(h instanceof FileHandler) && !(h instanceof ConsoleHandler)) {
                logger.removeHandler(h);
            }
        }
        // This removes the handler that was just assigned, not the earlier one, so an earlier test
        // handler stays attached.
        logger.removeHandler(logHandler);
        logHandler = handler;
        logger.addHandler(handler);
    }

    /**
     * This method stores std err to an external source for testing
     * different module states.
     *
     * @param external the stream to set std err to.
     */
    public void setErrorStreamForTesting(final ByteArrayOutputStream external) {
        stderr = new PrintStream(external);
    }

    /**
     * Pass any error messages (when testing) to std err and also go to log_Mapping if assigned.
     *
     * @param message The message to write at Logger.SEVERE level.
     */
    public void err(final String message) {
        stderr.println(message);
        
        // then go on to log_Mapping
        log(message);
    }

    /**
     * Write to std err but do not add a line feed.
     *
     * @param string The string to write to std err.
     */
    public void printError(final String string) {
        stderr.print(string);
    }

    /**
     * Write to std err and add a line feed.
     *
     * @param string The string to write.
     */
    public void printlnError(final String string) {
        stderr.println(string);
    }

    /**
     * Write to std out without a line feed.
     *
     * @param string The string to write.
     */
    public void print(final String string) {
        stdout.print(string);
    }

    /**
     * Write to std out followed by a line feed.
     *
     * @param string The string to write.
     */
    public void println(final String string) {
        stdout.println(string);    
    }
    
    /**
     * This method stores std out to an external source for testing
     * different module states.
     *
     * @param external the stream to set std out to.
     */
    public void setOutputStreamForTesting(final ByteArrayOutputStream external) {
        outputStream = external;
        stdout = new PrintStream(external);
    }

    /**
     * This method retrieves StdOut only for testing.
     *
     * @return contents written to standard out.
     */
    public String getOutput() {
        // This throws NullPointerException unless setOutputStreamForTesting has been called first.
        return outputStream.toString();
    }

    /**
     * Standard error is not captured.
     *
     * @return always null.
     */
    public String getError() {
        return null;
    }

    /**
     * Close the log_Mapping file and cleanup associated logging resources.
     */
    public void closeLogFile() {
        if (logger != null) {
            for (Handler handler : logger.getHandlers()) {
                // Handlers are closed but left attached, and logHandler is not cleared, so later
                // setLogFileName calls stay no-ops.
                handler.close();
            }
        }
    }

    /**
     * returns the handler for this logger (if any)
     * @return the handler
     */
    public Handler[] getHandlers() {
        return logger.getHandlers();
    }
}

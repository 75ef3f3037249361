package com.nortaro.aga.common.utils;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class LoggerUtils {


    private LoggerUtils() {
        // no instances
    }

    /**
     * this is a helper method for logging the stack trace of a given exception safely
     * @param ex - pass in an exception
     * @return - either the stacktrace of the exception, or informational text reflecting the fact that a stack trace is unvailable
     */
    public static String getFullStackTrace(Throwable ex) {

        if (ex == null) {
            return "unavailable stackTrace";
        }

        String stackTrace = ExceptionUtils.getStackTrace(ex);

        if (stackTrace == null) {
            // try again
            stackTrace = ExceptionUtils.getStackTrace(ex);
        }

        if (stackTrace == null) {
            // try to protect the rest of the modulemethod from being NPE'd because of this logging debacle :/
            stackTrace = "unavailable stackTrace";
        }

        return stackTrace;
    }
   
}

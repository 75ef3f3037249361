package com.nortaro.aga.analysis.logutil;

import com.nortaro.aga.common.utils.Params;

import java.io.File;

/**
 * Handles configuring of pipeline - designed to be able to generate a logging record file
 * for a given job.
 */
public class PipelineConfigurer implements LogConfigurer {
    /** named format for individual job appender */
    public static String APPENDER_NAME_FORMAT = "jmoap.file.%s";

    /** logging property key identifying the job */
    @SuppressWarnings( { "HardCodedStringLiteral" } )
    public static String JOB_ID_KEY = "job.id";

    /**
     * This holds the appender name from the last configureLogger call; unconfigureLogger uses it,
     * so configure must run first.
     */
    private Params params;
    private String appenderName;

    /**
     * Construct based on pipeline's paramaters.
     *
     * @param params the parameters to find logging configuration inside of.
     */
    public PipelineConfigurer(final Params params) {
        this.params = params;
    }

    /**
     * Configure the logger for output, within a <code>synchronized</code> block.
     */
    @Override
    public void configureLogger() {
        // get the location of the ini file
        String iniFileName = params.getValue("parameters.ini", "analysis.ini");

        // job ID -- pipeline parameters are 'analysis.job.id'
        String jobId = params.getValue("0", "analysis.job.id");

        // file name for this job's log files -- will be coresident with the ini file
        String logFileName = "moap." + jobId + ".log";

        // the name for the appender attached individually to this job
        appenderName = String.format(APPENDER_NAME_FORMAT, jobId);

        // location of the ini file
        File jobDir = new File(iniFileName).getParentFile();

        // resulting log file should reside in same directory as the ini file itself
        File logFile = new File(jobDir, logFileName);

        // All four steps run under the LogManipulator class lock so that another job cannot change
        // the shared properties between setting the job ID and attaching its filter.
        synchronized (LogManipulator.class) {
            // associate job ID to this log file
            LogManipulator.putProperty(JOB_ID_KEY, jobId);

            // stop the rest of the appenders from being used
            LogManipulator.putProperty(PropertyFilter.DENY_APPENDER, true);

            // create an appender that is independent of the rest (does not append) -- jmoap.file.12
            LogManipulator.addAppender(appenderName, logFile, false);

            // attach the binary filter to start writing to this appender
            LogManipulator.addAcceptPropertyFilter(appenderName, JOB_ID_KEY, jobId);
        }
    }

    /**
     * Deconfigures what previously was configured -- this leaves the rest of the logging system alone.
     */
    @Override
    public void unconfigureLogger() {
        // This takes the same lock as configureLogger, so a removal cannot interleave with another
        // job's setup.
        synchronized (LogManipulator.class) {
            LogManipulator.removeProperty(JOB_ID_KEY);
            LogManipulator.removeProperty(PropertyFilter.DENY_APPENDER);

            // have to pass in the appender's name at this point
            LogManipulator.removeAppender(appenderName);
        }
    }
}

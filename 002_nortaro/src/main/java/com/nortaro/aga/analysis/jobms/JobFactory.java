/*
 * Keeps one shared factory for a cluster manager key and builds jobs for that key. The template
 * directory, installation root and properties file are held in static fields. configure sets them;
 * otherwise getInstance fills them from environment variables when any is null. createJob passes
 * them to a ServerJob for key SERVER and to a ClusterJob for any other key.
 */
package com.nortaro.aga.analysis.jobms;

import com.nortaro.aga.analysis.GlobalConstants;
import com.nortaro.aga.analysis.logutil.ExecutionLog;
import com.nortaro.aga.analysis.logutil.ExecutionLogManipulator;
import com.nortaro.aga.common.model.plugins.FrameworkException;
import com.nortaro.aga.common.utils.StringUtils;

import java.io.File;

/**
 * Returns jobs which are aware which submission technics should be applied to job submission.
 */
public class JobFactory {

    /**
     * The factory last handed out; replaced on each getInstance call that passes a non-empty key.
     */
    static JobFactory sInstance;

    protected String clusterResourceManager = null;

    static String TEMPLATE_LOCATION_ENV_VARIABLE_NAME = "BioScopeTEMPLATE";

    private static File props;
    private static File tempLoc;
    private static String sysRoot;

    /**
     * Fallback used when getInstance has never been given a key.
     */
    public static final JobFactory DEFAULT = new JobFactory("TORQUE");

    private static final ExecutionLog LOGGER = ExecutionLogManipulator.getLog(JobFactory.class);



    /**
     * @param clusterResourceManager Cluster resource manager key, e.g. TORQUE or SERVER.
     */
    public JobFactory(String clusterResourceManager) {
        this.clusterResourceManager = clusterResourceManager;
    }

    public static synchronized JobFactory getInstance(String clusterResourceManager) {

        // Setup from the environment runs when any of the three is unset, so configure must set
        // all three to avoid it.
        if (sysRoot==null || tempLoc==null || props==null) {
            configureFromEnvironment();
        }

        if (!StringUtils.isEmpty(clusterResourceManager)) {
            // only overwrite if a value is passed in
            sInstance = new JobFactory(clusterResourceManager);
        }

        if (sInstance == null) {  // still null?
            sInstance = DEFAULT;
        }

        return sInstance;
    }

    /**
     * Each job maintain its properties like - priority, job name, prerequisites, script and is aware how to submit.
     *
     * @return Job instance.
     */
    public IJob createJob() {
        IJob job = null;
        // Only the exact key SERVER selects ServerJob; any other key, null included, builds a
        // ClusterJob.
        if ("SERVER".equals(clusterResourceManager)) {
            ServerJob serverJob = new ServerJob(tempLoc, sysRoot, props, clusterResourceManager);
            job = serverJob;
        } else {
            ClusterJob clusterJob = new ClusterJob(tempLoc, sysRoot, props, clusterResourceManager);
            job = clusterJob;
        }
        return job;
    }

    public static void setFactoryForTest(JobFactory factory) {
        sInstance = factory;
    }

    /**
     * An instance method, but it changes the shared instance.
     */
    public void resetDefault() {
        sInstance = DEFAULT;
    }

    /**
     * Calling this with three non-null values before getInstance keeps the environment from being
     * read.
     */
    public static void configure(File templateLocation, String systemRoot, File propertyFile) {
        tempLoc = templateLocation;
        sysRoot = systemRoot;
        props = propertyFile;
    }


    private static void configureFromEnvironment() {
        // A root that is already set is kept; if it is still missing after the lookup, this
        // throws.
        if (sysRoot==null) {
            sysRoot = System.getenv(GlobalConstants.SYSTEM_ROOT_NAME);
        }

        if (sysRoot == null) {
            throw new FrameworkException(String.format("Environment variable %s not set. Must point to the installation directory.", GlobalConstants.SYSTEM_ROOT_NAME));
        }

        if (tempLoc==null) {
            String templateLocationEnvName = System.getenv(TEMPLATE_LOCATION_ENV_VARIABLE_NAME);
            if(!StringUtils.isEmpty(templateLocationEnvName)){
                tempLoc = new File(templateLocationEnvName);
            }
            // The template variable is used only when its directory exists.
            if (tempLoc == null || !tempLoc.exists()) {
                tempLoc = new File(sysRoot, "etc/template");
            }
        }
        if (!tempLoc.exists()) {
            throw new FrameworkException(String.format("Cannot find system directory %s.", tempLoc));
        }
        LOGGER.info("Template location - " + tempLoc);

        // When this runs, props is always reset to system.properties under the root, replacing any
        // value set earlier.
        props = new File(sysRoot, "system.properties");
    }
}

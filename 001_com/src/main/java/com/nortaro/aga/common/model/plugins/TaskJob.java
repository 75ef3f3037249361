package com.nortaro.aga.common.model.plugins;

import java.io.File;
import java.io.IOException;

public interface TaskJob {

    // Status values.
    static final String STARTED       = "started";
    static final String COMPLETED     = "completed";
    static final String FAILED        = "failed";
    static final String CANCELLED     = "cancelled";

    /**
     * Declared to throw, so implementations may do file I/O to determine the status.
     */
    public String getStatus() throws IOException;

    /**
     * * Get the job's name
     * @return the job's name
     */
    public String getJobName();

    /**
     * Get the version info for this module job's module
     * @return the module's version info
     */
    public VersionInfo getModuleVersionInfo();

    /**
     * Get this job's runtime
     * @return run time
     */
    public String getRunningTime();

    /**
     * Get this job's id
     * @return the job id
     */
    public String getJobId();

    boolean isSubPlanJob();

    void setModuleVerisonInfo(VersionInfo version);
    public File getAnalysisDir();
}

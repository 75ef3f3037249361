/*
 * Represents one batch job for a cluster manager chosen by a key, and turns its settings into a
 * job script and shell commands. A static configure step loads cluster.properties from the
 * template directory and builds a FreeMarker configuration. Those values, together with
 * systemRoot, are static and so shared by every job; each constructor call reloads them for all
 * jobs. Setters fill the per-job fields. generateBatchFile adds working-directory and dependency
 * lines and renders the template named by the key. checkStatus, getJobCount, isQueuePresent and
 * release each run a command read from the same properties. Most errors go through logError, which
 * logs and then throws.
 */
package com.nortaro.aga.analysis.jobms;

import com.nortaro.aga.analysis.GlobalConstants;
import com.nortaro.aga.analysis.io.Store;
import com.nortaro.aga.analysis.logutil.ExecutionLog;
import com.nortaro.aga.analysis.logutil.ExecutionLogManipulator;
import com.nortaro.aga.common.model.lang.SolidException;
import com.nortaro.aga.common.model.plugins.FrameworkException;
import com.nortaro.aga.common.system.QueueUtils;
import com.nortaro.aga.common.utils.FileDirUtils;
import com.nortaro.aga.common.utils.FileLayout;
import com.nortaro.aga.common.utils.IOUtil;
import com.nortaro.aga.common.utils.Params;
import com.nortaro.aga.common.utils.StringUtils;
import com.nortaro.aga.common.utils.SysCommandExecutor;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstraction of an executable job
 */
public class JobBase extends JobAdapter {

    private static final ExecutionLog LOGGER = ExecutionLogManipulator.getLog(ClusterJob.class);

    /**
     * Number of attempts release makes before it gives up.
     */
    private static int MAX_RETRY = 3;

    /**
     * Default wallTime in seconds; fillTemplate reads wallTime as seconds.
     */
    private static int MIN_WALLTIME = 60;

    /**
     * Static, so the most recent constructor call sets it for every job, and fillTemplate passes
     * it on as systemRoot.
     */
    protected static String systemRoot = null;


    private static String TEMPLATE_NAME_KEY = ".template.name"; //Key to cluster.manager.key (from system.properties).

    private static String CHECK_JOB_STATUS_KEY_SUFFIX = ".command.checkJobStatus"; //Key to get Job status check command.

    /**
     * Each suffix is appended to cluserManagerKey to find a property; for example, key K gives
     * K.command.jobCount.
     */
    private static String JOB_COUNT_KEY_SUFFIX = ".command.jobCount";

    private static String JOB_RELEASE_KEY_SUFFIX = ".command.jobRelease";

    private static String JOB_REMOVE_KEY_SUFFIX = ".command.jobRemove";

    private static String QUEUE_CHECK_KEY_SUFFIX = ".command.queueCheck"; //Key to find out if a selected queue is supported by id.

    private static String DEPENDS_ID_SEPARATOR_KEY_SUFFIX = ".dependsIdSeparator"; //Several jobs holds the list of depended job ids in special format -  like COMMA or COLON separated list.

    private static String JOB_NAME_MAX_LENGTH = ".jobname.max.length";


    /**
     * Built by configure and assigned only after cluster.properties loads and the key's template
     * name is found.
     */
    protected static Configuration CFG = null;

    /**
     * Replaced on every configure call before the key check, so a failed check leaves the new
     * properties paired with the previous CFG.
     */
    protected static Params clusterProps = null;

    /**
     * Set only by the four-argument configure, and only while it is still null.
     */
    protected static File templateLocation = null;

    protected String cluserManagerKey;
    protected String jobName;
    protected String outputLog;
    protected String errorLog;
    protected String command = "echo \"No Command String Provided\"";
    protected String preRunCommand = "";
    protected String postRunCommand = "";
    protected String queue;
    protected String account;
    protected String userName;
    protected boolean reRunnable = true;
    protected boolean withX = false;
    protected String depends;
    /**
     * Seconds; fillTemplate also renders it as HH:MM:SS.
     */
    protected int wallTime = MIN_WALLTIME;
    protected Integer priority = null;
    protected int numberOfNodes = 1;
    protected int numberOfProcessorsPerNode = 1;
    protected String memoryStr;
    protected boolean trace;
    protected String scratchdir;
    protected String workingDirectory;
    /**
     * Jobs start held; release clears this once the release command succeeds.
     */
    private boolean hold = true;
    private List<IJob> preRequisites = new ArrayList<IJob>();
    /**
     * Set by addPreRequisite; generateDepends, generateBatchFile and release only look at
     * prerequisites while this is true.
     */
    private boolean hasDepends = false;
    protected String jobId;
    /**
     * Once true, addPreRequisite refuses to add jobs; it is set from outside through setSubmitted.
     */
    private boolean submitted;
    protected String submittedScript;
    /**
     * Replaced by each checkStatus call.
     */
    private IJob.JobStatus status = new IJob.JobStatus(false, "New Job");
    protected Process lastProcess;
    private String scriptName;

    /**
     * Reloads the shared cluster properties and template configuration for this key through the
     * three-argument configure, then sets the shared systemRoot, so the last job built decides
     * both for all jobs.
     */
    JobBase(File templateLocation, String env, File props, String key) {
        cluserManagerKey = key;
        configure(key, props, templateLocation);
        JobBase.systemRoot = env;
    }

    /**
     * Load the base configuration.
     *
     * @param key             Cluster manager key used to look up the template name.
     * @param props           Properties file the key was read from.
     * @return Template directory in use.
     */
    public static File configure(String key, File props) throws IOException {
        File templateLoc = null;
        try {
            String templateLocationEnvName = System.getenv(JobFactory.TEMPLATE_LOCATION_ENV_VARIABLE_NAME);
            if(!StringUtils.isEmpty(templateLocationEnvName)){
                templateLoc = new File(templateLocationEnvName);
            }
            // The directory from the environment variable is used only if it exists; otherwise the
            // default under the layout root is used.
            if (templateLoc == null || !templateLoc.exists()) {
                templateLoc = new File(FileDirUtils.concatPath(FileLayout.instance().getCoronaRoot(), "etc", "template"));
            }
            LOGGER.info("Template location - " + templateLoc);
        } catch (SolidException e) {
            throw new RuntimeException(e);
        }
        // Reached when the default directory is missing as well.
        if (!templateLoc.exists()) {
            throw new FileNotFoundException(String.format("Cannot find Ion Reporter system directory %s.", templateLoc.getPath()));
        }
        configure(key, props, templateLoc);
        return templateLoc;
    }

    /**
     * Loads cluster.properties from templateLoc and requires an entry for key + ".template.name",
     * otherwise it throws IllegalArgumentException; an IOException becomes FrameworkException, and
     * CFG changes only when both steps succeed.
     */
    static void configure(String key, File props, File templateLoc) {
        Configuration cfg = new Configuration();
        try {
            File clusterPropsFile = new File(templateLoc, "cluster.properties");
            Reader reader = Store.createReader(clusterPropsFile);
            clusterProps = Params.load(reader);
            String templateName = clusterProps.get(key + TEMPLATE_NAME_KEY);
            if (templateName == null) {
                throw new IllegalArgumentException(String.format(("The cluster.manager.key value %s from %s is not supported in %s."), key, props, clusterPropsFile.getPath()));
            }
            cfg.setDirectoryForTemplateLoading(templateLoc);
        } catch (IOException e) {
            throw new FrameworkException(e);
        }
        CFG = cfg;
    }

    /**
     * Works like the three-argument form, but fills systemRoot and templateLocation only while
     * they are null, so the first caller's values stick and templateDir is ignored after that; the
     * reader is closed in finally.
     */
    static void configure(String key, File props, File templateDir, String bioscope) {
        if (systemRoot == null) {
            systemRoot = bioscope;
        }

        if (templateLocation == null) {
            templateLocation = templateDir;
        }

        Configuration cfg = new Configuration();
        Reader reader = null;
        try {
            File clusterPropsFile = new File(templateLocation, "cluster.properties");
            reader = Store.createReader(clusterPropsFile);
            clusterProps = Params.load(reader);
            String templateName = clusterProps.get(key + TEMPLATE_NAME_KEY);
            if (templateName == null) {
                throw new IllegalArgumentException(String.format(("The cluster.manager.key value %s from %s is not supported in %s."), key, props, clusterPropsFile.getPath()));
            }
            cfg.setDirectoryForTemplateLoading(templateLocation);
        } catch (IOException e) {
            throw new FrameworkException(e);
        } finally {
            IOUtil.closeQuietly(reader);
        }
        CFG = cfg;
    }

    /**
     * Guard for changes to a job; of the methods shown, only addPreRequisite calls it, so the
     * other setters still work after submission.
     */
    private void changingIJob() {
        if (submitted) {
            throw new RuntimeException("Must not modify Job after submission");
        }
    }

    @Override
    public void addPreRequisite(final IJob job) {
        changingIJob();
        // Jobs are appended as given, duplicates included, and any addition turns on dependency
        // handling.
        preRequisites.add(job);
        hasDepends = true;
    }

    @Override
    public IJob.JobStatus checkStatus() {
        // The command is the configured status command, a space and the job id, followed by a
        // newline; for id 123 this is "<cmd> 123\n".
        String cmd = clusterProps.get(cluserManagerKey + CHECK_JOB_STATUS_KEY_SUFFIX) + " " + jobId + "\n";
        boolean running = true;
        SysCommandExecutor sce = new SysCommandExecutor();
        int exitCode = 0;
        try {
            exitCode = sce.runCommand(cmd);
        } catch (Exception e) {
            logError("Execution Failed, command = " + cmd, e);
        }
        if (exitCode > 0) {
            logError("Execution Failed, command = " + cmd + " Error " + sce.getCommandError());
        }
        String output = sce.getCommandOutput();
        // A match anywhere, from the first character on, means the job is no longer running.
        // Exceptions and nonzero exit codes throw through logError before this point.
        if (output.indexOf("Unknown") >= 0 || output.indexOf("do not exist") >= 0) {
            running = false;
        }

        // Any output without either phrase counts as still running; the result is kept in status
        // as well as returned.
        status = new IJob.JobStatus(running, output);
        return status;
    }

    @Override
    public String generateBatchFile() {
        // A null preRunCommand becomes empty so the concatenations below do not insert "null".
        if (org.apache.commons.lang3.StringUtils.isEmpty(preRunCommand)) {
            preRunCommand = "";
        }
        // With workingDirectory /w and preRunCommand x this gives "\ncd /w\nx". The result is
        // written back into preRunCommand, so every call adds the prefix again.
        preRunCommand = org.apache.commons.lang3.StringUtils.isEmpty(workingDirectory) ? preRunCommand : "\n" + "cd " + workingDirectory + "\n" + preRunCommand;
        // depends is recomputed here, and one echo line per prerequisite is appended after the cd
        // line and the user commands.
        if (hasDepends) {
            depends = generateDepends();
            for (IJob preJob : this.getPreRequisites()) {
                preRunCommand += "\n" + "echo '[INFO]: Dependency: " + (preJob).getJobId() + " complete'" + "\n";
            }
        }
        // logError throws, so a job without a name never reaches the template.
        if (org.apache.commons.lang3.StringUtils.isEmpty(jobName)) {
            logError("No job name specified");
        }

        try {
            // Template and IO errors are wrapped in FrameworkException.
            return fillTemplate();
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
    }

    @Override
    public String generateDepends() {
        List<String> jobIds = new ArrayList<>();
        // Without a call to addPreRequisite this returns empty, even when setPreRequisites
        // supplied a list.
        if (!hasDepends) {
            return "";
        }
        for (IJob job : preRequisites) {
            // Prerequisites that have no id yet are skipped.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(job.getJobId())) {
                jobIds.add(job.getJobId());
            }
        }
        // Ids 12 and 15 with separator ":" give "12:15"; if the separator property is unset, the
        // ids are joined with nothing, giving "1215".
        String dependsOn = org.apache.commons.lang3.StringUtils.join(jobIds.iterator(), clusterProps.get(cluserManagerKey + DEPENDS_ID_SEPARATOR_KEY_SUFFIX));
        // A list longer than 2012 characters throws through logError.
        if (dependsOn.length() > 2012) {
            logError("Prerequisite list too long!");
        }
        return dependsOn;
    }

    @Override
    public int getJobCount() {
        String check = clusterProps.get(cluserManagerKey + JOB_COUNT_KEY_SUFFIX);
        SysCommandExecutor sce = new SysCommandExecutor();
        int exitCode = 0;
        try {
            exitCode = sce.runCommand(check);
        } catch (Exception e) {
            logError("Execution Failed, command = " + sce.getCommandLine(), e);
            return 0;

        }
        if (exitCode > 0) {
            logError("Execution Failed, command = " + sce.getCommandLine() + " Error " + sce.getCommandError());
            return 0;

        }

        String output = sce.getCommandOutput();

        // Each of the characters '[', '\r', '\n' and ']' splits the output, with a run of them
        // counting as one, and two is subtracted; output of five lines gives 3, and a single line
        // gives -1.
        return org.apache.commons.lang3.StringUtils.isEmpty(output) ? 0 : (org.apache.commons.lang3.StringUtils.split(output, "[\r\n]").length - 2);
    }

    @Override
    public String getJobId() {
        return jobId;
    }

    @Override
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public java.util.List<IJob> getPreRequisites() {
        return preRequisites;
    }

    @Override
    public String getWorkingDirectory() {
        return workingDirectory;
    }

    @Override
    public boolean isHasDepends() {
        return hasDepends;
    }

    @Override
    public boolean isHold() {
        return hold;
    }

    @Override
    public boolean isQueuePresent(String theQueue) {
        try {
            // When no queue check command is configured, every queue counts as present.
            String check = clusterProps.get(cluserManagerKey + QUEUE_CHECK_KEY_SUFFIX);
            if (org.apache.commons.lang3.StringUtils.isEmpty(check)) {
                return true;
            }
            // An empty queue name is checked as "secondary".
            final String fallback = org.apache.commons.lang3.StringUtils.isEmpty(theQueue) ? "secondary" : theQueue;
            SysCommandExecutor sce = new SysCommandExecutor();
            int exitCode = 0;
            try {
                exitCode = sce.runCommand(check + " " + fallback);
            } catch (Exception e) {
                // logError throws here, but the outer catch turns that into a false result.
                logError("Execution Failed, command = " + sce.getCommandLine(), e);
                return false;

            }
            if (exitCode > 0) {
                logError("Execution Failed, command = " + sce.getCommandLine() + " Error " + sce.getCommandError());
                return false;

            }

            String output = sce.getCommandOutput().trim();

            // True only for a one-character answer other than "0": "1" gives true, while "0" or
            // "12" give false.
            return output.length() == 1 && !output.equals("0") ? true : false;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isSubmitted() {
        return submitted;
    }

    @Override
    public boolean release() {

        boolean release = false;

        // Held prerequisites are released first, each through its own release, which in turn
        // handles that job's prerequisites.
        if (hasDepends) {
            releasePreRequisites();
        }

        // logError throws, so a missing id or a job that is not held stops here before any release
        // command runs.
        if (jobId == null) {
            logError("Job not started? No jobid \n");
        }

        if (!this.hold) {
            String theStatus = checkStatus().getMessage();
            logError("Job not held? jobid = " + jobId + " status = " + theStatus);
        }

        // The release command is the configured command, a space and the job id.
        String cmd = clusterProps.get(cluserManagerKey + JOB_RELEASE_KEY_SUFFIX) + " " + jobId;
        SysCommandExecutor sce = new SysCommandExecutor();
        int retry = 0;
        int exitCode = -1;
        // At most MAX_RETRY (3) attempts; before attempt n+1 the loop sleeps 5*n milliseconds,
        // that is 5 ms and then 10 ms.
        while (release == false && exitCode != 0 && retry < MAX_RETRY) {
            try {
                try {
                    if (retry > 0) {
                        Thread.sleep(5 * retry);
                    }
                } catch (InterruptedException ie) {
                    logError("Thread.sleep fail ", ie);
                }
                exitCode = sce.runCommand(cmd);
            } catch (Exception ex) {
                retry++;
                LOGGER.error("Try " + retry + " failed, jobId = " + jobId, ex);
                continue;
            }
            // An exit code of zero or below counts as success and clears hold.
            if (exitCode <= 0) {
                release = true;
                hold = false;
                break;
            }
            retry++;
            LOGGER.error("Try " + retry + " failed, jobId = " + jobId + " Error =" + sce.getCommandError());

        }

        // A failed release throws, so a normal return always returns true.
        if (!release) {
            logError("JobId " + jobId + " release failed");
        }
        return release;
    }

    @Override
    public void releasePreRequisites() {
        // Only prerequisites that are both submitted and still held are released.
        for (IJob job : preRequisites) {
            if (job.isSubmitted() && job.isHold()) {
                job.release();
            }
        }
    }

    @Override
    public void saveScript(String outputFileName) {
        // An empty name throws before any file is created.
        if (org.apache.commons.lang3.StringUtils.isEmpty(outputFileName)) {
            logError("Must supply filename");
        }
        File outputFile = new File(outputFileName);

        try {
            // The script comes from generateBatchFile, so saving has the same side effects on
            // preRunCommand and depends.
            BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));
            out.write(generateBatchFile());
            out.close();
        } catch (Exception e) {
            logError("Error in saving script in file - " + outputFileName, e);
        }
        // Reached only after a successful write, since a failure throws through logError; these
        // calls set the owner's permissions.
        outputFile.setExecutable(true);
        outputFile.setReadable(true);
        outputFile.setWritable(true);
    }

    @Override
    public void setHold(boolean hold) {
        this.hold = hold;
    }

    @Override
    public void setJobName(String... values) {
        // The first value must be non-empty and must not start with a digit; the name itself is
        // built from all the values by QueueUtils.
        if (values.length != 0 && !org.apache.commons.lang3.StringUtils.isEmpty(values[0])) {
            if (org.apache.commons.lang3.StringUtils.isNumeric(values[0].charAt(0) + "")) {
                throw new RuntimeException("Job name cannot start with digit.");
            }
            this.jobName = QueueUtils.getJobName(values);
            //Trim off job name if maximum allowed by cluster manager is set.
            String maxLength = clusterProps.get(cluserManagerKey + JOB_NAME_MAX_LENGTH);
            // With a maximum of 15, a 20-character name keeps its first 15 characters; a
            // non-numeric maximum throws through logError.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(maxLength)) {
                try {
                    int maxLenghtI = Integer.parseInt(maxLength);
                    if (jobName.length() >= maxLenghtI) {
                        this.jobName = jobName.substring(0, maxLenghtI);
                    }
                } catch (Exception ex) {
                    logError("Failed to trancate job name.", ex);
                }
            }
        } else {
            throw new RuntimeException("Job name cannot be null.");
        }
    }

    @Override
    public void setPreRequisites(List<IJob> preRequisites) {
        // Stores the given list without touching hasDepends, so it is used for dependencies only
        // after addPreRequisite has been called.
        this.preRequisites = preRequisites;
    }

    @Override
    public void setSubmitted(final boolean submitted) {
        this.submitted = submitted;
    }

    @Override
    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    /**
     * Both forms of logError log and then throw RuntimeException; callers rely on this to stop
     * execution, not only to record the error.
     */
    protected void logError(String message) {
        LOGGER.error(message);
        throw new RuntimeException(message);
    }

    protected void logError(String message, Throwable e) {
        LOGGER.error(message, e);
        throw new RuntimeException(message, e);
    }

    public Process getLastProcess() {
        // Hands out the last process once; later calls return null until lastProcess is set again.
        Process returnedProcess = lastProcess;
        lastProcess = null;
        return returnedProcess;
    }

    @Override
    public String getJobName() {
        return jobName;
    }

    @Override
    public String getOutputLog() {
        return outputLog;
    }

    @Override
    public void setOutputLog(String outputLog) {
        this.outputLog = outputLog;
    }

    @Override
    public String getErrorLog() {
        return errorLog;
    }

    @Override
    public void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }

    @Override
    public String getCommand() {
        return command;
    }

    @Override
    public void setCommand(String command) {
        this.command = command;
    }

    @Override
    public String getPreRunCommand() {
        return preRunCommand;
    }

    @Override
    public void setPreRunCommand(String preRunCommand) {
        this.preRunCommand = preRunCommand;
    }

    @Override
    public String getPostRunCommand() {
        return postRunCommand;
    }

    @Override
    public void setPostRunCommand(String postRunCommand) {
        this.postRunCommand = postRunCommand;
    }

    @Override
    public String getQueue() {
        return queue;
    }

    @Override
    public void setQueue(String queue) {
        this.queue = queue;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isReRunnable() {
        return reRunnable;
    }

    public void setReRunnable(boolean reRunnable) {
        this.reRunnable = reRunnable;
    }

    @Override
    public boolean isWithX() {
        return withX;
    }

    @Override
    public void setWithX(boolean withX) {
        this.withX = withX;
    }

    public String getDepends() {
        return depends;
    }

    public void setDepends(String depends) {
        this.depends = depends;
    }

    public int getWallTime() {
        return wallTime;
    }

    @Override
    public void setWallTime(int wallTime) {
        this.wallTime = wallTime;
    }

    @Override
    public Integer getPriority() {
        return priority;
    }

    @Override
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public int getNumberOfNodes() {
        return numberOfNodes;
    }

    public void setNumberOfNodes(int numberOfNodes) {
        this.numberOfNodes = numberOfNodes;
    }

    @Override
    public int getNumberOfProcessorsPerNode() {
        return numberOfProcessorsPerNode;
    }

    @Override
    public void setNumberOfProcessorsPerNode(int numberOfProcessorsPerNode) {
        this.numberOfProcessorsPerNode = numberOfProcessorsPerNode;
    }

    @Override
    public String getMemoryStr() {
        return memoryStr;
    }

    @Override
    public void setMemoryStr(String memoryStr) {
        this.memoryStr = memoryStr;
    }

    @Override
    public boolean isTrace() {
        return trace;
    }

    @Override
    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    public String getScratchdir() {
        return scratchdir;
    }

    public void setScratchdir(String scratchdir) {
        this.scratchdir = scratchdir;
    }

    public String getSubmittedScript() {
        return submittedScript;
    }

    //Create batch job script from the template using specified cluster manager
    protected String fillTemplate() throws TemplateException, IOException {
        // Uses the file named by key + ".template.name" in cluster.properties, loaded from the
        // directory given to configure.
        Template template = CFG.getTemplate(clusterProps.get(cluserManagerKey + TEMPLATE_NAME_KEY));
        Map<String, Object> variables = new HashMap<>();
        variables.put("jobName", jobName);
        variables.put("reRunnable", reRunnable);
        variables.put("outputLog", outputLog);
        variables.put("errorLog", errorLog);
        variables.put("queue", queue);
        variables.put("account", account);
        variables.put("userName", userName);
        variables.put("wallTime", wallTime);
        DecimalFormat minuteSecondFormattter = new DecimalFormat("00");
        // Formats wallTime as HH:MM:SS: 3725 gives 01:02:05 (3725/3600=1, 62-60=2, 3725%60=5);
        // hours above 99 print more than two digits.
        variables.put("wallTimeStr", minuteSecondFormattter.format(wallTime / 3600) + ":" + minuteSecondFormattter.format((wallTime / 60 - (wallTime / 3600 * 60))) + ":" + minuteSecondFormattter.format(wallTime % 60));
        variables.put("numberOfNodes", numberOfNodes);
        variables.put("numberOfProcessorsPerNode", numberOfProcessorsPerNode);
        variables.put("memoryStr", memoryStr);
        variables.put("depends", depends);
        variables.put("priority", priority);
        variables.put("withX", withX);
        variables.put("systemRoot", systemRoot);
        variables.put("systemRootName", GlobalConstants.SYSTEM_ROOT_NAME);
        variables.put("userSetupScript", GlobalConstants.USER_SETUP_SCRIPT);
        variables.put("trace", trace);
        variables.put("scratchdir", scratchdir);
        // When called from generateBatchFile, preRunCommand already contains the cd and dependency
        // lines added there.
        variables.put("preRunCommand", preRunCommand);
        variables.put("command", command);
        variables.put("postRunCommand", postRunCommand);
        StringWriter sw = new StringWriter();

        template.process(variables, sw);
        sw.flush();
        return sw.toString();
    }

    public String getRemoveCommand() {
        // Returns the configured removal command, or null if none is set; the command is not run
        // here.
        return getProperty(JOB_REMOVE_KEY_SUFFIX);
    }

    /**
     * Looks up a cluster property for the current cluster manager.
     *
     * @param subKey Suffix appended to the current cluster manager key.
     * @return Property value, or null if not set.
     */
    @Override
    public String getProperty(String subKey) {
        return clusterProps.get(cluserManagerKey + subKey);
    }

    @Override
    public void setScriptName(String name) {
        scriptName = name;
    }

    @Override
    public String getScriptName() {
        return scriptName;
    }

}

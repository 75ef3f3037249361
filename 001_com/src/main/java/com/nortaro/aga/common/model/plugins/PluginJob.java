package com.nortaro.aga.common.model.plugins;

import com.nortaro.aga.analysis.io.Store;
import com.nortaro.aga.analysis.logutil.ExecutionLog;
import com.nortaro.aga.analysis.logutil.ExecutionLogManipulator;
import com.nortaro.aga.common.utils.DateUtils;
import com.nortaro.aga.common.utils.Dates;
import com.nortaro.aga.common.utils.FileUtil;
import com.nortaro.aga.common.utils.Params;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
* <p>
* Represents a unit of work to run
*/
public class PluginJob implements TaskJob {
    /**
     * The log is obtained once per class and shared by every job.
     */
    private static ExecutionLog LOGGER = ExecutionLogManipulator.getLog( PluginJob.class );

    /**
     * The status string constants below are also the values that getStatus and setStatus use.
     */
    static final public String STATUS_FILE = ".status";
    static final public String SUBMITTED = "submitted";
    static final public String COMPLETED = "completed";
    static final public String FAILED = "failed";
    public static final String JOB_ID_KEY = "job.id";
    public static final String PID_KEY = "pid";
    static final public String STARTED = "started";
    static final public String CANCELLED = "cancelled";
    static final public String NOT_STARTED = "not started";
    static final public String SUBPLANJOB = "SubplanJob";

    static final public String WALL_TIME_KEY = "wall.time";
    static final public String QUEUE_NAME_KEY = "queue.name";
    static final public String MEMORY_REQUEST_KEY = "memory.request";// memory value has a number format
    static final public String PROCESSORS_PER_NODE_KEY = "processors.per.node"; //processor per node, for example: 1，2，3， value has a number format
    static final public String JAVA_HEAP_KEY = "java.heap.space";
    static final public String ENABLE_JAVA_TOOLS = "enable.java.tools";
    static final public String DISTRIBUTE_FROM_COMPUTE_NODE = "distribute.from.compute.node";
    static final public String TASK_NAME_HIERARCHY_SEPARATOR = "-";
    /** A list of keys that AGA-Launcher expects from the command line. */
    static final public String[] LAUNCH_KEYS = new String[] { WALL_TIME_KEY, QUEUE_NAME_KEY, MEMORY_REQUEST_KEY,
        PROCESSORS_PER_NODE_KEY, JAVA_HEAP_KEY, ENABLE_JAVA_TOOLS };      // key1 is wall time, key2 is queue name, key3 is memory, key4 is processor nodes, key5 is JVM size, key6 is Java toolkit.

    static final public String JOB_NAME_PREFIX_KEY = "job.name.prefix";

    // There are 60000 milliseconds in a minute
    private static final long MILLISECONDS_PER_MINUTE = 60000;

    // This is a header format string
    static final String FMT = "----%s------------------------------------------------------%n";
    static final String START = "START";
    static final String END = "-END-";

    private String pluginId;     // id of the plugin at the root of the workflow
    private File iniFile;      // the input taskinfo.ini file
    private String selector;     // the AGA-Launcher queue selector
    private String status;       // the PluginJob processing status
    private List<String> options = new LinkedList<String>();
    private String userName = "";
    private String name = "";       //task plugin id which will display on UI RunVia an icon
    private String runId;    // id of experiment to analyze
    private String jobId = "";
    private String taskId = "";                 // the id of the task at the root of the workflow, also behaves as evidence to a task object
    private String taskTmpDir = "";             // Task temporary directory.
    private boolean deleteTmpDir = true;        // If true, the task temp should be deleted at the end.
    private String stageName; //this corresponds to the Plugin's stagename
    private boolean distributes;
    private String scheduleId;
    private String analysisId;

    private int binIndex;
    private int binSize;
    /**
     * Shared across every instance and incremented without synchronization, so ids are unique only
     * while jobs are created on a single thread.
     */
    private static int nextJobId = 1;
    private String queueNameKey;
    private Integer processorsPerNode;
    private String wallTimeKey;
    private String memoryRequestKey;
    private String logDir;
    private Process process;    // the Process associated with the job, maybe null
    private Map<String,String> properties = new HashMap<String, String>(3);
    private String configFile;
    private String pluginRoot;
    private String appClass;
    private String logFileName;
    private String failedDependency = null;
    private VersionInfo moduleVersion = null;
    private boolean subPlanJob = false;
    /**
     * Zero means setStartTime was never called; getRunningTime relies on this sentinel.
     */
    private long startTime = 0;

    // Data to track distributed compute node status
    private long lastHeartbeatTime;
    /**
     * Zero until the first heartbeat arrives; recordHeartbeatTime treats that first heartbeat as
     * the switch to STARTED.
     */
    private long heartbeatPeriod;

    private String systemId; // system id assigned by AGA-Launcher
    /** The max missed heart beats before terminate the job. */
    public static final String MISSED_BEAT_KEY = "max.missed.job.heart.beats.before.quit";
    /** The period to check for termination. */
    public static final String WATCH_PERIOD_KEY = "job.check.period.in.seconds";
    /** Key for the server process pool size. */
    public static final String PROCESS_POOL_SIZE_KEY = "server.process.pool.size";
    public static final String SCRIPT_NAME = "java_app.sh";

    public PluginJob( String pluginId, File ini, String queueSelector )
    {
        // Takes a default numeric id first; the ini file's base name then overrides it, e.g.
        // "12.ini" gives job id "12".
        this();
        this.pluginId = pluginId;
        this.iniFile = ini;
        this.jobId = FileUtil.getBaseName(ini.getPath());
        BufferedReader reader = null;
        try {
            // Any failure while reading the ini is swallowed here, leaving taskId, userName and
            // taskTmpDir at whatever defaults they already held.
            finishInit( );
        }
        catch (Exception e) {
            // Bogus job: will fail later
        }
        finally {
            IOUtils.closeQuietly(reader);
        }

        this.selector = queueSelector;
    }

    public PluginJob( ) {
        status = NOT_STARTED;
        jobId = String.valueOf(nextJobId++);
    }

    public static String getTaskName(String inStr)
    {
        // Returns the last "-"-separated segment, e.g. "a-b-c" gives "c"; input without a
        // separator comes back unchanged.
        return inStr.split(TASK_NAME_HIERARCHY_SEPARATOR)[inStr.split(TASK_NAME_HIERARCHY_SEPARATOR).length-1];
    }

    public void setSubPlanJob (boolean isSubPlanJob)
    {
        subPlanJob = isSubPlanJob;
    }

    @Override
    public boolean isSubPlanJob()
    {
        return subPlanJob;
    }

    /** Complete initialization. */
    public void finishInit( )
    {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(Store.createReader(iniFile));
            Params params = new Params();
            params.loadIniFile(iniFile, reader);
            // A missing key is not an error here; any exception raised is caught below so that
            // construction can still finish.
            taskId = params.getValue("", new String[]{"task.id"});
            userName = params.getValue("", new String[]{"task.user.name"});
            taskTmpDir = params.getValue("", new String[]{"task.temp.dir"});
        }
        catch (Exception e) {
            // Bogus job: will fail later
        }
        finally {
            IOUtils.closeQuietly(reader);
        }
    }

    public void setUserName(String userName) { this.userName = userName != null ? userName : ""; }

    public String getUserName() { return userName; }

    /** Deletes the task temp dir if deletion is enabled. */
    public void cleanUpTaskTmpDir( ) {
        if( this.deleteTmpDir ) {
            // With the default empty taskTmpDir, this path resolves against the process working
            // directory.
            File tmp = new File( taskTmpDir );
            if( tmp.exists() ) {
                FileUtils.deleteQuietly(tmp);
            }
        }
    }

    /** Controls whether cleanUpTaskTmpDir deletes the task temp dir; enabled by default. */
    public void deleteTaskTmpDir( boolean source ) {
        this.deleteTmpDir = source;
    }

    /** Only store the Task dir, not including individual plugin dirs. */
    public void setTaskTmpDir( String source ) {
        this.taskTmpDir = source;
    }

    public String getTaskTmpDir( ) { return this.taskTmpDir; }

    public String getTaskId() { return this.taskId; }

    public void setFailedDependency( String failedDependency ) {
        this.failedDependency = failedDependency;
    }

    public String getFailedDependency( ) {
        return failedDependency;
    }

    @Override
    public void setModuleVerisonInfo( VersionInfo version ) {
        this.moduleVersion = version;
    }

    @Override
    public VersionInfo getModuleVersionInfo( ) {
        return moduleVersion;
    }

    public void setStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public String getRunningTime() {
        // A job that never started reports zero instead of an elapsed time measured from the
        // epoch.
        if( this.startTime == 0 ) return "0 seconds";
        long diff = System.currentTimeMillis() - startTime;
        diff/=1000;
        // Sub-second runs are rounded up to 1, so a started job never reports 0 seconds, e.g. 400
        // ms gives "1 seconds".
        return (diff == 0 ? String.valueOf(1) : String.valueOf(diff)) + " seconds";
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    public void setPluginRoot(String pluginRoot) {
        this.pluginRoot = pluginRoot;
    }

    public String getQueueNameKey( ) { return this.queueNameKey; }

    public void setQueueNameKey(String queueNameKey) {
        this.queueNameKey = queueNameKey;
    }

    /**
     * Get the job's status
     * @return the status
     */
    @Override
    public String getStatus()
    {
        return status;
    }

    /**
     * Get the id of this job's plugin
     * @return the plugin id
     */
    public String getPluginId()
    {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }


    /**
     * Get the input taskinfo.ini file
     * @return the ini file
     */
    public File getIniFile()
    {
        return iniFile;
    }

    public void setParameterFile( File pf ) {
        this.iniFile = pf;
    }

    /**
     * Get the AGA-Launcher queue selector used to forward this job
     * @return the selector
     */
    public String getSelector()
    {
        return selector;
    }

    public void setSelector( String queue ) {
        this.selector = queue;
    }

    /**
     * Set the job's status
     * @param status - the status
     */
    public void setStatus( String status )
    {
        this.status = status;
    }

    /**
     * Add a pv option to the job
     * @param string - option setting
     */
    public void addOption(String string)
    {
        options.add( string );
    }

    /**
     * Get the number of pv options parsed
     * @return the size of the options vector
     */
    public int numOptions()
    {
        return options.size();
    }

    /**
     * Get the ith pv option that was parsed
     * @param j - the index of the option
     * @return - the option string
     */
    public String getOption( int j )
    {
        return options.get( j );
    }


    /**
     * Get the ini file's directory, which should also be the
     * working directory of the job
     * @return the working directory
     */
    public String getWorkingDir()
    {
        return iniFile.getAbsoluteFile().getParent();
    }


    /**
     * * Get the job's name
     * @return the job's name
     */
    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        // Only a trailing ".run" is stripped, e.g. "align.run" becomes "align"; throws if name is
        // null.
        if (name.endsWith(".run"))  //if it ends with .run, remove it, and use the rest as name.
            this.name = FileUtil.getBaseName(name);
        else this.name = name;
    }

    /**
     * * Get the job's experiment id
     * @return the run id
     */
    public String getRunId()
    {
        return runId;
    }

    public void setRunId( String runId)
    {
        this.runId = runId;
    }


    /**
     * Get this job's id
     * @return the job id
     */
    @Override
    public String getJobId()
    {
        return jobId;
    }

    public void setJobId( String jobId )
    {
        this.jobId = jobId;
    }

    public String getStageName() {
      return stageName;
    }

    public void setStageName( String name ) {
      this.stageName = name;
    }

    /** True if the plugin has a remote component
     */
    public boolean distributes( )
    {
        return this.distributes;
    }

    /** Call if the job is made from an object that can distribute itself to a cloud grid. */
    public void setDistributes( )
    {
        this.distributes = true;
    }

    public void setScheduleId(String id){ scheduleId = id; }

    public String getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(String analysisId) {
        this.analysisId = analysisId;
    }

    public int getBinIndex(){return binIndex;}

    public int getBinSize(){return binSize;}

    public void setBinIndex(int binIndex){this.binIndex = binIndex;}

    public void setBinSize(int binSize){this.binSize = binSize;}

    public String getScheduleId(){
        return scheduleId;
    }

    public int getProcessorsPerNode( ) {
        // -1 means no value was ever set.
        return processorsPerNode == null ? -1 : processorsPerNode;
    }

    public void setProcessorsPerNode( int ppn ){ processorsPerNode=ppn; }

    /**
     * Copies the job id, name and launch settings from the descriptor; the job id is the base name
     * of parameterFile.
     */
    public void fillinJob( PluginDescriptor plugin, File parameterFile ) {
        setJobId( FileUtil.getBaseName(parameterFile.getPath()) );
        setName( plugin.getID() );
        setPluginId( plugin.getID() );
        setBinIndex( plugin.getBinIndex() );
        setBinSize( plugin.getBinSize() );
        setParameterFile(parameterFile);
        setQueueNameKey(plugin.getProperty("queue.name.key"));
      	setWallTimeKey( plugin.getProperty("wall.time.key"));
      	setMemoryRequestKey( plugin.getProperty("memory.request"));
      	setProperty(QUEUE_NAME_KEY, plugin.getProperty(QUEUE_NAME_KEY));
      	setProperty(WALL_TIME_KEY, plugin.getProperty(WALL_TIME_KEY));
      	setProperty(MEMORY_REQUEST_KEY, plugin.getProperty(MEMORY_REQUEST_KEY));
      	setProperty(PROCESSORS_PER_NODE_KEY, plugin.getProperty(PROCESSORS_PER_NODE_KEY));
      	setProperty(JAVA_HEAP_KEY, plugin.getProperty(JAVA_HEAP_KEY));

      	String tools = plugin.getProperty(ENABLE_JAVA_TOOLS);
      	// The java-tools flag is stored only when present, unlike the properties above, which are
      	// stored even when null.
      	if (tools != null)
          		setProperty(ENABLE_JAVA_TOOLS, tools);

      	if (plugin.distributes())
          		setDistributes( );
    }

    private void setWallTimeKey(String property) {
        this.wallTimeKey = property;
    }

    public String getWallTimeKey() {
        return wallTimeKey;
    }

    private void setMemoryRequestKey(String property) {
        this.memoryRequestKey = property;
    }

    public String getMemoryRequestKey() {
        return memoryRequestKey;
    }

    public String getLogDir() {
        return logDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }


    @Override
    public String getJobName( ) {
        // Spaces are replaced so the name can be used as a single command-line token.
        return getName( ).replace( ' ', '_' );
    }

    public String getLogFileName() {
        // The name is computed once and then cached, so later calls keep the same timestamp.
        if( this.logFileName != null ) return logFileName;
        StringBuilder log = new StringBuilder(getJobId());
        File baseWorkingDir = new File( getWorkingDir() );
      	String name = null;
      	// Each enclosing directory whose name starts with "temp" is appended, innermost first,
      	// e.g. job 7 in .../temp2/temp1 gives "7.temp1.temp2".
      	while ((name=baseWorkingDir.getName()).startsWith("temp")) {
              log.append(".").append(name);
              baseWorkingDir = baseWorkingDir.getParentFile();
        }
      	final String uniqueDateStr = DateUtils.getDate17Digits(Dates.newDate());
      	log.append(".").append(uniqueDateStr).append( ".log" );

      	// Relative path under a folder named after the last segment of taskId; with an empty
      	// taskId there is no folder.
      	String folder = getTaskName(this.taskId);
      	logFileName = folder.isEmpty() ? log.toString() : new File(folder, log.toString()).getPath();
        return logFileName;
    }

    private String baseJobId(String job) {
        int dot = job.indexOf( '.' );
        return dot > 0 ? job.substring( 0, dot ) : job;
    }


    public void setProcess(Process process) {
        this.process = process;
    }

    public void reapProcess() {
        if (process != null)
            try {
                // Blocks until the child exits; an interrupt is rethrown unchecked, without
                // restoring the interrupt flag.
                process.waitFor();
            }
            catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Build the command line to execute
     * @return the command line
     */
    public String makeCommand()
    {
        // Every call appends options again, so calling makeCommand twice duplicates the -L and -l
        // options.
        if (logDir != null) {
            addOption("-L " + logDir);
        }

        // Log file option
        addOption("-l " + getLogFileName());

        int numOptions = numOptions();
        int numArgs = 2*2;
        List<String> args = new ArrayList<String>(numArgs);
        args.add("-q");
        args.add( getSelector() );
        for( int j=0 ; j<numOptions ; j++ )
        {
            String opt = getOption( j );
            // Options are split on spaces, so an option value that itself contains spaces turns
            // into several arguments.
            String[] parts = StringUtils.split(opt, ' ');
            numArgs += parts.length;
            for( String arg : parts )
                args.add(arg);
        }

        String jobId = getJobId( );
        if (jobId != null) {
            args.add( "-j" );
            args.add( jobId );
        }

        if (configFile != null) {
            args.add( "-c" );
            args.add( configFile );
        }

        if (pluginRoot != null) {
            args.add( "-r" );
            args.add( pluginRoot );
        }

        // The plugin id and the ini path must come last, after all flags.
        args.add( getPluginId());
        args.add( getIniFile().getPath() );

        // The result has the form "java_app.sh <appClass> -q <selector> ... <pluginId> <iniPath>".
        String script = SCRIPT_NAME + ' ' + appClass;
        StringBuilder cmd = new StringBuilder(script);
        for( String arg : args )
            cmd.append(' ').append(arg);

        return cmd.toString( );
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public void setAppClass(String appClass) {
        this.appClass = appClass;
    }

    public void setProperty(String key,String value)
    {
        properties.put(key,value);
    }

    public void setWatcher(Thread processWatcher) {
        // This does nothing.
    }

    public void recordHeartbeatTime( long period )
    {
      // The first heartbeat moves the job to STARTED; later heartbeats only refresh the period and
      // the timestamp.
      if (heartbeatPeriod == 0)
          status = STARTED;
      heartbeatPeriod = period;
      lastHeartbeatTime = System.currentTimeMillis( );
    }

    public boolean hasTerminated( int maxMissedBeats ) {
        long now = System.currentTimeMillis();

        // Only started jobs with a known period can time out, e.g. 3 missed beats at a 10000 ms
        // period gives a 30000 ms limit.
        if (STARTED.equals(status)
                && heartbeatPeriod > 0) {
            long timeSinceLastHeartbeat = (now - lastHeartbeatTime);
            long timeoutMax = (maxMissedBeats * heartbeatPeriod);
            if (timeSinceLastHeartbeat > timeoutMax) {
                LOGGER.error("Heartbeat timeout!! timeSinceLastHeartbeat=" + timeSinceLastHeartbeat + " timeoutMax=" + timeoutMax );
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps a rolling window of at most FEW lines, dropping the oldest first.
     */
    private class LastLines implements Iterable<String> {

        private static final int FEW = 5;
        private LinkedList<String> lines = new LinkedList<String>();

        @Override
        public Iterator<String> iterator()
        {
            return lines.iterator();
        }

        public void add(String line)
        {
            if (lines.size() == FEW)
            {
                lines.removeFirst();
            }
            lines.add(line);
        }
    }

    public String checkLogFile() {
        // Uses only a cached name, so this reports no log until getLogFileName or setLogFileName
        // has run.
        if (logFileName == null) return "No log file for " + jobId;
        File log = new File(logFileName);
        StringBuilder b = new StringBuilder(String.format(FMT, START));

        if (Store.exists(log)) {
            boolean start = false;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(Store.createReader(log));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Output before the first line that mentions the launch script is skipped; if
                    // no line mentions it, only the header and footer are returned.
                    if (!start && line.contains(SCRIPT_NAME)) {
                        start=true;
                    }

                    if (start) {
                        b.append(String.format("> %s%n", line));
                    }
                }

                b.append(String.format(FMT, END));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            finally {
                IOUtils.closeQuietly(reader);
            }
        } else {
            b.append("Unable to open log file");
            b.append("\n");
        }

        return b.toString();
    }

    public long getNoResponseTime() {
        long now = System.currentTimeMillis( );
        // Whole minutes, truncated; before any heartbeat this measures from the epoch.
        return (now - lastHeartbeatTime) / MILLISECONDS_PER_MINUTE;
    }

    public void setSystemId( String submit ) {
      this.systemId = submit;
    }

    public String getSystemId( ) {
      return this.systemId;
    }

    public boolean isProcess() {
        return process!=null;
    }

    public void killProcess() {
        if( process==null ) return;
        process.destroy( );
        // Waits after destroy so the process has exited before the call returns.
        reapProcess( );
    }

    @Override
    public File getAnalysisDir() {
        return null;
    }

}

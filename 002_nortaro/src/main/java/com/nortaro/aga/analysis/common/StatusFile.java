/*
 * Keeps job and analysis status in a properties file named .status in the working directory. The
 * file has one entry per job id plus a "pid" entry for the whole analysis. Each value is a
 * comma-separated record whose first field is the status word; job records go on with percent,
 * message, running time, job name and module version. The two synchronized writers load the file
 * through getAsProperties, change one entry, store the whole set to a numbered temp file and
 * rename it over the original. The readers parse those records: a numeric first field in "pid"
 * means the analysis is running, and progress is the average of the job percents.
 */
package com.nortaro.aga.analysis.common;

import com.nortaro.aga.analysis.event.ProgressEvent;
import com.nortaro.aga.analysis.io.Store;
import com.nortaro.aga.common.model.plugins.TaskJob;
import com.nortaro.aga.common.utils.IOUtil;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatusFile {

    private static Object monitor = new Object();
    private static Log log = LogFactory.getLog(StatusFile.class);
    /**
     * Suffix counter for the temp files written by both writers.
     */
    private static int index = 0;
    /**
     * Longest message kept for a fatal event, in characters, after colons are stripped.
     */
    private final static int ERROR_MSG_MAX_LENGTH = 256;

    @SuppressWarnings("serial")
    static class LinkedProperties extends Properties {
        private final LinkedHashSet<Object> keys = new LinkedHashSet<Object>();

        public Enumeration<Object> keys() {
            return Collections.<Object> enumeration(keys);
        }

        public Set<Object> keySet() {
            return keys;
        }

        public Object put(Object key, Object value) {
            // A key that is already present keeps its first position, because the set ignores
            // duplicates.
            keys.add(key);
            return super.put(key, value);
        }
    }

    /**
     * Use do not call .status directly, use this method and pass the job name
     */
    public static synchronized void writeJobStatus(TaskJob job, ProgressEvent e) {
        log.debug("->writeJobStatus");
        Writer fos = null;
        try {
            // get the .status file
            File statusFile = new File("./.status").getCanonicalFile();
            // The whole file is loaded first so that every other job's entry and the pid entry
            // survive when the file is rewritten with one changed value.
            Properties props = getAsProperties(statusFile);

            String status = "";
            String message = "";

            if (job.isSubPlanJob()) {
                message = "SubplanJob";
            }
            // With no event the record is the job's own status, an empty percent field and the
            // message, e.g. "submitted,,".
            if (e==null) {
                status =  job.getStatus()+",,"+message;
            } else {
                // The event's percent is used for every type except complete, which derives its
                // own.
                int percent = e.percent;;
                switch (e.type) {
                    case started:
                    case progress:
                        status = "started";
                        break;
                    case heartbeat:
                        // make sure you check the current status
                        String oldstatus = props.getProperty(job.getJobId());
                        if (oldstatus!=null && !oldstatus.contains("submitted")) {
                            return;
                        }
                        status = "started";
                        break;
                    case complete:
                        // Percent is 100 times the weight, e.g. a weight of "0.5" gives 50, and
                        // the string "null" counts as weight 1.0 and gives 100.
                        String property = e.getProperty("job.progress.weight");
                        double weight = (property.equals("null")? 1.0 : Double.parseDouble(property));
                        percent = Double.valueOf(100 * weight).intValue();
                        status = "completed";
                        break;
                    case fatal:
                        status = "failed";
                        if (e.message!=null) {
                            // Colons are stripped and the text is cut to ERROR_MSG_MAX_LENGTH
                            // before it becomes part of the record.
                            e.message = e.message.replaceAll(":","");
                            if (e.message.length()>ERROR_MSG_MAX_LENGTH) {
                                e.setMessage(e.message.substring(0,ERROR_MSG_MAX_LENGTH));
                            }
                        }
                        break;
                    case cancelled:
                        status = "cancelled";
                        break;
                    default: status =  "Unknown";break;
                }
                if (e.message != null) {
                    // Commas become spaces so the message cannot add fields to the comma-separated
                    // record.
                    message = e.message.replaceAll(",", " ");
                }
                if (job.isSubPlanJob()) {
                    message = "SubplanJob";
                }
                // At this point the record reads like "started,40,aligning".
                status+=(","+percent+","+(message == null ? "" : message));
            }

            // Running time, job name and module version are appended, with an empty field for a
            // missing name or version, giving six fields in all.
            status += ("," + job.getRunningTime()+","+(job.getJobName()==null?"":job.getJobName())
                    +","+(job.getModuleVersionInfo()==null?"":job.getModuleVersionInfo().getModuleVersion()));

            props.setProperty(job.getJobId(), status);
            // The counter gives each write its own temp name; it is only incremented under the
            // class lock, which setAnalysisStatus takes too.
            File ftmp = new File(statusFile.getCanonicalPath() + (index++) + ".tmp");
            // Only after the temp file is fully stored and closed does the rename replace the real
            // file, so readers see either the old or the new content.
            fos = Store.createWriter(ftmp);
            props.store(fos, "");
            fos.close();
            // On Windows the existing file is deleted before the rename.
            if (System.getProperty("os.name").startsWith("Windows")) {
                Store.delete(statusFile);
            }
            Store.rename(ftmp, statusFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Covers the case where an exception skipped the close above.
            IOUtil.closeQuietly(fos);
            log.debug("<-writeJobStatus");
        }
    }


    /**
     * Returns the first field of the job's record, or null when the file or the entry is missing
     * or reading fails.
     */
    public static String getJobStatus(String jobname){
        try {
            File statusFile = new File("./.status").getCanonicalFile();
            if (!Store.exists(statusFile)) {
                return null;
            }

            Properties props = getAsProperties(statusFile);
            if (!props.containsKey(jobname)) {
                return null;
            }

            String[] stats = props.get(jobname).toString().split(",");
            return stats[0];
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * A missing file yields an empty LinkedProperties, so the first writer starts a fresh file.
     */
    public static Properties getAsProperties(File statusFile) throws Exception {
        LinkedProperties props = new LinkedProperties();
        if (Store.exists(statusFile)) {
            Reader reader = Store.createReader(statusFile);
            props.load(reader);
            reader.close();
        }
        return props;
    }


    /**
     * Write the overall analysis status, and write the PID so that we can cancel
     */
    public static synchronized void setAnalysisStatus( boolean running, String status, String message ) {
        Writer fos = null;
        log.debug("->setAnalysisStatus");
        try {
            // get the .status file
            File statusFile = new File("./.status").getCanonicalFile();
            Properties props = getAsProperties(statusFile);
            if (running) {
                // write out the PID
                String pidInfo = ManagementFactory.getRuntimeMXBean().getName();
                String[] pidParts = pidInfo.split("@");
                if (pidParts.length >= 1) {
                    props.setProperty("pid",pidParts[0]);
                }
            } else {

                // check if any job failed
                if (status.equals("completed")) {
                    // A "completed" result is turned into "failed" if any job record starts with
                    // "failed"; the pid entry itself is skipped.
                    boolean analysisFailed = false;
                    for (Object key : props.keySet()) {
                        if (key.toString().equals("pid")) { continue; }
                        String rhs = props.get(key).toString();
                        if (rhs.startsWith("failed")) {
                            analysisFailed = true;
                            break;
                        }
                    }

                    if (analysisFailed) {
                        status = "failed";
                    }
                }

                // Colons, newlines and commas are removed so the message stays a single field;
                // with status "completed" and message "ok" the pid entry becomes
                // "completed,,ok,,,".
                message = message.replaceAll(":", "");
                message = message.replaceAll("\n", "");
                message = message.replaceAll(",", " ");

                // write the final status in place of the PID
                props.put("pid",status+","+","+message+","+","+",");
            }

            File ftmp = new File(statusFile.getCanonicalPath() + (index++) + ".tmp");
            fos = Store.createWriter(ftmp);
            props.store(fos,"");
            fos.close();
            // As in writeJobStatus, the old file is deleted first where a rename cannot replace it.
            if (System.getProperty("os.name").startsWith("Windows")) {
                Store.delete(statusFile);
            }
            Store.rename(ftmp, statusFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(fos);
            log.debug("<-setAnalysisStatus");
        }
    }


    /**
     * Returns the status word and the message; both defaults are kept when the file or the pid
     * entry is missing or empty.
     */
    public static String[] getAnalysisStatus(File statusFile) {
        String[] status = new String[2];
        status[0] = "not started";
        status[1] = "";
        try {
            if (!Store.exists(statusFile)) {
                return status;
            }
            // returns not started if the status is not there
            Properties props = getAsProperties(statusFile);
            Object pid = props.get("pid");
            if (pid == null || pid.toString().isEmpty()) {
                return status;
            }

            String[] rest = pid.toString().split(",");

            // a numeric PID means still running
            try {
                // A pid entry such as "12345" parses, so the state is "started";
                // "completed,,ok,,," fails to parse and yields "completed".
                Integer.parseInt(rest[0]);
                status[0] = "started";
            } catch (NumberFormatException e) {
                status[0] = rest[0];
            }

            // Trailing empty fields are dropped by split, so "completed,,ok,,," gives three parts
            // and the message "ok".
            if (rest.length>=3) {
                // write out messages
                status[1] = rest[2];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public static boolean isAnalysisRunning(File statusFile) {
        String[] status = getAnalysisStatus(statusFile);
        // True only when the pid entry's first field is numeric.
        if (status[0].equals("started")) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isAnalysisRunning() {
        File statusFile = new File("./.status");
        return isAnalysisRunning(statusFile);
    }


    /**
     * Averages the job percents in integer arithmetic. A record with an empty or missing percent
     * field is replaced by the average of <dir>/<jobId>/.status, found recursively. For example,
     * 40 and a sub-file averaging 75 give 57. A sub-file that does not exist counts as 0, and a
     * percent that is not a number makes the whole call return 0.
     */
    public static int computeAnalysisProgress(File statusFile) {
        try {
            if (!statusFile.exists()) return 0;
            Properties props = getAsProperties(statusFile);

            int total = 0;
            int njobs = 0;
            for (Object k : props.keySet()) {
                if (k.toString().equals("pid")) { continue; }
                String[] stats = props.get(k).toString().split(",");
                if (stats.length<2 || stats[1].isEmpty()) {
                    // go down another level
                    File ftask = new File(statusFile.getParentFile(), k.toString()+ File.separator+".status");
                    total += computeAnalysisProgress(ftask);
                } else {
                    // use this percent complete
                    total += Integer.parseInt(stats[1]);
                }
                njobs++;
            }

            // With no job entries the result is 0 instead of a division by zero.
            if (njobs<=0) return 0;
            return total / njobs;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public static String getAnalysisPID(File statusFile) {
        try {
            // The raw pid entry is returned only while it holds a numeric pid, so it cannot be a
            // final status record.
            if (!isAnalysisRunning(statusFile)) { return null; }
            Properties props = getAsProperties(statusFile);
            return props.getProperty("pid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

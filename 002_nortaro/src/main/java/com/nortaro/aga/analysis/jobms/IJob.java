/*
 * Declares what a batch job offers: generating its script and dependency text, linking
 * prerequisite jobs that are themselves IJobs, releasing and checking jobs, and producing
 * termination commands, plus getter and setter pairs for its settings. checkStatus reports through
 * the nested JobStatus, a mutable running flag and message.
 */
package com.nortaro.aga.analysis.jobms;

import java.util.List;

public interface IJob {
	/**
	 * Implicitly public static final, like every interface field, so implementations and callers
	 * share one value.
	 */
	int MAX_LENGTH_DEPEND_STRING = 2012;


	String generateBatchFile();

	//
	// preRequisite management routines
	//
	void addPreRequisite(IJob job);
	void releasePreRequisites();

	String generateDepends();

	//
	// Job releasing routines
	//
	boolean release();

	//
	// Job status routines
	//
	JobStatus checkStatus();

	void saveScript(String fileName);
	boolean isQueuePresent(String queue);
	int getJobCount();
	boolean isHasDepends();

	boolean isHold();
	void setHold(boolean value);

	boolean isSubmitted();
	void setSubmitted(boolean value);

	String getJobId();

	List<IJob> getPreRequisites();
	void setPreRequisites(List<IJob> preRequisites);

	/**
	 * Varargs, so callers may pass any number of name parts, even none; how they combine is left
	 * to the implementation.
	 */
	void setJobName(String... name);
	String getJobName();

	void setOutputLog(String log);
	String getOutputLog();

	void setErrorLog(String log);
	String getErrorLog();

	void setCommand(String command);
	String getCommand();

	void setPreRunCommand(String command);
	String getPreRunCommand();

	void setPostRunCommand(String command);
	String getPostRunCommand();

	void setQueue(String queue);
	String getQueue();

	void setUserName(String user);
	String getUserName();

	void setPriority(Integer priority);
	Integer getPriority();

	void setWithX(boolean value);
	boolean isWithX();

	void setTrace(boolean value);
	boolean isTrace();

	void setWallTime(int slots);

	String getWorkingDirectory();
	void setWorkingDirectory(String workingDirectory);
	int getNumberOfProcessorsPerNode();
	void setNumberOfProcessorsPerNode(int numberOfProcessorsPerNode);
	String getMemoryStr();
	void setMemoryStr(String memoryStr);

	String getProperty(String key);

	void setScriptName(String scriptName);
	String getScriptName();

	void setJobId(String jobId);

	/**
	 * Commands for running on the cluster to cancel jobs.
	 */
	String generateCommandForJobTermination();

	/**
	 * Implicitly public and static as an interface member; its fields are package-private and
	 * mutable, and the constructor sets both.
	 */
	class JobStatus {
		boolean running = false;
		String message = "";
		public JobStatus(boolean running, String message) {
			this.running = running;
			this.message = message;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public boolean isRunning() {
			return running;
		}
		public void setRunning(boolean running) {
			this.running = running;
		}
	}
}

/*
 * Gives IJob implementations do-nothing defaults: setters discard their value and queries return
 * false, 0 or null, while generating a termination command throws unless overridden. Subclasses
 * must still supply the script, naming, log, command, queue, user and resource methods it leaves
 * abstract.
 */
package com.nortaro.aga.analysis.jobms;

import java.util.List;

public abstract class JobAdapter implements IJob {

	//
	// IJob overrides
	//

	@Override
	public void addPreRequisite(IJob job) {
	}

	@Override
	public void releasePreRequisites() {
	}

	@Override
	public String generateDepends() {
		return null;
	}

	@Override
	public boolean release() {
		return false;
	}

	/**
	 * Returns null, not a JobStatus, so callers must check before calling isRunning.
	 */
	@Override
	public JobStatus checkStatus() {
		return null;
	}

	@Override
	public boolean isQueuePresent(String queue) {
		return false;
	}

	@Override
	public int getJobCount() {
		return 0;
	}

	@Override
	public boolean isHasDepends() {
		return false;
	}

	@Override
	public boolean isHold() {
		return false;
	}

	@Override
	public void setHold(boolean hold) {
	}

	@Override
	public boolean isSubmitted() {
		return false;
	}

	/**
	 * The value is dropped, so isSubmitted stays false after setSubmitted(true) unless both are
	 * overridden.
	 */
	@Override
	public void setSubmitted(boolean submitted) {
	}

	/**
	 * Null rather than an empty list.
	 */
	@Override
	public List<IJob> getPreRequisites() {
		return null;
	}

	@Override
	public void setPreRequisites(List<IJob> preRequisites) {
	}

	@Override
	public void setPriority(Integer value) {
	}

	@Override
	public Integer getPriority() {
		return null;
	}

	@Override
	public void setWithX(boolean value) {
	}

	@Override
	public boolean isWithX() {
		return false;
	}

	@Override
	public void setTrace(boolean value) {
	}

	@Override
	public boolean isTrace() {
		return false;
	}

	@Override
	public void setJobId(String jobId) {
	}

	@Override
	public String generateCommandForJobTermination() {
		throw new UnsupportedOperationException("Must be overriden");
	}
}

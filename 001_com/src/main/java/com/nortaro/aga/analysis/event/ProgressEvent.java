package com.nortaro.aga.analysis.event;

import com.nortaro.aga.common.model.plugins.PluginJob;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The state of a job as it is sent from the job to whoever watches it: a type, a percent done, a
 * message, and named string properties.
 */
public class ProgressEvent implements Serializable {

	/**
	 * Events are serialized into messages and files. Changing this id makes events written with
	 * the old id unreadable.
	 */
	private static final long serialVersionUID = -5209870346372838227L;

	public enum Type {
		started, progress, heartbeat, complete, fatal, cancelled,
		/**
		 * Nothing arrived while waiting.
		 */
		timeout
	}

	public Type type;
	public int percent;
	public String message;
	/**
	 * Sent along with the event when it is serialized.
	 */
	private final HashMap<String, String> properties = new HashMap<String, String>();

	public ProgressEvent(Type type, int percent, String message) {
		this.type = type;
		this.percent = percent;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * True for the types after which the job sends nothing more.
	 */
	public boolean isFinished() {
		return type == Type.complete || type == Type.fatal || type == Type.cancelled;
	}

	@Override
	public String toString() {
		return type + " " + percent + "% " + message + (properties.isEmpty() ? "" : " " + properties);
	}

	/**
	 * The job id goes both in the message and in the property job.id. The period is stored as a
	 * decimal string.
	 */
	public static ProgressEvent heartbeat(String jobId, long period) {
		ProgressEvent event = new ProgressEvent(Type.heartbeat, 0, jobId);
		event.setProperty("job.id", jobId);
		event.setProperty("heartbeat.period", String.valueOf(period));
		return event;
	}

	/**
	 * The event a receiver gives when nothing arrived before its timeout.
	 */
	public static ProgressEvent watch() {
		return new ProgressEvent(Type.timeout, 0, "timeout");
	}

	/**
	 * The job's id becomes the source.
	 */
	public static ProgressEvent fatal(PluginJob job, String message, Throwable cause) {
		return fatal(job.getJobId(), message, cause);
	}

	public static ProgressEvent fatal(String source, String message, Throwable cause) {
		// The cause's message is appended with no separator, so "failed: " with a cause of "disk
		// full" gives "failed: disk full".
		ProgressEvent event = new ProgressEvent(Type.fatal, 0, cause == null ? message : message + cause.getMessage());
		event.setProperty("source", source);
		return event;
	}

	public static ProgressEvent cancelled(String source, String message) {
		ProgressEvent event = new ProgressEvent(Type.cancelled, 0, message);
		event.setProperty("source", source);
		return event;
	}
}

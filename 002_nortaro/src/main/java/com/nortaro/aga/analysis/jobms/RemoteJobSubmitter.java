package com.nortaro.aga.analysis.jobms;

import ch.ethz.ssh2.ChannelCondition;
import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;

import com.nortaro.aga.analysis.io.Store;
import com.nortaro.aga.common.model.plugins.FrameworkException;
import com.nortaro.aga.common.utils.LineWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class runs remote commands over an ssh connection using ganymed.
 */

public class RemoteJobSubmitter implements JobSubmitter {
	private enum logType {
		STDERR, STDOUT
	}

	private static final Log LOGGER = LogFactory
			.getLog(RemoteJobSubmitter.class);
	Connection conn;
	/**
	 * Read buffer for both output streams. It is reused on every read, so one instance must not
	 * run execute from two threads.
	 */
	byte[] buffer = new byte[8192];

	/**
	 * Connects and logs in at construction time. A failed login or I/O error throws
	 * FrameworkException, so no half-connected instance is ever returned.
	 */
	public RemoteJobSubmitter(String host, String user, String password) {
		this(host, 22, user, password);
	}

	public RemoteJobSubmitter(String host, int port, String user, String password) {
		try {
			this.conn = new Connection(host, port);
			conn.connect();
			boolean isAuthenticated = conn.authenticateWithPassword(user,
					password);

			if (isAuthenticated == false) {
				throw new FrameworkException("Authentication failed.");
			}
		} catch (IOException e) {
			throw new FrameworkException(e);
		}
	}

	@Override
	public String submitJob(IJob job) {
		LineWriter writer = null;
		BufferedReader reader = null;
		try {
			String command = job.getProperty(ClusterJob.JOB_SUBMIT_KEY_SUFFIX);
			String script = job.generateBatchFile();
			String cwd = job.getWorkingDirectory();
			File scriptFileName = new File(cwd, job.getScriptName() + ".sh");
			writer = new LineWriter(Store.createWriter(scriptFileName));
			reader = new BufferedReader(new StringReader(script));

			String line = null;
			while ((line = reader.readLine()) != null) {
				writer.println(line);
			}

			writer.close();
			reader.close();

			// The submit command receives the script path, so the file needs the execute bit.
			scriptFileName.setExecutable(true);

			String cmd = String.format("cd %s;%s %s", cwd, command,
					scriptFileName);
			return run(cmd).trim();
		} catch (IOException e) {
			throw new FrameworkException(e);
		}
	}

	/**
	 * Standard error chunks are logged at error level and standard output at info level. A chunk
	 * boundary can split a line or a multibyte character.
	 */
	private void logOutput(logType type, byte[] buffer, int offset, int len) {
		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		writer.write(buffer, offset, len);
		switch (type) {
		case STDERR:
			LOGGER.error(writer.toString());
			break;
		case STDOUT:
			LOGGER.info(writer.toString());
			break;
		}
	}

	@Override
	public Process getLastProcess() {
		return null;
	}

	@Override
	public void execute(String cmd) {
		run(cmd);
	}

	/**
	 * Runs the command remotely, logging its output as it arrives, and returns its standard output.
	 */
	private String run(String cmd) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			/* Create a session */

			Session sess = conn.openSession();

			sess.execCommand(cmd);

			InputStream stdout = sess.getStdout();
			InputStream stderr = sess.getStderr();

			while (true) {
				if ((stdout.available() == 0) && (stderr.available() == 0)) {
					/*
					 * Even though currently there is no data available, it may be that new data
					 * arrives and the session's underlying channel is closed before we call
					 * waitForCondition(). This means that EOF and STDOUT_DATA (because they may
					 * have arrived after the check for available() above but before the call to
					 * waitForCondition()).
					 */

					int conditions = sess.waitForCondition(
							ChannelCondition.STDOUT_DATA
									| ChannelCondition.STDERR_DATA
									| ChannelCondition.EOF, 2000);

					// The 2000 ms window restarts on every wait, so a command that keeps printing
					// can run longer. A silent stretch of 2 s aborts it.
					if ((conditions & ChannelCondition.TIMEOUT) != 0) {
						/* A timeout occured. */
						throw new FrameworkException(
								"Timeout while waiting for data from peer.");
					}

					/*
					 * Here we do not need to check separately for CLOSED, since CLOSED implies EOF
					 */

					if ((conditions & ChannelCondition.EOF) != 0) {
						/*
						 * The remote side won't send us further data...
						 */

						if ((conditions & (ChannelCondition.STDOUT_DATA | ChannelCondition.STDERR_DATA)) == 0) {
							/*
							 * ... and we have consumed all data in the local arrival window.
							 */
							sess.close();
							return output.toString();
						}

						/*
						 * ... OR (this is the case) the remote side still sent data before sending
						 * EOF, thus we can continue to receive their data...
						 */

					}

				}
				// Both streams are drained on every pass, so a full stderr window cannot stall
				// stdout.
				while (stdout.available() > 0) {
					int len = stdout.read(buffer);
					if (len > 0) {
						logOutput(logType.STDOUT, buffer, 0, len);
						output.write(buffer, 0, len);
					}
				}
				while (stderr.available() > 0) {
					int len = stderr.read(buffer);
					if (len > 0) {
						logOutput(logType.STDERR, buffer, 0, len);
					}
				}

			}
		} catch (IOException e) {
			throw new FrameworkException(e);
		}
	}
}

/*
 * Builds rsync and ln command lines as single strings and hands them to a SysCommandExecutor to
 * run. Both rsync methods fill in a default executable and default options when given null, and
 * reject a null remote user, host or directory. Both address the remote side as user@host:dir
 * through one shared helper.
 */
package com.nortaro.aga.common.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class UnixUtils {

	/**
	 * Pulls remoteDir from the remote host into localDir, or leaves the destination off when
	 * localDir is null. With the defaults, user u, host h, dir /d and local /l give
	 * "/usr/bin/rsync  -avz u@h:/d /l".
	 */
	public static int rsyncRemoteToLocal(String executable, String options, String remoteUser, String remoteHost, String remoteDir, String localDir, SysCommandExecutor exe) throws IOException {

		if (executable == null)
			executable = "/usr/bin/rsync ";

		if (options == null)
			options = " -avz ";

		if (remoteUser == null)
			throw new IllegalArgumentException("rsynch remoteUser cannot be null");

		if (remoteHost == null)
			throw new IllegalArgumentException("rsynch remoteHost cannot be null");

		if (remoteDir == null)
			throw new IllegalArgumentException("rsynch remoteDir cannot be null");

		StringBuffer cmdLine = new StringBuffer();
		cmdLine.append(executable);
		cmdLine.append(options);
		cmdLine.append(getRsyncMachine(remoteUser, remoteHost, remoteDir));

		if (localDir != null)
			cmdLine.append(" ").append(localDir);

		return exe.runCommand(cmdLine.toString());
	}

	/**
	 * Pushes localDir to the remote directory, and here localDir is required. When copyDir is
	 * false a trailing slash is added, which rsync reads as copying the directory's contents
	 * rather than the directory itself.
	 */
	public static int rsyncLocalToRemote(String executable, String options, String remoteUser, String remoteHost, String remoteDir, String localDir, boolean copyDir, SysCommandExecutor exe) throws IOException {

		if (executable == null)
			executable = "/usr/bin/rsync ";

		if (options == null)
			options = " -arzu ";

		if (remoteUser == null)
			throw new IllegalArgumentException("rsynch remoteUser cannot be null");

		if (remoteHost == null)
			throw new IllegalArgumentException("rsynch remoteHost cannot be null");

		if (remoteDir == null)
			throw new IllegalArgumentException("rsynch remoteDir cannot be null");

		if (localDir == null)
			throw new IllegalArgumentException("rsynch localDir cannot be null");

		StringBuffer cmdLine = new StringBuffer();
		cmdLine.append(executable);
		cmdLine.append(options);
		cmdLine.append(" ").append(localDir);

		if (!copyDir) cmdLine.append("/");

		cmdLine.append(" ");

		cmdLine.append(getRsyncMachine(remoteUser, remoteHost, remoteDir));
		return exe.runCommand(cmdLine.toString());
	}

	private static String getRsyncMachine(String remoteUser, String remoteHost, String remoteDir) {
		StringBuffer sb = new StringBuffer();
		sb.append(remoteUser);
		sb.append("@");
		sb.append(remoteHost);
		sb.append(":");
		sb.append(remoteDir);
		return sb.toString();
	}

	/**
	 * Unix ln command
	 * 
	 * @param option
	 *            Option. Default is '-fs'.
	 * @param source
	 *            Source
	 * @param target
	 *            Target
	 * @throws IOException
	 */
	public static void ln(String option, String source, File target) throws IOException {
		if (option == null)
			option = "-fs";
		// Only the target is turned into an absolute path; source is passed exactly as given.
		String commandLine = StringUtils.join(new Object[] { "ln", option, source, target.getAbsolutePath() }, " ");
		SysCommandExecutor.exe(commandLine, null);

	}
}

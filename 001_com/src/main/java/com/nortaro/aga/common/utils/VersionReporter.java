package com.nortaro.aga.common.utils;

import com.nortaro.aga.analysis.GlobalConstants;
import com.nortaro.aga.analysis.io.Store;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class processes and prints out the current version
 * 
 */
public class VersionReporter {
	private static Log log;

	/** Property system uses to hold root directory */
	public static final String SYSTEM_PROPERTY = GlobalConstants.LC_PRODUCT_NAME + ".root";

	/** String version is defaulted to if no .VERSION file is found. */
	static final String DEFAULT_VERSION = "Ion Reporter 1.0";
	private static String versionString;
	// This flag is to keep the log from initializing with the rest of the
	// program. Instead it can be called separately.
	private static boolean nolog;

	/**
	 * Return string of the version from the .VERSION file located in the root directory. The root is taken from the property
	 * SYSTEM_PROPERTY if it exists, otherwise from the root environment variable, otherwise the current working directory.
	 * 
	 * @return String representing the version
	 * @throws IOException
	 */
	public static String getVersion() throws IOException {
		// Only a version read from the file is cached. The default returned for a missing file is
		// not cached, so each later call looks again.
		if (versionString == null) {
			// Root lookup order: system property, then environment variable, then the current
			// working directory.
			String root = System.getProperty(SYSTEM_PROPERTY);
			if (root == null) {
				root = System.getenv(GlobalConstants.SYSTEM_ROOT_NAME);
				if (root == null) {
					root = new File("").getCanonicalPath();
				}
			}
			File version = new File(root, ".VERSION");
			if (!Store.exists(version)) {
				String warning = "Unable to find .VERSION file";
				// Only main sets nolog, so a command-line run prints the warning without
				// initialising logging.
				if (nolog) {
					System.out.println(warning);
				} else {
					log = LogFactory.getLog(VersionReporter.class);
					log.warn(warning);
				}
				return DEFAULT_VERSION;
			}

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(Store.createReader(version));
				String line = reader.readLine();
				// An empty file gives "Ion Reporter version: Ion Reporter 1.0".
				if (line == null) {
					line = DEFAULT_VERSION;
				}
				versionString = "Ion Reporter version: " + line;
			} finally {
				IOUtil.closeQuietly(reader);
			}
		}

		return versionString;
	}

	public static void main(String[] args) {
		// Must be set before getVersion so a missing file is reported on stdout.
		nolog=true;
		try {
			System.out.println(getVersion());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

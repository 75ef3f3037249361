package com.nortaro.aga.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class DiskUsageCalculator {

	private File parent;
	private Set<String> canonicalPaths;
	private boolean includeSymbolicLinks;
	private String parentCanonPath;

	public DiskUsageCalculator(File folder, boolean includeSymbolicLinks) {
		parent = folder;
		this.includeSymbolicLinks = includeSymbolicLinks;
	}

	public long getDiskUsage() throws IOException {
		// Resets the visited set each call so the calculator can be reused.
		parentCanonPath = parent.getCanonicalPath();
		canonicalPaths = new HashSet<String>();

		return getFolderDiskUsage(parent);
	}

	public long getFolderDiskUsage(File folder) throws IOException {
		long usage = 0;
		if (folder.isDirectory()) {
			// Visited directories are tracked by canonical path so link cycles and repeats are
			// counted once.
			if (canonicalPaths.contains(folder.getCanonicalPath())) {
				return  usage;
			}
			canonicalPaths.add(folder.getCanonicalPath());

			boolean isSymbolicLinkOutsideParent = isSymbolicLinkOutsideParent(folder);

			// Directories that are links leading outside the parent tree are descended only when
			// includeSymbolicLinks is set.
			if ((!isSymbolicLinkOutsideParent) || (isSymbolicLinkOutsideParent && includeSymbolicLinks)) {
				// An unreadable folder lists nothing and adds nothing.
				for (String child: ArrayUtils.nullToEmpty(folder.list())) {
					usage += getFolderDiskUsage(new File(folder, child));
				}
			}
		} else {
			if (folder.isFile()) {
				// Anything neither directory nor file contributes 0.
				usage = folder.length();
			}
		}
		return usage;
	}

	// See if canonical path is a link out of the parent directory
	private boolean isSymbolicLinkOutsideParent(File folder) throws IOException {
		// If not a symbolic link, done.
		if (! FileDirUtils.isSymbolicLink(folder)) {
			return false;
		}
		// See if canonical path is not in parent canonical path
		return (! Paths.get(folder.getCanonicalPath()).startsWith(parentCanonPath));
	}
}

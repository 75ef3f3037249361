package com.nortaro.aga.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Misc utils around files and directories.
 */
public class FileDirUtils {
    private static final List<File> EMPTY_FILE_LIST = new ArrayList<File>();
    private static final String HEADER_IND = "##";
    private static final String COMMENT_IND = "#";
    private static final String DELIMITOR = "\t";
    public static int GIGA_BYTE_DIVIDER = 1024 * 1024 * 1024;
    public static long TERA_BYTE_DIVIDER = 1024L * 1024L * 1024L * 1024L;
    private static String[] units = new String[]{"KB", "MB", "GB", "TB"};
    // Logger
    private static Log LOGGER = LogFactory.getLog(FileDirUtils.class);

    public static String getDiskSizeInString(long byteSize) {
        int index = 0;
        double result = byteSize;

        // Divides by 1024 once per unit and stops at the first unit whose value drops under 1000.
        // Example: 1536 bytes gives 1.5 KB and 3,221,225,472 bytes gives 3 GB. A value still 1000
        // or more in TB is given in TB.
        for (int i = 0; i < 4; i++) {
            result /= 1024d;
            index = i;

            if (result < 1000) {
                break;
            }
        }

        // Prints at most two decimals with no trailing zeros, so 1.5 prints as "1.5" and 2.0
        // prints as "2".
        DecimalFormat formater = new DecimalFormat("###.##");
        return formater.format(result) + " " + units[index];
    }

    /**
     * Deletes the files and directories in the given folder recursively.
     *
     * @param folder the folder to be deleted.
     * @return true, if all the elements were sucessfully deleted; otherwise,
     *         false.
     */
    public static boolean deleteFolderRecursive(File folder) {
        if (folder.isDirectory()) {
            String[] children = folder.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFolderRecursive(new File(folder,
                        children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return folder.delete();
    }

    /**
     * Get the disk space usage of a given file or folder.
     *
     * @param folder               Folder or file to measure, should not be null.
     * @param includeSymbolicLinks whether to include symbolic links.
     * @return the disk space of a folder.
     */
    public static long getFolderDiskUsage(File folder, boolean includeSymbolicLinks) throws IOException {
        DiskUsageCalculator duc = new DiskUsageCalculator(folder, includeSymbolicLinks);
        return duc.getDiskUsage();
    }

    public static long getFolderDiskUsageUnix(File folder) throws IOException {
        // The ls in mount is run first so that a networked location is touched before du runs. Its
        // result is ignored.
        if (!isWindows()) {
            mount(folder);
        }

        // du -sb prints apparent size in bytes followed by the path. Only the first token of the
        // last output line is parsed.
        final String cmd = "du -sb " + folder.getAbsolutePath();
        SysCommandExecutor exe = new SysCommandExecutor();
        int exitCode = exe.runCommand(cmd);
        String sysErr = exe.getCommandError();
        if (org.apache.commons.lang3.StringUtils.isNotBlank(sysErr)) {
            LOGGER.debug("Command err from executing " + cmd);
        }
        // Any positive exit code reports 0 bytes instead of throwing, so callers cannot tell a
        // failure apart from an empty folder.
        if (exitCode > 0) {
            LOGGER.debug("Error executing " + cmd);
            return 0;
        }

        String[] lines = com.nortaro.aga.common.utils.StringUtils.stringToArrayOfLines(exe.getCommandOutput());
        String last = null;
        for (String line : lines) {
            last = line;
        }
        try {
            // If the output has no lines, last stays null and the tokenizer throws. The catch
            // below turns that, and any other parse error, into 0.
            StringTokenizer st = new StringTokenizer(last);
            return Long.parseLong(st.nextToken());
        } catch (Exception e) {
            LOGGER.debug("Failure parsing result: " + last + ", which was the output of: " + cmd, e);
            return 0;
        }
    }

    public static Long getSpchDiskUsage(File runDir) throws IOException {
        if (runDir == null) {
            throw new NullPointerException("The passed run directory cannot be null");
        }
        if (!runDir.exists()) {
            return 0L;
        }
        Long diskUsage = 0L;
        // Sums du results for every subdirectory whose path contains "colorcalls". A missing run
        // directory returns 0 while a null one throws.
        List<File> colorCallsDirs = getMatchingSubFolders(runDir, "colorcalls");
        for (File colorCallDir : colorCallsDirs) {
            Long dirDiskUsage = getFolderDiskUsageUnix(colorCallDir);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Disk Usage for the colorcalls folder [ " + colorCallDir.getAbsolutePath() + " ] = "
                        + dirDiskUsage);
            }

            diskUsage = diskUsage + dirDiskUsage;
        }
        return diskUsage;
    }

    private static boolean isWindows() {
        return System.getProperty("os.name").contains("Windows");
    }

    public static boolean isSymbolicLink(File file) {

        try {
            // A file that does not exist, or whose canonical path cannot be resolved, is reported
            // as a link, so callers that skip links also skip these.
            if (!file.exists()) {
                return true;
            }

            // TODO: there is a race condition here.
            String cnnpath = file.getCanonicalPath();
            String abspath = file.getAbsolutePath();

            // The check relies on the canonical path differing from the absolute path. Any link,
            // "..", or "." anywhere in the path, not only in the last element, makes this true.
            return !abspath.equals(cnnpath);
        } catch (IOException e) {
            LOGGER.warn("Cannot determine whether " + file.getAbsolutePath()
                    + " is a symbolic link.", e);
        }

        return true;
    }

    public static int countFilesAndDirs(File folder) {
        // Starts at 1 to count the folder itself, so a plain file counts as 1. If list() returns
        // null for an unreadable directory, the loop throws NullPointerException.
        int usage = 1;

        if (folder.isDirectory()) {
            String[] children = folder.list();
            for (String child : children) {
                usage += countFilesAndDirs(new File(folder, child));
            }
        }
        return usage;
    }


    /**
     * Counts the number of files and folders from the specified directory tree (including files in this directory tree
     * that match the <code>prefix</code>.
     *
     * @param folder
     * @param prefix if null, count all files and folders.
     * @return the count of all the files and folders.
     */
    public static int countFilesAndDirsInTree(File folder, String prefix) {
        int usage = 0;

        // Once a name starts with the prefix, its whole subtree is counted and the search does not
        // descend further. A null prefix matches at once, so the whole tree is counted.
        if (prefix == null || folder.getName().startsWith(prefix)) {
            usage += countFilesAndDirs(folder);
        } else if (folder.isDirectory()) {
            String[] children = folder.list();
            for (String child : children) {
                usage += countFilesAndDirsInTree(new File(folder, child), prefix);
            }
        }
        return usage;
    }

    public static String generatePanelMatchingStatFileName(String primerSetName) {
        return primerSetName + "_panelStats.txt";
    }

    public static String generateImageDirPath(String runName, String primerSet, int primer, int ligation, int version) {
        Formatter f = new Formatter();
        f.format("%s/%s", runName, generateScanRootName(runName, primerSet, primer, ligation, version));
        return f.toString();
    }

    public static String generateScanRootName(String runName, String primerSet, int primer, int ligation, int version) {
        Formatter f = new Formatter();
        // Ligation is zero-padded to two digits. Example: run "R1", set "F3", primer 2, ligation
        // 5, version 1 gives "R1_F3_P2_05_V1".
        f.format("%s_%s_P%d_%02d_V%d", runName, primerSet, primer, ligation, version);
        return f.toString();
    }

    public static String generateScanName(String primerSet, int primer, int ligation, int version) {
        Formatter f = new Formatter();
        f.format("%s_P%d_%02d_V%d", primerSet, primer, ligation, version);
        return f.toString();
    }

    public static String generateFocalMapRootName(String runName) {
        Formatter f = new Formatter();
        f.format("%s_FOCALMAP", runName);
        return f.toString();
    }

    public static String generateFocalMapRootName(String runName, int version) {
        Formatter f = new Formatter();
        f.format("%s_FOCALMAP_V%d", runName, version);
        return f.toString();
    }

    /**
     * @param runName
     * @return
     * @deprecated
     */
    @Deprecated
    public static String generateFocalMapDirPath(String runName) {
        Formatter f = new Formatter();
        f.format("%s/%s", runName, generateFocalMapRootName(runName));
        return f.toString();
    }

    public static String generateFocalMapDirPath(String runName, int version) {
        Formatter f = new Formatter();
        f.format("%s/%s", runName, generateFocalMapRootName(runName, version));
        return f.toString();
    }

    /**
     * @param runName
     * @param channel
     * @return
     * @deprecated
     */
    @Deprecated
    public static String generateFocalMapStageFilePath(String runName, String channel) {
        Formatter f = new Formatter();
        f.format("%s/%s_%s_FOCALMAP.STG", runName, runName, channel);
        return f.toString();
    }

    public static String generateFocalMapStageFilePath(String runName, int version) {
        Formatter f = new Formatter();
        f.format("%s/%s.STG", generateFocalMapDirPath(runName, version), generateFocalMapRootName(runName, version));
        return f.toString();
    }


    /**
     * Return a list of the first level child directories of a given parent folder,
     * skipping hidden ones (names starting with '.').
     *
     * @param parent
     * @return
     */
    public static List<File> getSubFolders(File parent) {
        if (!parent.exists()) {
            return EMPTY_FILE_LIST;
        }

        File[] folders = parent.listFiles();

        if (folders == null) {
            return EMPTY_FILE_LIST;
        }

        List<File> childDirs = new ArrayList();

        for (File fold : folders) {
            // Hidden names, meaning those starting with '.', are skipped here but not in
            // getSubFoldersStartWith.
            if (fold.isDirectory() && !fold.getName().startsWith(".")) {
                childDirs.add(fold);
            }
        }

        return childDirs;
    }

    public static List<File> getSubFoldersStartWith(File parent, String startString) {
        if (!parent.exists()) {
            return EMPTY_FILE_LIST;
        }

        File[] folders = parent.listFiles();

        if (folders == null) {
            return EMPTY_FILE_LIST;
        }

        List<File> childDirs = new ArrayList();

        for (File fold : folders) {
            if (fold.isDirectory() && fold.getName().startsWith(startString)) {
                childDirs.add(fold);
            }
        }

        return childDirs;
    }

    public static List<File> getMatchingSubFolders(File parent, String pattern) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Getting the matching directories with pattern = '" + pattern + "' in directory = '"
                    + parent + "'");
        }

        if (parent == null || pattern == null) {
            throw new NullPointerException("The parent folder or the pattern cannot be null.");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Parent absolute path = " + parent.getAbsolutePath()
                    + " ; Parent exists = " + parent.exists()
                    + " ; Parent is directory = " + parent.isDirectory());
        }

        // A missing or non-directory parent returns the shared EMPTY_FILE_LIST. The same instance
        // is returned by every lookup here, so callers must not add to it.
        if (!parent.exists() || !parent.isDirectory()) {
            return EMPTY_FILE_LIST;
        }

        List<File> matchedDirs = new ArrayList<File>();

        File[] files = parent.listFiles();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Files = " + files);
        }

        if (files != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Files array length = " + files.length);
            }

            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("file absolute path = " + file.getAbsolutePath()
                            + " ; file exists = " + file.exists()
                            + " ; file is directory = " + file.isDirectory());
                }

                if (file != null && file.isDirectory()) {
                    // Matches the pattern against the whole absolute path, not just the name, so a
                    // parent path that already contains the pattern matches every child directory.
                    // A matched directory is not searched further, and only unmatched directories
                    // are recursed into.
                    if (file.getAbsolutePath() != null && file.getAbsolutePath().contains(pattern)) {
                        matchedDirs.add(file);

                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Adding the directory = '"
                                    + file.getAbsolutePath() + "'");
                        }
                    } else {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Not Adding the directory = '"
                                    + file.getAbsolutePath() + "'");
                        }

                        List<File> dirs = getMatchingSubFolders(file, pattern);
                        matchedDirs.addAll(dirs);
                    }
                }
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Matching done");
        }

        return matchedDirs;
    }

    /**
     * Return a list of the files directly in a given parent folder
     * whose names end with the given extension.
     *
     * @param parent
     * @param extension the extension, without the leading '.'.
     * @return
     */
    public static List<File> getFiles(File parent, String extension) {
        if (!parent.exists()) {
            return EMPTY_FILE_LIST;
        }

        File[] files = parent.listFiles();

        if (files == null) {
            return EMPTY_FILE_LIST;
        }

        List<File> selFiles = new ArrayList();
        // Matches by suffix, so extension "txt" also matches a file named just ".txt".
        String endString = "." + extension;

        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(endString)) {
                selFiles.add(f);
            }
        }

        return selFiles;
    }

    public static String getParentFolderPath(String filePath) {
        String osPath = (new File(filePath)).getAbsolutePath();
        int lastPathPosition = osPath.lastIndexOf(File.separatorChar);
        // If there is no separator, lastIndexOf gives -1 and substring throws. An absolute path
        // always has one, so this is not reached from line 421.
        return osPath.substring(0, lastPathPosition);
    }

    public static String getExtension(String fileName) {
        if (fileName == null) return null;

        int index = fileName.lastIndexOf(".");

        if (index == -1) return null;

        int start = index + 1;

        // This condition can never be true, because lastIndexOf is at most length-1. A trailing
        // '.' therefore returns "" rather than null.
        if (start > fileName.length()) return null;

        return fileName.substring(start);
    }

    public static void writeFile(InputStream in, FileOutputStream fileOut, int byteBufferLength) throws IOException {
        try {
            while (true) {
                // A new buffer is allocated on every read. Both streams are closed in finally even
                // when a read or write fails; if closing in throws, fileOut is left open.
                byte[] buff = new byte[byteBufferLength];
                int bytesRead = in.read(buff);

                if (bytesRead == -1) {
                    break;
                }

                // write the bytes read from inputstream
                fileOut.write(buff, 0, bytesRead);
            }
        } finally {
            in.close();
            fileOut.close();
        }
    }

    public static TableData readTableDataFile(File dataFile) {
        try {
            // return null if empty file
            return readTableDataFile(dataFile, FileDirUtils.DELIMITOR, FileDirUtils.HEADER_IND, FileDirUtils.COMMENT_IND);
        } catch (Exception ex) {
            LOGGER.info("Cannot read tabular file", ex);
        }

        return null;
    }

    public static synchronized TableData readTableDataFile(File dataFile, String delimitor, String headerIndicator,
                                                           String commentIndicator) throws Exception {
        List<String> lines = null;

        try {
            lines = FileUtils.readLines(dataFile, "UTF-8");
        } catch (IOException ex) {
            throw ex;
        }

        // return null if empty file
        if ((lines == null) || (lines.size() == 0)) {
            return null;
        }

        int index = -1;
        String header = null;
        TableData cellData = new TableData();

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);

            // Only the first "##" line is taken as the header. Its text after the indicator is
            // split on the delimiter into column names.
            if (line.trim().startsWith(headerIndicator)) {
                index = i;
                header = line.trim().substring(headerIndicator.length()).trim();
                break;
            } else {
                // "#?key=value" lines set properties both before and after the header. Malformed
                // ones, such as lines without '=', are skipped silently. The value is all after the
                // first '='.
                if ((line.length() > 0) && line.startsWith("#?")) {
                    try {
                        String metadata = line.substring("#?".length());
                        String[] values = metadata.split("=", 2);
                        cellData.setProperty(values[0], values[1]);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        if (index >= 0) {
            assert header != null;
            String[] headerCh = header.split(delimitor);

            for (String ch : headerCh) {
                cellData.createColumn(ch);
            }
        }

        // With no header, index stays -1 and every line becomes a row. Lines before the header are
        // never added as rows.
        for (int i = index + 1; i < lines.size(); i++) {
            String line = lines.get(i).trim();

            // Data lines are trimmed before splitting, so leading or trailing empty tab fields are
            // lost.
            if ((line.length() > 0) && !line.startsWith(commentIndicator) && !line.startsWith("#?")) {
                cellData.addRow(line.split(delimitor));
            } else if ((line.length() > 0) && line.startsWith("#?")) {
                try {
                    String metadata = line.substring("#?".length());
                    String[] values = metadata.split("=", 2);
                    cellData.setProperty(values[0], values[1]);

                } catch (Exception ex) {
                }
            }
        }

        return cellData;
    }

    /**
     * This method differs from File.mkdirs in that it tries up to three times to create the directory.  This is
     * handy in cases where there may be a transient error, such as networked directories being flaky.
     *
     * @param directory
     * @return true if directory was created, false if otherwise
     */
    public static boolean mkdirs(File directory) throws InterruptedException {
        // An existing directory returns true without calling mkdirs, because mkdirs returns false
        // when the directory is already there.
        if (directory.isDirectory()) {
            return true;
        }

        int attemptsAllowed = 3;
        boolean success = directory.mkdirs();

        // The pre-decrement means three mkdirs calls in total, counting the first one, with a 750
        // ms sleep between calls. The result comes from isDirectory rather than the last mkdirs,
        // so a directory made by another process in the meantime still counts as success.
        while (!success && --attemptsAllowed > 0) {
            Thread.sleep(750);
            success = directory.mkdirs();
        }

        return directory.isDirectory();
    }

    public static String generateFastaName(String runName, String sampleName, String primerSetName) {
        Formatter f = new Formatter();
        f.format("%s_%s_%s", runName, sampleName, primerSetName);
        return f.toString();
    }

    /**
     * Returns any trailing number.
     * <ul>
     * <li>the trailing number is everything after the last '.'
     * <li>if there's no '.', the entire string is checked for a trailing number.
     * </ul>
     * <p/>
     * returns -1 if no trailing number is found.
     * </p>
     *
     * @param string
     * @return a trailing number, or -1 if no there's no such thing.
     */
    public static long getTrailingNumber(String string) {
        try {
            // When there is no '.', lastIndexOf gives -1 and substring(0) checks the whole string.
            // A null string or non-numeric digits cause a RuntimeException, which is mapped to -1.
            String digits = string.substring(string.lastIndexOf('.') + 1);
            return Long.parseLong(digits);
        } catch (RuntimeException rte) {
            return -1;
        }
    }

    /**
     * Given a list of files names such as <code>"foo.12", "foo.24", "foo.8"</code>, this method
     * will return <code>24</code> (from "foo.24").  If no filename can be successfully parsed, then
     * <code>-1</code> will be returned.
     *
     * @param folder       the folder in which to scan.
     * @param filePreface: the preface of the files to scan (e.g. "foo"), case sensitive.
     * @return the highest trailing number found, or -1.
     */
    public static long getHighestVersionedFile(File folder, String filePreface) {
        // Checked first because folder.list() would return null for a non-directory and fail in
        // the loop below.
        Assert.isTrue("folder must be a directory", folder.isDirectory());
        long highest = -1;

        String[] filenames = folder.list();

        for (String filename : filenames) {
            if (filename.startsWith(filePreface)) {
                // Names that only share the preface but end in a non-number contribute -1, so they
                // never raise the maximum.
                highest = Math.max(getTrailingNumber(filename), highest);
            }
        }

        return highest;
    }

    public static String convertToUnixFileSeparators(String absolutePath) {
        if (absolutePath == null) {
            return null;
        }

        char[] chars = absolutePath.toCharArray();

        for (int n = 0; n < chars.length; n++) {
            if (chars[n] == '\\') {
                chars[n] = '/';
            }
        }

        return new String(chars);
    }

    public static double getUsablePercent(File folder) {
        // Gives usable space as a percentage of total space. If total space is 0, the double
        // division yields NaN or infinity rather than throwing.
        return folder.getUsableSpace() * 100. / folder.getTotalSpace();
    }

    /**
     * Calcs and returns whether the specified <code>folder</code> device has the required <code>spec</code>
     * amount of disk space.
     * <p/>
     * A value of <code>spec</code> that ends in '%' is considered to represent a percentage
     * <b>usable</b> of the total disk space of the specified folder's device.
     * <p/>
     * A value of <code>spec</code> that doesn't end in '%' is considered to be the actual number
     * of megabytes that should be usable (currently using base 10 definition of mega).
     * <p/>
     * In either case, the comparison afterwards is to actual usable space.
     *
     * @param folder the disk/partition to check.
     * @return true if the device has enough space, false otherwise.
     */
    public static boolean checkUsableDiskSpace(File folder, String spec) {
        mount(folder);
        boolean isMb = !spec.endsWith("%");
        // Strips every character that is not a digit, a '.', or a '^' before parsing. Example:
        // "500MB" becomes "500" and "10%" becomes "10". A spec with no digits leaves an empty
        // string, and parseDouble then throws NumberFormatException.
        String safeToParse = spec.replaceAll("[^\\.^\\d]", "");
        double value = Double.parseDouble(safeToParse);
        // Megabytes are base 10, so "500" needs more than 500,000,000 usable bytes. A percent spec
        // is compared against usable space as a share of total space. Both comparisons are strict.
        return isMb ?
                (folder.getUsableSpace() > value * 1000 * 1000) :
                (getUsablePercent(folder) > value);
    }

    /**
     * Runs an ls in the folder to check that the location is mounted and reachable.
     *
     * @param folder
     * @return true if the ls succeeded, false otherwise.
     */
    public static boolean mount(File folder) {
        if (!folder.exists()) {
            LOGGER.debug("mount point " + folder + " doesn't exists.");
            return false;
        }
        SysCommandExecutor sce = new SysCommandExecutor();
        sce.setWorkingDirectory(folder.getAbsolutePath());
        try {
            // Only exit code 0 counts as reachable.
            return 0 == sce.runCommand("ls");
        } catch (IOException e) {
            LOGGER.warn("failed to mount " + folder, e);
            return false;
        }
    }

    /**
     * Combines all arguments with the file separator (e.g. it's slash on unix-apps and whatever other character in Windows.)
     *
     * @param args
     * @return String
     */
    public static String concatPath(String... args) {
        return concatPath(false, args);
    }

    /**
     * Combines the specified arguments with the file separator; if <code>alwaysUseUnixFileSeparators</code>
     * is true, the separator is always forward-slash.
     *
     * @param alwaysUseUnixFileSeparators
     * @param args
     * @return String
     */
    public static String concatPath(boolean alwaysUseUnixFileSeparators, String... args) {
        Assert.notNull("concatPath()", (Object[]) args);
        // Starts from args[0] without a separator, so an empty args array throws
        // ArrayIndexOutOfBoundsException. Separators are not deduplicated: "a/" and "b" give
        // "a//b" on Unix.
        StringBuffer sb = new StringBuffer(args[0]);

        for (int i = 1; i < args.length; i++) {
            if (alwaysUseUnixFileSeparators) {
                sb.append("/");
            } else {
                sb.append(File.separator);
            }

            sb.append(args[i]);
        }

        return sb.toString();
    }
}

/*
 * Static helpers for walking, copying, linking, moving and deleting directory trees, and for small
 * file queries such as base name, extension, line and character counts and canonical path
 * resolution. The recursive methods go down through listFiles, and most of them treat a null
 * listing as nothing to process. Deletion comes in a throwing form, a quiet form and
 * regex-preserving forms; the last are built on the private FilePreserver, whose filter selects
 * the paths that do not match. copyAll and linkAll mirror a tree under a destination, creating
 * each directory before filling it. The folder checks try to create a folder first and only then
 * report why an existing one cannot be used.
 */
package com.nortaro.aga.common.utils;

import com.nortaro.aga.analysis.io.Store;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public abstract class FileUtil {

    /**
     * Message used by checkFolderPermissions when mkdirs fails and the folder still does not
     * exist; %s receives the folder's File.toString().
     */
    private static final String FOLDER_PERMISSION_FORMAT = "Unable to make folder '%s'. Check permissions.";

    /**
     * Appends the path of every non-directory under start, depth first, so a plain file as start
     * adds just its own path. A directory whose listing is null, such as an unreadable one, adds
     * nothing.
     */
    public static void getAllPaths(File start, List<String> paths) {
        if (start.isDirectory()) {
            File[] files = start.listFiles();
            if (files == null) {
                return;
            }
            // listFiles promises no order, so sorting by File.compareTo keeps the appended paths
            // the same from one run to the next.
            Arrays.sort(files);
            for (File path : files) {
                getAllPaths(path, paths);
            }
        } else {
            paths.add(start.getPath());
        }
    }

    /**
     * Delete all files in a directory tree.
     *
     * @param gonner
     */
    public static void deleteAll(File gonner) throws IOException {
        if (! gonner.exists()) {
            return;
        }

        // Children are removed first because File.delete fails on a directory that is not empty.
        // If the listing is null, the method returns without deleting the directory and without
        // throwing.
        if (gonner.isDirectory()) {
            File[] files = gonner.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                FileUtil.deleteAll(file);
            }
        }
        boolean gone = gonner.delete();
        boolean stillExists = gonner.exists();
        // Failure is reported only when delete returned false and the path is still there, so a
        // path removed by someone else in the meantime does not count as an error.
        if (! gone && stillExists) {
            throw new IOException("Unable to delete " + gonner.getPath());
        }
    }

    /**
     * Delete all files in a directory tree.
     *
     * @param gonner
     */
    public static void deleteAllQuietly(File gonner) {
        if (! gonner.exists()) {
            return;
        }

        if (gonner.isDirectory()) {
            File[] files = gonner.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                FileUtil.deleteAllQuietly(file);
            }
        }
        // Same bottom-up walk as deleteAll, but delete's result is not checked, so a leftover file
        // also leaves its parent directories in place.
        gonner.delete();
        // ignore any problems
    }

    /**
     * Delete all files in a directory tree except those that match the file regex pattern
     *
     * @param gonner
     */
    public static void deleteAllExceptQuietly(File gonner, String regex) {
        // The regex is matched against the whole path from getPath, not just the name. A null or
        // empty regex preserves nothing, so the whole tree is deleted, as deleteAllQuietly would
        // do.
        if (! gonner.exists()) {
            return;
        }

        FilePreserver preserver = new FilePreserver(regex);
        preserver.deleteAllExceptMine(gonner);
    }

    public static void copyAll(File source, File dest) throws IOException {
        // The copy lands one level down, under the source's own name. For example, copyAll(/a/src,
        // /b) fills /b/src, and a nested /a/src/x/f becomes /b/src/x/f.
        File trunk = new File(dest, source.getName());
        // Make dest dir
        trunk.mkdirs();
        // Copy all files from source to dest
        File[] files = source.listFiles();
        // The destination directory is already made at this point, so an unreadable source still
        // leaves an empty mirror directory.
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                copyAll(file, trunk);
            } else {
                File copy = new File(trunk, file.getName());
                copyFile(file, copy);
            }
        }
    }

    public static void copyFile(File srcLocation, File destLocation) throws IOException {
        // If destLocation is a directory, then add same name as srcLocation
        if (destLocation.isDirectory()) {
            // A directory given as destination receives a file of the same name; otherwise
            // destLocation is the target file itself, and opening it truncates any existing
            // content.
            destLocation = new File(destLocation, srcLocation.getName());
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcLocation);
            fos = new FileOutputStream(destLocation);

            FileChannel fcin = fis.getChannel();
            FileChannel fcout = fos.getChannel();

            // transferTo may move only part of a large file, so it repeats until all is copied.
            for (long done = 0; done < fcin.size(); ) {
                done += fcin.transferTo(done, fcin.size() - done, fcout);
            }

            fcin.close();
            fcout.close();
        } finally {
            // The streams are closed here whether or not the transfer threw, and the channels
            // obtained from them were already closed on the normal path.
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * @param matchDir
     * @param pattern  must match file name; no directory allowed
     * @return
     */
    public static String[] findFiles(File matchDir, String pattern) {
        // Wildcards such as *.txt are matched against the names directly in matchDir only; there
        // is no recursion.
        WildcardFileFilter filter = new WildcardFileFilter(pattern);
        return FileUtil.findFiles(matchDir, filter);
    }

    /**
     * @param matchDir
     * @param filter   filter is filename glob pattern; no directory allowed
     * @return
     */
    public static String[] findFiles(File matchDir, WildcardFileFilter filter) {
        String[] tagFiles = matchDir.list(filter);
        if (tagFiles != null) {
            for (int j = 0; j < tagFiles.length; j++) {
                // Bare names from list() are turned into paths under matchDir, so directory out
                // holding a.txt yields out/a.txt, with the platform separator.
                tagFiles[j] = new File(matchDir, tagFiles[j]).getPath();
            }
        } else {
            // A null listing, for example when matchDir is not a directory, becomes an empty
            // array, so callers never receive null.
            tagFiles = new String[0];
        }
        return tagFiles;
    }

    public static File[] findFiles(File matchDir, FileFilter filter) {
        File[] files = matchDir.listFiles(filter);
        if (files == null) {
            files = new File[0];
        }
        return files;
    }

    /**
     * @param dir
     * @param name can't include wildcards
     * @return
     */
    public static List<File> findAllFiles(File dir, final String name) {
        List<File> files = new ArrayList<>();
        // The filter accepts every directory so that the walk can go down into it, and a file only
        // when its name equals name exactly. Directory tests and listings go through Store rather
        // than File.
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (Store.isDirectory(file)) {
                    return true;
                }
                return name.equals(file.getName());
            }
        };
        for (File file : Store.listFiles(dir, filter)) {
            if (Store.isDirectory(file)) {
                files.addAll(findAllFiles(file, name));
            } else {
                files.add(file);
            }
        }
        return files;
    }

    public static void copyContents(File sourceDir, File destinationDir) throws IOException {
        File[] content = sourceDir.listFiles();
        for (File togo : content) {
            if (togo.isDirectory()) {
                copyAll(togo, destinationDir);
            } else {
                File resultFile = new File(destinationDir, togo.getName());
                copyFile(togo, resultFile);
            }
        }
    }

    /**
     * Recursively delete all contents of the supplied folder
     *
     * @param intermediate
     * @throws IOException
     */
    public static void deleteContents(File intermediate) throws IOException {
        // Empties the folder but keeps the folder itself. Plain files are deleted without checking
        // the result, while subdirectories go through deleteAll, which throws if one cannot be
        // removed.
        File[] content = intermediate.listFiles();
        if (content == null) {
            return;
        }
        for (File togo : content) {
            if (togo.isDirectory()) {
                deleteAll(togo);
            } else {
                togo.delete();
            }
        }
    }

    public static void deleteAllFiles(File intermediate) throws IOException {
        // Removes files at every depth and leaves the directory skeleton in place.
        File[] content = intermediate.listFiles();
        for (File togo : content) {
            if (togo.isDirectory()) {
                FileUtil.deleteAllFiles(togo);
            } else {
                togo.delete();
            }
        }
    }

    /**
     * Carries a single filter that accepts the paths to delete, meaning those the regex does not
     * fully match. The same filter is used to choose which children are visited and whether the
     * starting path itself goes.
     */
    private static class FilePreserver {
        FileFilter filter;

        public FilePreserver(final String regex) {

            // With no pattern the filter accepts every path, so nothing is preserved.
            final Pattern pattern = (regex == null || regex.isEmpty()) ? null : Pattern.compile(regex);

            filter = new FileFilter() {
                // returns true if file doesn't match regex
                public boolean accept(File pathname) {
                    if (pattern == null) {
                        return true;
                    }

                    String path = pathname.getPath();
                    Matcher matcher = pattern.matcher(path);
                    // matches() needs the whole path to match. For example, .*\.log preserves
                    // /tmp/x/a.log, while the bare regex a\.log does not, because the path has
                    // more in front.
                    return !matcher.matches();
                }
            };
        }

        public void deleteAllExceptMine(File gonner) {
            // Matching children are left out of the listing entirely, so a matching directory
            // keeps all of its contents untouched. Non-matching directories are descended into.
            File[] content = gonner.listFiles(filter);
            if (content != null) {
                for (File togo : content) {
                    if (togo.isDirectory()) {
                        deleteAllExceptMine(togo);
                    } else {
                        togo.delete();
                    }
                }
            }
            // A non-matching directory that still holds preserved files cannot be deleted, and
            // delete's false result is ignored, so the directory stays together with what it
            // preserves.
            if (filter.accept(gonner)) {
                // not a match; delete this file or directory
                gonner.delete();
            }
        }

        public void deleteAllFilesExceptMine(File dir) {
            // Same traversal as deleteAllExceptMine, but only non-matching files are deleted and
            // every directory is kept.
            File[] content = dir.listFiles(filter);
            if (content != null) {
                for (File togo : content) {
                    if (togo.isDirectory()) {
                        FilePreserver.this.deleteAllFilesExceptMine(togo);
                    } else {
                        togo.delete();
                    }
                }
            }
        }
    }

    public static void deleteAllFilesExcept(File dir, String regex) {
        FilePreserver preserver = new FilePreserver(regex);
        preserver.deleteAllFilesExceptMine(dir);
    }

    /**
     * Takes a file name, possibly with an extension, and returns the basename of the file, possibly without a path in
     * front of it.  For example:
     *
     * /some/folder/name is returned as name
     * name.txt is returned as name
     *
     * @param path File path, with or without file extension
     * @return File name without extension or path
     */
    public static String getBaseName(String path) {
        // For example, /x/archive.tar.gz gives archive.tar, because only the part after the last
        // dot is cut, and .hidden gives an empty string.
        File file = new File(path);
        String name = file.getName();
        int lastDot = name.lastIndexOf('.');
        String fileName = name;
        if (lastDot >= 0) {
            fileName = name.substring(0, lastDot);
        }
        return fileName;
    }

    /**
     * Takes a file name, possibly with an extension, the extension (not including the ".")
     *
     * @param path File path, with or without file extension
     * @return File name extension
     */
    public static String getExtension(String path) {
        // For example, /x/archive.tar.gz gives gz; a name with no dot, or one ending in a dot,
        // gives an empty string.
        File file = new File(path);
        String name = file.getName();
        int lastDot = name.lastIndexOf('.');
        String extension = "";
        if (lastDot >= 0) {
            extension = name.substring(lastDot + 1);
        }
        return extension;
    }

    // check on whether this directory is read and write enabled
    public static boolean canAccessDir(File dir) {
        // True only when the path exists and is both readable and writable; it does not check that
        // the path is a directory.
        boolean yes = dir.exists();
        yes &= dir.canRead() && dir.canWrite();
        return yes;
    }

    public static File getWorkingDirectory() {
        // A relative name is resolved against the JVM working directory, so the parent of its
        // absolute form is that directory; the file does not have to exist.
        return new File("foo").getAbsoluteFile().getParentFile();
    }

    public static int getLineCount(File f) throws IOException {
        // The count is the number of lines read, including a last line with no terminator; an
        // empty file gives 0.
        LineNumberReader reader = new LineNumberReader(new FileReader(f));
        while (reader.readLine() != null) {
            // do nothing
        }
        reader.close();
        return reader.getLineNumber();
    }

    /**
     * Sums the line lengths without their terminators, as decoded by FileReader's default charset.
     * For example, ab\r\ncd\n counts 4.
     */
    public static long getCharCount(File f) throws IOException {
        LineNumberReader reader = new LineNumberReader(new FileReader(f));
        long count = 0L;
        String line;
        while ((line = reader.readLine()) != null) {
            count += line.length();
        }
        reader.close();
        return count;
    }

    public static File canonicalFile(File workingDir, String path) {
        // A null workingDir falls back to the JVM working directory, and a null path yields that
        // directory. A relative path is joined to it, so workingDir /data with path ../in resolves
        // to /in.
        if (workingDir == null) {
            workingDir = getWorkingDirectory();
        }
        // if path is absolute, simply use its own path
        File file;
        if (path == null) {
            file = workingDir;
        } else {
            file = new File(path);
            if (!file.isAbsolute()) {
                // otherwise, resolve file path with user's current working directory
                file = new File(workingDir, file.getPath());
            }
        }
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            // An IOException from canonicalization is rethrown unchecked, with the path as the
            // message.
            throw new IllegalArgumentException(path, e);
        }
    }

    public static File canonicalFile(String workingDir, String path) {
        // A null directory string is passed on as a null File, so the File overload falls back to
        // the JVM working directory.
        File wdFile = workingDir != null ? new File(workingDir) : null;
        return canonicalFile(wdFile, path);
    }

    public static File canonicalFile(String path) {
        return canonicalFile(getWorkingDirectory(), path);
    }

    public static boolean canRead(File inFile) {
        FileReader reader = null;
        try {
            // Opening the file and reading one character is the test. An empty file still returns
            // true, because read() returns -1 there rather than throwing.
            reader = new FileReader(inFile);
            reader.read();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    public static void moveContents(File sourceDir, File destinationDir) throws IOException {
        File[] content = sourceDir.listFiles();
        for (File togo : content) {
            // Any same-named entry in the destination is removed first, so each moved child takes
            // its place. The true flag lets moveToDirectory create destinationDir.
            File inTheWay = new File(destinationDir, togo.getName());
            if (inTheWay.exists()) {
                deleteAll(inTheWay);
            }
            FileUtils.moveToDirectory(togo, destinationDir, true);
        }
    }

    private static boolean isOSUnix() {
        String os = System.getProperty("os.name");
        // Any os.name containing the fragment indows counts as non-Unix; everything else is
        // treated as Unix.
        return ! os.contains("indows");
    }

    /**
     * Creates a soft link if the OS supports it.  Either way, if link is accessed, it should give consistent answers.
     *
     * @param from
     * @param to
     */
    public static void linkFile(File from, File to) throws IOException {
        // don't do anything if they're the same file
        if (from.getCanonicalFile().equals(to.getCanonicalFile())) {
            return;
        }

        // On Unix the command is ln -f -s "from" "to", which makes to a symbolic link to from's
        // absolute path and replaces an existing to; it is run through SysCommandExecutor. On
        // Windows to gets a full copy, so later changes to from do not show through it.
        if (isOSUnix()) {
            String option = "-f -s ";
            StringBuilder b = new StringBuilder("ln ");
            b.append(option);
            // hack to avoid whitespace problems; hopefully no one uses double quotes in file names
            b.append("\"").append(from.getAbsolutePath()).append("\"").append(" ");
            b.append("\"").append(to.getAbsolutePath()).append("\"");
            String commandLine = b.toString();
            SysCommandExecutor.exe(commandLine, null);
        } else {   // windows
            copyFile(from, to);
        }
    }

    public static void linkAll(File source, File dest) throws IOException {
        // Mirrors source under dest/<source name> as copyAll does, but with real directories and
        // each file linked through linkFile.
        File trunk = new File(dest, source.getName());
        // Make dest dir
        trunk.mkdirs();
        // Link all files from source to dest
        File[] files = source.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                linkAll(file, trunk);
            } else {
                File copy = new File(trunk, file.getName());
                linkFile(file, copy);
            }
        }
    }

    public static List<String> readLines(InputStream is) throws IOException {
        return IOUtils.readLines(is);
    }

    public static void checkFolderPermissions(File folder) throws IOException {
        // mkdirs returns false for a folder that already exists, so only that case reaches the
        // existence, write and execute checks. A folder created just now skips them.
        if (!folder.mkdirs()) {
            if (!folder.exists()) {
                throw new IOException(String.format(FOLDER_PERMISSION_FORMAT, folder));
            }
            if (!folder.canWrite()) {
                throw new IOException(String.format("Folder '%s' must not be write protected.", folder));
            }
            if (!folder.canExecute()) {
                throw new IOException(String.format("Folder '%s' must have write and execute permission.", folder));
            }
      }
    }

    public static String getOutputFolder(Params params, String key) throws IOException {

        // The folder is read from params under key with an empty first argument. A null or blank
        // value is rejected before anything is created.
        String folder = params.getValue("", key);
        if (folder == null || folder.trim().length() == 0) {
            throw new IllegalArgumentException(String.format("Output folder specified by '%s' must be supplied.", key));
        }

        File file = new File(folder);
        if (!file.mkdirs()) {
            if (!file.exists()) {
                throw new IOException(String.format("Couldn't make folder '%s' for key '%s'. Check permissions.", folder, key));
            }
            if (!file.canWrite()) {
                throw new IOException(String.format("Folder '%s' for key '%s' must not be write protected.", folder, key));
            }
            if (!file.canExecute()) {
                throw new IOException(String.format("Folder '%s' for key '%s' must have write and execute permission.", folder, key));
            }

        }

        // Returns the string exactly as configured, not a normalized or canonical path.
        return folder;
    }

    public static File createFile(Object o) {
        // Accepts a File as it is, or anything whose toString() is a path. Null, and objects whose
        // string form is empty, give null.
        if (o == null) {
            return null;
        } else if (o instanceof File) {
            return (File) o;
        } else if (StringUtils.isEmpty(o.toString())) {
            return null;
        } else {
            return new File(o.toString());
        }
    }

    public static void deleteAll(Collection<File> files) {
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file != null) {
                // Null entries are skipped, and deleteQuietly swallows failures, so this overload
                // never throws.
                FileUtils.deleteQuietly(file);
            }
        }
    }

    /**
     * Create a directory within a specified parent directory. Like File.createTempFile, but with directory.
     *
     * @param prefix
     * @param suffix
     * @param directory
     * @return
     * @throws IOException
     */
    public static File createTempDir(String prefix, String suffix, File directory) throws IOException {
        // createTempFile reserves a unique name in directory; that file is then swapped for a
        // directory of the same name. The method throws if either the delete or the mkdir fails.
        File f = File.createTempFile(prefix, suffix, directory);
        if (!f.delete() || !f.mkdir()) {
            throw new IOException("Failed to create temp dir");
        }
        return f;
    }

    /**
     * Create a directory within the base tmp directory. Like File.createTempFile, but with directory.
     *
     * @param prefix
     * @param suffix
     * @return
     * @throws IOException
     */
    public static File createTempDir(String prefix, String suffix) throws IOException {
        // Same swap as the three-argument form, in the default temporary-file directory.
        File f = File.createTempFile(prefix, suffix);
        if (!f.delete() || !f.mkdir()) {
            throw new IOException("Failed to create temp dir");
        }
        return f;
    }

    public static void moveFilesToDirectory(Iterable<File> files, File destDir, boolean createDestDir)
                throws IOException {
        if (files == null) {
            return;
        }

        for (File file: files) {
            // Each file is moved in iteration order; a failure throws and leaves the remaining
            // files where they were.
            FileUtils.moveFileToDirectory(file, destDir, createDestDir);
        }
    }

    public static void touch(File file) throws IOException {
        // A missing file is created empty by opening and closing a stream, while an existing one
        // only has its modification time set to now; setLastModified's result is not checked.
        if (!file.exists()) {
            try (FileOutputStream stream = new FileOutputStream(file)) {
            }
        } else {
            file.setLastModified(System.currentTimeMillis());
        }
    }

}

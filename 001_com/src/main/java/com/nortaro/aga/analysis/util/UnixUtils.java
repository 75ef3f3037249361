package com.nortaro.aga.analysis.util;

import com.nortaro.aga.common.utils.FileDirUtils;
import com.nortaro.aga.common.utils.StringUtil;
import com.nortaro.aga.common.utils.SysCommandExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Utilities to support some native Linux functions not supported by Java
 */
public class UnixUtils {

    public static boolean isOSUnix() {
        String os = System.getProperty("os.name");
        // Any os.name that does not contain "indows" counts as Unix; a missing property throws
        // NullPointerException.
        return !os.contains("indows");
    }

    public static String[] stringToArrayOfLines(String string) {
        // Runs of CR/LF are collapsed, so blank lines disappear; a string starting with a newline
        // still yields a leading empty element.
        String[] outputArray = string.split("[\r\n]+");
        for (int j = 0; j < outputArray.length; j++) {
            outputArray[j] = outputArray[j].trim();
        }

        return outputArray;
    }

    /**
     * Concatenates a list of files into the specified destination file.
     * @param dest the destination file
     * @param srcs the input files
     * @throws IOException
     */
    public static void cat(File dest, File... srcs) throws IOException {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            // dest is truncated first; if dest is also one of the srcs, that source is read after
            // it has been emptied.
            fos = new FileOutputStream(dest);
            for (File src : srcs) {
                fis = new FileInputStream(src);
                IOUtils.copy(fis, fos);
                fis.close();
            }
        } finally {
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Creates a link
     * @param option "-f", "-s", "-fs"
     * @param source the source file
     * @param target the target file
     * @throws IOException
     */
    public static void ln(String option, String source, File target) throws IOException {

        String commandLine;
        if (isOSUnix()){
          if (option == null) option = "-fs";
          // The arguments are joined with spaces into one command string, so paths that contain
          // spaces are split.
          commandLine = StringUtil.concat(" ", new String[]{"ln", option, source, target.getAbsolutePath()});
        } else {
          throw new IllegalStateException("ln only works under UNIX");
        }
        SysCommandExecutor.exe(commandLine, null);
    }
    /**
     * Creates a link
     * @param option "-f", "-s", "-fs"
     * @param source the source file
     * @param target the target file
     * @throws IOException
     */
    public static void ln(String option, File source, File target) throws IOException {
        ln(option, source.getAbsolutePath(), target);
    }

    /**
     * Creates a link from each inputFile in dir source to dir target by calling ln with option.
     * The link source is the path of source concatenated with the name of each input file.
     *
     * @param option the ln option, "-fs" if null
     * @param source the source dir
     * @param target the target dir, created if needed
     * @param inputFiles list of files. Each file name is concatenated to source
     * @throws IOException
     */
    public static void lnAll(String option, String source, File target, File[] inputFiles) throws IOException {
        // mkdirs failure is not checked; the ln call would then fail.
        target.mkdirs();
        for (File file : inputFiles) {
            ln(option, FileDirUtils.concatPath(source, file.getName()), new File(target, file.getName()));
        }
    }

    public static String[] runCommand(String...args) throws IOException {
        SysCommandExecutor executor = new SysCommandExecutor();
        int returnCode = executor.runCommand(args);
        if (returnCode == 0) {
            return stringToArrayOfLines(executor.getCommandOutput());
        }
        // A nonzero exit code gives null rather than an exception, so callers must check for it.
        return null;
    }
}

/*
 * Runs a command line through the platform shell and collects what the process writes to stdout
 * and stderr. runCommand starts the process through runCommandHelper, and
 * startOutputAndErrorReadThreads then starts one reader thread for each of the two streams. Each
 * reader copies lines into an optional in-memory buffer and hands every line to the registered
 * INewLineReader listeners. Any input script is written to the process's stdin, which is then
 * closed, before runCommand waits for exit. Buffers, reader threads and the input script are
 * instance state shared by a run, so getCommandOutput and getCommandError must follow a run; they
 * join the reader thread before reading its buffer.
 */
package com.nortaro.aga.common.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysCommandExecutor {

    /**
     * Maximum number of error lines kept in a byte array error buffer.
     */
    private static final int MAX_ERROR_LINE = 10240;

    private static Log LOGGER = LogFactory.getLog(SysCommandExecutor.class);

    /**
     * When null, the child inherits this JVM's environment; otherwise getEnvTokens turns each
     * entry into a NAME=value string, and those strings replace the environment.
     */
    private List<EnvironmentVar> fEnvironmentVarList = null;

    /**
     * Null runs the command in this JVM's current directory.
     */
    private String fWorkingDirectory = null;

    /**
     * Destinations the reader threads copy lines into; null means lines go only to the listeners.
     * They survive across runs, so a second run appends to the same buffer unless reset() is
     * called first.
     */
    private OutputStream fCmdOutput = null;
    private OutputStream fCmdError = null;

    /**
     * Reader threads of the latest run; the getters and waitForAsyncThreads join them, so these
     * throw NullPointerException if no command has been started yet.
     */
    private AsyncStreamReader fCmdOutputThread = null;
    private AsyncStreamReader fCmdErrorThread = null;

    /**
     * Listeners are kept across runs, and reset() does not clear them.
     */
    private List<INewLineReader> outputLineReaders = new ArrayList<INewLineReader>();
    private List<INewLineReader> errorLineReaders = new ArrayList<INewLineReader>();

    private String cmdLine;
    private boolean keepOutput;
    private boolean keepError;
    /**
     * When true, runCommand also waits for both reader threads before returning, so all output has
     * been consumed by then.
     */
    private boolean sync;

    private InputStream inputScript = null;

    public SysCommandExecutor() {
        this(true);
    }

    public SysCommandExecutor(boolean keepOutput) {
        this(keepOutput, true);
    }

    public SysCommandExecutor(boolean keepOutput, boolean keepError) {
        this(keepOutput, keepError, false);
    }

    public SysCommandExecutor(boolean keepOutput, boolean keepError, boolean sync) {
        this.keepOutput = keepOutput;
        this.keepError = keepError;
        this.sync = sync;
    }

    public void setWorkingDirectory(String workingDirectory) {
        fWorkingDirectory = workingDirectory;
    }

    /**
     * Joining first makes the text complete even when sync is false. chomp drops the one trailing
     * line separator that println added after the last line, so "a\nb\n" comes back as "a\nb".
     */
    public String getCommandOutput() {
        try {
            fCmdOutputThread.join();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return fCmdOutput == null ? "" : org.apache.commons.lang3.StringUtils.chomp(fCmdOutput.toString());
    }

    public String getCommandError() {
        try {
            fCmdErrorThread.join();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return fCmdError == null ? "" : org.apache.commons.lang3.StringUtils.chomp(fCmdError.toString());
    }

    public void waitForAsyncThreads() {
        try {
            fCmdOutputThread.join();
            fCmdErrorThread.join();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears the buffers, the input and the command line for the next run; listeners, keep flags,
     * working directory and the last reader threads stay as they are.
     */
    public void reset() {
        fCmdOutput = null;
        fCmdError = null;
        inputScript = null;
        cmdLine = null;
    }

    public int runCommand(final String commandLine) throws IOException {

        cmdLine = commandLine;

        // run the command
        LOGGER.info("process-run runCommandHelper(" + commandLine + ")");
        final Process process = runCommandHelper(commandLine);
        LOGGER.info("process-run started.");

        // Readers start before stdin is fed and before waitFor, so a process that writes a lot
        // cannot block on a full pipe while this thread waits.
        startOutputAndErrorReadThreads(process, commandLine);

        if (inputScript != null) {
            IOUtils.copy(inputScript, process.getOutputStream());
            // Closing stdin marks the end of input; a command that reads until end of input would
            // otherwise never finish.
            process.getOutputStream().close();
        }
        // wait for the process to complete
        int exitStatus = -1;
        // If this thread is interrupted while waiting, the process is destroyed and -1 is returned
        // in place of an exit code.
        try {
            LOGGER.info("process-run waitFor");
            exitStatus = process.waitFor();
            LOGGER.info("process-run finished. exit code = " + Integer.toString(exitStatus));
        } catch (final InterruptedException e) {
            LOGGER.info("process-run InterruptedException from waitFor");
            process.destroy();
        }

        if (sync) {
            waitForAsyncThreads();
        }

        // return exit status from process
        return exitStatus;
    }

    public int runCommand(List<String> args) throws IOException {
        return runCommand(args.toArray(new String[args.size()]));
    }

    /**
     * Each argument is followed by one space, so ("ls", "-l") becomes "ls -l " and the shell
     * splits the line again; an argument that holds spaces becomes several words.
     */
    public int runCommand(String... args) throws IOException {
        final StringBuffer commandBuilder = new StringBuffer();
        for (String command : args) {
            commandBuilder.append(command + " ");
        }
        return runCommand(commandBuilder.toString());
    }

    /**
     * Same start-up as runCommand but returns at once; the caller waits on the returned Process,
     * and the output getters still join the readers.
     */
    public Process runCommandNoWait(final String commandLine) throws IOException {

        cmdLine = commandLine;

        // run the command
        final Process process = runCommandHelper(commandLine);
        startOutputAndErrorReadThreads(process, commandLine);

        if (inputScript != null) {
            IOUtils.copy(inputScript, process.getOutputStream());
            process.getOutputStream().close();
        }
        return process;
    }

    private Process runCommandHelper(final String commandLine) throws IOException {
        Process process = null;

        String sh = null;
        String cop = null;
        // The whole line goes to the shell as one argument, so pipes, redirection and quoting are
        // handled by cmd on Windows or by /bin/sh elsewhere.
        if (System.getProperty("os.name").contains("Windows")) {
            sh = "cmd";
            cop = "\t/C";
        } else {
            sh = "/bin/sh";
            cop = "-c";
        }

        if (fWorkingDirectory == null) {
            process = Runtime.getRuntime().exec(new String[] { sh, cop, commandLine }, getEnvTokens());
        } else {
            process = Runtime.getRuntime().exec(new String[] { sh, cop, commandLine }, getEnvTokens(), new File(
                    fWorkingDirectory));
        }
        return process;
    }

    private void startOutputAndErrorReadThreads(Process process, String commandLine) {
        final InputStream processOut = process.getInputStream();
        final InputStream processErr = process.getErrorStream();

        //
        // Capture the command and error to respective output streams.
        //
        String cmd = commandLine.split(" ")[0]; // just get the command..
        // With keepOutput false, the buffer is dropped even if one was set, so lines reach only
        // the listeners; with it true, a buffer set earlier by setFCmdOutput or left by a prior
        // run is reused. Threads are named after the first word, so "ls -l" gives "ls-output".
        fCmdOutput = (keepOutput ? (fCmdOutput == null ? new ByteArrayOutputStream() : fCmdOutput) : null);
        fCmdOutputThread = new AsyncStreamReader(cmd + "-output", processOut, fCmdOutput, outputLineReaders);
        fCmdOutputThread.start();

        fCmdError = (keepError ? (fCmdError == null ? new ByteArrayOutputStream() : fCmdError) : null);
        // The error reader stores at most MAX_ERROR_LINE lines when its buffer is a
        // ByteArrayOutputStream; the listeners still see every line.
        fCmdErrorThread = new AsyncStreamReader(cmd + "-error", processErr, fCmdError, errorLineReaders,
                MAX_ERROR_LINE);
        fCmdErrorThread.start();
    }

    /**
     * Runs the given command line, with commandInput on its standard input, and returns an array of lines of output from stdout. If the command exits with a
     * non-zero status, this method throws an IOException carrying the error output.
     *
     * @throws IOException
     */
    public static String[] exe(String commandLine, String commandInput) throws IOException {
        SysCommandExecutor sce = new SysCommandExecutor();
        sce.setInputScript(commandInput);
        int status = sce.runCommand(commandLine);
        if (status != 0) {
            // Only the stderr text is carried in the exception; stdout is discarded on a non-zero
            // exit.
            throw new IOException(sce.getCommandError());
        }
        return StringUtils.stringToArrayOfLines(sce.getCommandOutput());
    }

    private String[] getEnvTokens() {
        if (fEnvironmentVarList == null) {
            return null;
        }
        String[] envTokenArray = new String[fEnvironmentVarList.size()];
        int nEnvVarIndex = 0;
        for (EnvironmentVar envVar : fEnvironmentVarList) {
            String envVarToken = envVar.fName + "=" + envVar.fValue;
            envTokenArray[nEnvVarIndex++] = envVarToken;
        }
        return envTokenArray;
    }

    /**
     * Name and value pair that getEnvTokens joins as NAME=value.
     */
    class EnvironmentVar {
        public EnvironmentVar(String name, String value) {
            fName = name;
            fValue = value;
        }

        public String fName = null;
        public String fValue = null;
    }

    /**
     * Wraps one thread that drains a process stream line by line. start() must come before join(),
     * since joining a thread that was never started returns at once.
     */
    class AsyncStreamReader {
        private Thread delegate;

        private OutputStream fBuffer = null;
        private InputStream fInputStream = null;
        private List<INewLineReader> lineListeners = null;
        private int maxLine = Integer.MAX_VALUE;

        public AsyncStreamReader(String name, InputStream inputStream, OutputStream buffer) {
            this(name, inputStream, buffer, new ArrayList<INewLineReader>());
        }

        public AsyncStreamReader(String name, InputStream inputStream, OutputStream buffer,
                List<INewLineReader> lineListenerList) {
            this(name, inputStream, buffer, lineListenerList, Integer.MAX_VALUE);
        }

        public AsyncStreamReader(String name, InputStream inputStream, OutputStream buffer,
                List<INewLineReader> lineListenerList, int maxNumLine) {
            fInputStream = inputStream;
            fBuffer = buffer;
            lineListeners = lineListenerList;
            maxLine = maxNumLine;
            // Any failure while reading is rethrown unchecked on the reader thread, which ends it;
            // join still returns, and the buffer keeps what was read up to that point.
            delegate = DaemonThread.factory.newThread(name, new Runnable() {
                @Override
                public void run() {
                    try {
                        readCommandOutput();
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
        }

        public void start() {
            delegate.start();
        }

        public void join() throws InterruptedException {
            delegate.join();
        }

        protected void readCommandOutput() throws IOException {
            BufferedReader bufOut = new BufferedReader(new InputStreamReader(fInputStream));
            String line = null;
            PrintStream ps = null;
            boolean bByteArrayBuffer = false;

            if (fBuffer != null) {
                boolean autoFlush = true;
                // autoFlush pushes each printed line through to fBuffer at once, which matters
                // when fBuffer is not an in-memory stream.
                ps = new PrintStream(fBuffer, autoFlush);

                bByteArrayBuffer = fBuffer instanceof ByteArrayOutputStream;
            }

            int lineCount = 0;
            while ((line = bufOut.readLine()) != null) {
                if (ps != null && (!bByteArrayBuffer || (bByteArrayBuffer && maxLine > lineCount))) {
                    ps.println(line);
                }
                // Listeners run on this reader thread, in registration order, and get the line
                // with its terminator already removed.
                for (INewLineReader lineReader : lineListeners) {
                    lineReader.processNewLine(line);
                }
                lineCount++;
            }
            bufOut.close();
        }
    }

    /**
     * The next run uses this stream only while keepError is true; otherwise
     * startOutputAndErrorReadThreads replaces it with null.
     */
    public void setFCmdError(OutputStream cmdError) {
        fCmdError = cmdError;
    }

    /**
     * Set the output stream after the procss is launch is not recommended.
     * Please consider of using INewLineReader.
     *
     * @param cmdOutput
     */
    public void setFCmdOutput(OutputStream cmdOutput) {
        // The next run uses this stream only while keepOutput is true, and getCommandOutput then
        // returns its toString().
        fCmdOutput = cmdOutput;
    }

    public boolean isKeepError() {
        return keepError;
    }

    public void setKeepError(boolean keepError) {
        this.keepError = keepError;
    }

    public boolean isKeepOutput() {
        return keepOutput;
    }

    public void setKeepOutput(boolean keepOutput) {
        this.keepOutput = keepOutput;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public InputStream getInputScriptAsStream() {
        return inputScript;
    }

    public void setInputScriptAsStream(InputStream inputScript) {
        this.inputScript = inputScript;
    }

    /**
     * Empty or null input sets no script, so stdin is neither written nor closed. Otherwise a
     * newline is appended, so "y" becomes "y\n" and a command that reads lines sees a complete
     * one; the bytes use the platform default charset.
     */
    public void setInputScript(String inputScript) {
        if (!org.apache.commons.lang3.StringUtils.isEmpty(inputScript)) {
            // make sure it ends with a newline
            inputScript += "\n";
            this.inputScript = new ByteArrayInputStream(inputScript.getBytes());
        } else {
            this.inputScript = null;
        }
    }

    public String getCommandLine() {
        return cmdLine;
    }

    /**
     * Can be used to run SysCommandExecutor in a same way as in Linux shell
     *
     * @param arg
     * @throws IOException
     */
    public static void main(String[] arg) throws IOException {
        // Joins the arguments with spaces into one shell line and prints only stdout; stderr and
        // the exit status are not shown.
        if (arg.length == 0) {
            System.out.println("No command specified.");
            return;
        }
        String command = org.apache.commons.lang3.StringUtils.join(arg, ' ');
        SysCommandExecutor sce = new SysCommandExecutor();
        sce.runCommand(command);
        System.out.println("command :" + sce.getCommandLine());
        System.out.println("output : " + sce.getCommandOutput());
    }

    /**
     * Register before runCommand, because the list is handed to the reader thread when the run
     * starts.
     */
    public void addOutputLineReader(INewLineReader lineListener) {
        outputLineReaders.add(lineListener);
    }

    public void addErrorLineReader(INewLineReader lineListener) {
        errorLineReaders.add(lineListener);
    }


    /**
     * Called once per line of the stream, on the reader thread rather than on the caller's thread.
     */
    public interface INewLineReader {
        public void processNewLine(String line);
    }
}

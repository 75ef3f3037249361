/*
 * Exercises the shell command runner from CommandExecuterFactory. Commands run in a chosen working
 * folder and report their exit code and standard error; they can also capture output, write it to
 * a file, or run as a batch. A second test runs Java classes in this process by class name, with
 * Repeat and Quiet as the commands. Failures to load a class, parse options or redirect output
 * come back as UNEXPECTED_ERROR results rather than exceptions.
 */
package com.nortaro.aga.analysis.exec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.common.LightCommandLineApp;
import com.nortaro.aga.analysis.util.IJavaCommandProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandExecuterTest {

    /**
     * An in-process command: prints its word as many times as -n says.
     */
    public static class Repeat extends LightCommandLineApp implements IJavaCommandProcess {
        /**
         * The field is static so the test can read what the in-process run saw after the runner
         * has built and run its own instance.
         */
        static String lastWord;

        @Override
        public void setupCommand(String[] args) {
            // The option spec takes -n with a value, and run reads the word as the first
            // positional argument.
            initialize(args, "n:", "", 1);
        }

        @Override
        public void run() {
            lastWord = commandLine.getArgument(0);
            // The -n value is parsed on every pass of the loop test, so a non-numeric value throws
            // NumberFormatException from here.
            for (int i = 0; i < Integer.parseInt(getOption("n")); i++) {
                printWriter.println(lastWord);
            }
            // Flushing makes sure everything printed reaches the writer's target before run
            // returns.
            printWriter.flush();
        }

        @Override
        protected String getUsage() {
            return "Repeat -n count word";
        }
    }

    /**
     * An in-process command that cannot print to a LineWriter.
     */
    public static class Quiet implements IJavaCommandProcess {
        @Override
        public void setupCommand(String[] args) {
        }

        @Override
        public void run() {
        }
    }

    static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    @Test
    void commandsRunInTheWorkingFolderAndReportTheirOutcome(@TempDir Path dir) throws Exception {
        ICommandExecuter runner = CommandExecuterFactory.getRunner();
        File work = dir.resolve("work").toFile();
        // Setting the working folder creates it, as the next assertion shows.
        runner.setWorkingDirectory(work.getPath());
        assertTrue(work.isDirectory());

        Result ok = runner.exe("pwd > where.txt");
        assertEquals(0, ok.getExitCode());
        // pwd writes out the working folder, which shows that commands start there.
        assertEquals(Arrays.asList(work.getPath()), lines(new File(work, "where.txt")));
        assertEquals(0, runner.exe("grep nothing where.txt").getExitCode());
        // A missing file makes grep exit with 2, and that code comes back unchanged.
        assertEquals(2, runner.exe("grep nothing missing.txt").getExitCode());

        // The format string and its arguments are combined before the shell runs them.
        Result failed = runner.exe("echo %s >&2; exit 3", "bad");
        assertEquals(3, failed.getExitCode());
        assertTrue(failed.isNeedToExit());
        // The message names the program by the command's first word and quotes what it wrote to
        // standard error.
        assertEquals("Program 'echo' failed with exit code 3 and error message: 'bad'.", failed.getErrorMessage());
        // Repeated calls return the same text.
        assertEquals(failed.getErrorMessage(), failed.getErrorMessage());

        // Only exeWithOutput keeps standard output, one array entry per line; plain exe returns an
        // empty array.
        assertArrayEquals(new String[] { "a", "b" }, runner.exeWithOutput("echo a; echo %s", "b").getOutput());
        assertEquals(0, runner.exe("echo a").getOutput().length);

        File out = new File(work, "out/redirected.txt");
        // The missing out folder is created. The first call writes the file, the call with true
        // appends to it, and a later call without the flag replaces it.
        runner.exeRedirect(out, "echo %d", 1);
        runner.exeRedirect(out, true, "echo two");
        assertEquals(Arrays.asList("1", "two"), lines(out));
        runner.exeRedirect(out, "echo three");
        assertEquals(Arrays.asList("three"), lines(out));

        // Results come back in the same order as the wrappers. exeAll waits for every command, so
        // the slow command's file exists when it returns, and the relative r.txt lands in the
        // working folder.
        List<Result> all = runner.exeAll(new CommandWrapper[] { new PlainCommandWrapper("sleep 0.2; touch slow"),
                new WithOutputCommandWrapper("echo %s", "x"), new RedirectCommandWrapper(new File("r.txt"), "echo r"),
                new PlainCommandWrapper("exit 4") });
        assertEquals(4, all.size());
        assertEquals(0, all.get(0).getExitCode());
        assertTrue(new File(work, "slow").exists());
        assertArrayEquals(new String[] { "x" }, all.get(1).getOutput());
        assertEquals(Arrays.asList("r"), lines(new File(work, "r.txt")));
        // A nonzero exit inside a batch is reported in that command's own result and flagged for
        // exit.
        assertEquals(4, all.get(3).getExitCode());
        assertTrue(all.get(3).isNeedToExit());
    }

    @Test
    void javaCommandsRunInProcessAndCanPrintToAFile(@TempDir Path dir) throws Exception {
        ICommandExecuter runner = CommandExecuterFactory.getRunner();
        // The first word is a class name, which is loaded and run in this process; formatting
        // works as it does for shell commands.
        Result ok = runner.exeInprocess("%s -n 1 %s", Repeat.class.getName(), "hello");
        assertEquals(0, ok.getExitCode());
        assertEquals("hello", Repeat.lastWord);

        File out = dir.resolve("repeat.txt").toFile();
        // The redirect variant points the command's printWriter at the file, so both printed lines
        // land there.
        assertEquals(0, runner.exeInprocessRedirect(out, Repeat.class.getName() + " -n 2 hi").getExitCode());
        assertEquals(Arrays.asList("hi", "hi"), lines(out));

        // An unknown class gives UNEXPECTED_ERROR with the class name in the message instead of
        // throwing.
        Result unknown = runner.exeInprocess("no.such.Command x");
        assertEquals(ICommandExecuter.UNEXPECTED_ERROR, unknown.getExitCode());
        assertTrue(unknown.getErrorMessage().contains("no.such.Command"), unknown.getErrorMessage());
        // Quiet is not a line-writer report, so the redirect is refused and no file is created.
        Result quiet = runner.exeInprocessRedirect(dir.resolve("quiet.txt").toFile(), Quiet.class.getName());
        assertEquals(ICommandExecuter.UNEXPECTED_ERROR, quiet.getExitCode());
        assertTrue(quiet.getErrorMessage().contains("isn't an ILineWriterReport"), quiet.getErrorMessage());
        assertFalse(dir.resolve("quiet.txt").toFile().exists());
        // An option outside the -n spec also ends in UNEXPECTED_ERROR.
        assertEquals(ICommandExecuter.UNEXPECTED_ERROR, runner.exeInprocess(Repeat.class.getName() + " -x").getExitCode());
    }
}

/*
 * Runs shell commands through SysCommandExecutor and checks what comes back: the exit code, the
 * captured standard output and error text, and the lines handed to the registered listeners. A
 * second executor starts a command without waiting, and it waits for its async threads before its
 * output is read. The static exe helper returns the trimmed output lines or throws with the error
 * text.
 */
package com.nortaro.aga.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class SysCommandExecutorTest {

    @Test
    void commandsGetAFolderInputAndListenersOnTheirOutput(@TempDir Path dir) throws Exception {
        SysCommandExecutor sce = new SysCommandExecutor();
        sce.setWorkingDirectory(dir.toString());
        sce.setInputScript("pear\napple");
        List<String> out = new CopyOnWriteArrayList<>();
        List<String> err = new CopyOnWriteArrayList<>();
        sce.addOutputLineReader(out::add);
        sce.addErrorLineReader(err::add);
        // The whole string goes to a shell, so pwd, sort and the redirect to standard error all
        // run; sort reads the input script, which is why pear and apple come back in order.
        assertEquals(0, sce.runCommand("pwd; sort; echo warning >&2"));
        // Captured output joins lines with a newline and has no trailing one; toRealPath is used
        // because pwd prints the resolved directory.
        assertEquals(dir.toRealPath() + "\napple\npear", sce.getCommandOutput());
        assertEquals("warning", sce.getCommandError());
        assertEquals(Arrays.asList(dir.toRealPath().toString(), "apple", "pear"), out);
        assertEquals(Arrays.asList("warning"), err);
        // The command and its argument together give exit code 3, which is returned as it is.
        assertEquals(3, new SysCommandExecutor().runCommand("exit", "3"));

        SysCommandExecutor later = new SysCommandExecutor();
        later.setWorkingDirectory(dir.toString());
        Process process = later.runCommandNoWait("sleep 0.1; echo done > done.txt; echo done");
        assertEquals(0, process.waitFor());
        // This call comes after waitFor and before getCommandOutput, so the output collected
        // asynchronously is complete when it is read.
        later.waitForAsyncThreads();
        assertEquals("done", later.getCommandOutput());
        assertEquals(Arrays.asList("done"), Files.readAllLines(new File(dir.toFile(), "done.txt").toPath()));
    }

    @Test
    @Timeout(10)
    void exeGivesTheOutputLinesOrThrowsWithTheErrorText() throws Exception {
        // Surrounding spaces on each line are trimmed; a null input sends nothing, while the
        // second call feeds its input to head.
        assertArrayEquals(new String[] { "x", "y" }, SysCommandExecutor.exe("echo x; echo '  y  '", null));
        assertArrayEquals(new String[] { "given-input" }, SysCommandExecutor.exe("head -1", "given-input"));
        IOException e = assertThrows(IOException.class, () -> SysCommandExecutor.exe("echo broken >&2; exit 1", null));
        assertEquals("broken", e.getMessage());
    }
}

/*
 * Runs three command-line programs through their main methods and checks what they print.
 * System.out is swapped for a buffer during each call, and the captured text is split at newlines.
 */
package com.nortaro.aga.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line programs of this part, run through their main methods.
 */
class ProgramsTest {

    /**
     * Lets a main call that throws checked exceptions be passed as a lambda.
     */
    interface Main {
        void run() throws Exception;
    }

    static List<String> printed(Main main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            main.run();
        } finally {
            // Restored in finally so that a failing program does not leave later tests writing
            // into the buffer.
            System.setOut(out);
        }
        return Arrays.asList(buffer.toString().split("\n"));
    }

    @Test
    void sysCommandExecutorRunsTheCommandAndPrintsItsOutput() throws Exception {
        List<String> lines = printed(() -> SysCommandExecutor.main(new String[] { "echo", "hello", "there" }));
        // The executor echoes the command and then the command's output. With no arguments it
        // prints only a message.
        assertEquals(Arrays.asList("command :echo hello there", "output : hello there"), lines);
        assertEquals(Arrays.asList("No command specified."), printed(() -> SysCommandExecutor.main(new String[0])));
    }

    @Test
    void dateUtilsPrintsZoneOffsetsAndTheDateIn17Digits() throws Exception {
        List<String> lines = printed(() -> DateUtils.main(new String[0]));
        // The zone's display name between id and offset depends on the JVM's locale data.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Asia/Kolkata:   ") && l.endsWith(" 5:30")), lines.toString());
        // Only the two ends of each zone line are checked. These zones have half-hour offsets,
        // printed as hours:minutes with a sign only when negative.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("America/St_Johns:   ") && l.endsWith(" -3:30")), lines.toString());
        int n = lines.size();
        // The last two lines are each expected to be a 17-digit date string.
        assertTrue(lines.get(n - 2).matches("\\d{17}"), lines.get(n - 2));
        assertTrue(lines.get(n - 1).matches("\\d{17}"), lines.get(n - 1));
    }

    @Test
    void versionReporterPrintsTheFirstLineOfTheVersionFile(@TempDir Path root) throws Exception {
        Files.write(root.resolve(".VERSION"), "3.1.4\nignored\n".getBytes());
        // The property points the reporter at the folder holding .VERSION, and only the file's
        // first line is reported. The property is cleared afterwards so later tests do not see it.
        System.setProperty(VersionReporter.SYSTEM_PROPERTY, root.toString());
        try {
            List<String> lines = printed(() -> VersionReporter.main(new String[0]));
            assertEquals(1, lines.size());
            assertTrue(lines.get(0).endsWith(" version: 3.1.4"), lines.get(0));
        } finally {
            System.clearProperty(VersionReporter.SYSTEM_PROPERTY);
        }
    }
}

/*
 * Drives CommandLine.init and CommandLine.parse with a short-option spec, a long-option spec and
 * an expected argument count, checking how options, their values and positional arguments are
 * split, the generated usage text and the parse errors. In the short spec a colon marks an option
 * that takes a value, and in the long spec '=' follows name.
 */
package com.nortaro.aga.analysis.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandLineTest {

    /**
     * Parses argv against short options a and b, where b takes a value, and long options name and
     * verbose, expecting count positional arguments.
     */
    static CommandLine parse(int count, String... argv) {
        CommandLine line = new CommandLine();
        line.init(CommandLineTest.class, argv, "ab:", "name= verbose", count);
        return line;
    }

    @Test
    void optionsAndArgumentsAreSeparated() {
        CommandLine line = parse(2, "-a", "-b", "-3.5", "--name=x", "--verbose", "--logfile", "run.log", "in", "out");
        assertEquals("", line.get("a"));
        // A negative number is taken as the value of b, while -x in the same spot is refused in
        // the next test.
        assertEquals("-3.5", line.get("b"));
        assertEquals("x", line.get("name"));
        assertEquals("", line.get("verbose"));
        // logfile is not in the long spec, yet it is accepted and takes the next word as its
        // value.
        assertEquals("run.log", line.get("logfile"));
        assertArrayEquals(new String[] { "in", "out" }, line.getArguments());
        assertEquals("out", line.getArgument(1));
        assertEquals("CommandLineTest", line.getProgramName());
        assertEquals("x", parse(0, "--name", "x").get("name"));
        assertEquals(3, parse(CommandLine.ZERO_OR_MORE, "a", "b", "c").getNumArgs());
        // With a count of -1 and only --version given, parsing does not throw, although no
        // arguments at all fails with 'expected 1 or more'.
        assertEquals(1, parse(-1, "--version").size());
        String usage = parse(1, "f").guessUsage();
        assertTrue(usage.startsWith("Usage: CommandLineTest [-a] [-b value] [--name=<value>]"), usage);
        assertTrue(usage.endsWith(" [--name=<value>] [--verbose=<value>] filename"), usage);

        CommandLine parsed = CommandLine.parse(CommandLineTest.class, new String[] { "-a", "f" }, "a", "", 1);
        assertEquals("CommandLineTest", parsed.getShortProgramName());
        assertFalse(parsed.containsKey("b"));
        CommandLine flag = CommandLine.parse(CommandLineTest.class, new String[] { "--dir", "in.txt" }, "", "workdir= dir", 1);
        // dir has no '=' in the spec, so it is stored as an empty flag and in.txt stays a
        // positional argument.
        assertEquals("", flag.get("dir"));
        assertEquals("in.txt", flag.getArgument(0));
    }

    @Test
    void unknownOptionsAndWrongCountsAreRefused() {
        assertEquals("Option -c not recognized", assertThrows(CommandLineParseException.class, () -> parse(0, "-c")).getMessage());
        assertThrows(CommandLineParseException.class, () -> parse(0, "--other"));
        assertThrows(CommandLineParseException.class, () -> parse(0, "-b"));
        assertThrows(CommandLineParseException.class, () -> parse(0, "-b", "-x"));
        assertEquals("Found 1 arguments; expected 2", assertThrows(CommandLineParseException.class, () -> parse(2, "in")).getMessage());
        assertEquals("Found 0 arguments; expected 1 or more",
                assertThrows(CommandLineParseException.class, () -> parse(-1)).getMessage());
        assertThrows(IndexOutOfBoundsException.class, () -> parse(1, "in").getArgument(1));
    }
}

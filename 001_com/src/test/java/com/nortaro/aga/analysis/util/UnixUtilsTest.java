/*
 * Exercises file links, concatenation and command running on a Unix system, then rsync copies
 * through a stub remote shell, all inside JUnit temporary folders. Two UnixUtils classes are used:
 * the one in this package takes File sources, while the one in common.utils takes a path string
 * and runs rsync through a SysCommandExecutor.
 */
package com.nortaro.aga.analysis.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.common.utils.ProcessUtils;
import com.nortaro.aga.common.utils.SysCommandExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Unix helpers of analysis.util and common.utils, and ProcessUtils.
 */
class UnixUtilsTest {

    /**
     * Creates the folder first, so callers can name nested folders that do not exist yet.
     */
    static File write(Path dir, String name, String text) throws IOException {
        Files.createDirectories(dir);
        return Files.write(dir.resolve(name), text.getBytes()).toFile();
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file));
    }

    @Test
    void linksConcatenationAndCommands(@TempDir Path dir) throws Exception {
        assertTrue(UnixUtils.isOSUnix());
        File a = write(dir.resolve("src"), "a.txt", "A\n");
        File b = write(dir.resolve("src"), "b.txt", "B\n");

        // A null options argument still yields a symbolic link.
        UnixUtils.ln(null, a, dir.resolve("link.txt").toFile());
        assertTrue(Files.isSymbolicLink(dir.resolve("link.txt")));
        assertEquals("A\n", read(dir.resolve("link.txt")));
        com.nortaro.aga.common.utils.UnixUtils.ln("-s", b.getPath(), dir.resolve("other.txt").toFile());
        // The link holds the source path exactly as it was given.
        assertEquals(b.toPath(), Files.readSymbolicLink(dir.resolve("other.txt")));
        // The parent folder of the link does not exist, so linking fails.
        assertThrows(IOException.class, () -> UnixUtils.ln("-s", a, dir.resolve("absent/x").toFile()));

        // Each listed file gets a link of the same name inside the links folder.
        UnixUtils.lnAll(null, dir.resolve("src").toString(), dir.resolve("links").toFile(), new File[] { a, b });
        assertEquals("B\n", read(dir.resolve("links/b.txt")));

        File both = dir.resolve("both.txt").toFile();
        UnixUtils.cat(both, a, b);
        assertEquals("A\nB\n", read(both.toPath()));

        // Blank lines are dropped and surrounding spaces trimmed, and the single quotes do not
        // appear in the output.
        assertArrayEquals(new String[] { "1", "2" }, UnixUtils.runCommand("printf", "'1\\n\\n 2 \\n'"));
        // false exits with status 1, and the result is null.
        assertNull(UnixUtils.runCommand("false"));
        // The null and unknown names are skipped, and the first one found, true, wins over ls.
        assertEquals("true", ProcessUtils.firstExecutable(null, "no-such-program-here", "true", "ls"));
        assertNull(ProcessUtils.firstExecutable("no-such-program-here"));
    }

    @Test
    void rsyncCopiesFoldersToAndFromAUserAtHost(@TempDir Path dir) throws Exception {
        // -e names the remote shell for rsync, here a script under the stubs folder found through
        // the basedir system property.
        String options = " -a -e " + new File(System.getProperty("basedir"), "../stubs/rsh/rsh").getCanonicalPath() + " ";
        write(dir.resolve("local/sub"), "f.txt", "data\n");
        SysCommandExecutor sce = new SysCommandExecutor();
        // With the flag false the contents of local land directly in remote.
        assertEquals(0, com.nortaro.aga.common.utils.UnixUtils.rsyncLocalToRemote(null, options, "ann", "farhost",
                dir.resolve("remote").toString(), dir.resolve("local").toString(), false, sce));
        assertEquals("data\n", read(dir.resolve("remote/sub/f.txt")));
        // With the flag true the local folder itself is copied, giving remote/local/sub.
        assertEquals(0, com.nortaro.aga.common.utils.UnixUtils.rsyncLocalToRemote(null, options, "ann", "farhost",
                dir.resolve("remote").toString(), dir.resolve("local").toString(), true, new SysCommandExecutor()));
        assertEquals("data\n", read(dir.resolve("remote/local/sub/f.txt")));

        // The trailing slash copies the contents of sub, not the folder itself, into back.
        assertEquals(0, com.nortaro.aga.common.utils.UnixUtils.rsyncRemoteToLocal(null, options, "ann", "farhost",
                dir.resolve("remote/sub") + "/", dir.resolve("back").toString(), new SysCommandExecutor()));
        assertEquals(Arrays.asList("data"), Files.readAllLines(dir.resolve("back/f.txt")));
        // The user name may not be null.
        assertThrows(IllegalArgumentException.class, () -> com.nortaro.aga.common.utils.UnixUtils.rsyncRemoteToLocal(
                null, options, null, "farhost", "r", "l", sce));
    }
}

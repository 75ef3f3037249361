/*
 * Exercises file helpers on temporary trees built inside each test. One test copies, links,
 * searches, moves and deletes a small tree. The other measures disk use, counts entries, lists
 * sub-folders and parses a table file. Within each test, later steps use files made by earlier
 * ones, so their order matters.
 */
package com.nortaro.aga.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FileUtil, FileDirUtils and DiskUsageCalculator on trees the tests make.
 */
class FilesTest {

    static File write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.write(file, text.getBytes()).toFile();
    }

    static List<String> sorted(String[] paths) {
        List<String> list = new ArrayList<>(Arrays.asList(paths));
        Collections.sort(list);
        return list;
    }

    @Test
    void treesAreCopiedMovedLinkedFoundAndDeleted(@TempDir Path dir) throws Exception {
        write(dir.resolve("src/a.txt"), "one\ntwo\nthree");
        write(dir.resolve("src/sub/b.ma"), "x\n");
        // copyAll places the source folder itself inside the target, so b.ma ends up at
        // copy/src/sub. linkAll does the same with symbolic links for the files.
        FileUtil.copyAll(dir.resolve("src").toFile(), dir.resolve("copy").toFile());
        assertEquals("x\n", new String(Files.readAllBytes(dir.resolve("copy/src/sub/b.ma"))));
        FileUtil.linkAll(dir.resolve("src").toFile(), dir.resolve("links").toFile());
        assertTrue(Files.isSymbolicLink(dir.resolve("links/src/sub/b.ma")));

        assertEquals(List.of(dir.resolve("src/a.txt").toString()), sorted(FileUtil.findFiles(dir.resolve("src").toFile(), "*.txt")));
        assertEquals(0, FileUtil.findFiles(dir.resolve("none").toFile(), "*").length);
        // Three b.ma entries exist by now: the original, the copy and the link. So findAllFiles is
        // expected to count the link too.
        assertEquals(3, FileUtil.findAllFiles(dir.toFile(), "b.ma").size());
        assertEquals(1, FileUtil.findFiles(dir.resolve("copy/src/sub").toFile(), new MaFilter()).length);
        assertEquals(3, FileUtil.getLineCount(dir.resolve("src/a.txt").toFile()));
        // The words one, two and three give 3 + 3 + 5 = 11, so the two newlines are not counted.
        // The line count is 3 even though there is no final newline.
        assertEquals(11, FileUtil.getCharCount(dir.resolve("src/a.txt").toFile()));
        assertEquals("a", FileUtil.getBaseName("/x/a.txt"));
        assertEquals("txt", FileUtil.getExtension("/x/a.txt"));
        // The relative path is resolved against /x/w: .. steps up to /x and . is dropped, giving
        // /x/y/z.
        assertEquals(new File("/x/y/z"), FileUtil.canonicalFile("/x/w", "../y/./z"));

        Files.createDirectories(dir.resolve("moved/sub"));
        // moved/sub already exists, so the contents are expected to merge into it. Afterwards the
        // source files are gone.
        FileUtil.moveContents(dir.resolve("copy/src").toFile(), dir.resolve("moved").toFile());
        assertTrue(Files.exists(dir.resolve("moved/sub/b.ma")));
        assertFalse(Files.exists(dir.resolve("copy/src/a.txt")));
        // Files whose names match the regular expression are kept, here a.txt. Others anywhere
        // down the tree, such as sub/b.ma, are removed.
        FileUtil.deleteAllExceptQuietly(dir.resolve("moved").toFile(), ".*\\.txt");
        assertTrue(Files.exists(dir.resolve("moved/a.txt")));
        assertFalse(Files.exists(dir.resolve("moved/sub/b.ma")));
        FileUtil.deleteAll(dir.resolve("moved").toFile());
        assertFalse(Files.exists(dir.resolve("moved")));

        File temp = FileUtil.createTempDir("tmp", ".d", dir.toFile());
        assertTrue(temp.isDirectory());
        File touched = new File(temp, "touched");
        FileUtil.touch(touched);
        assertTrue(touched.isFile());

        Params params = new Params();
        params.put("out", dir.resolve("out/deep").toString());
        // getOutputFolder returns the stored path and creates the folder along with any missing
        // parents. A key with no value is refused.
        assertEquals(params.get("out"), FileUtil.getOutputFolder(params, "out"));
        assertTrue(Files.isDirectory(dir.resolve("out/deep")));
        assertThrows(IllegalArgumentException.class, () -> FileUtil.getOutputFolder(params, "missing"));
    }

    @Test
    void foldersAreMeasuredListedAndReadAsTables(@TempDir Path dir) throws Exception {
        write(dir.resolve("d/a.bin"), "12345");
        write(dir.resolve("d/e/b.bin"), "1234567890");
        write(dir.resolve("outside/c.bin"), "1234567");
        Files.createSymbolicLink(dir.resolve("d/out"), dir.resolve("outside"));
        // d holds 5 + 10 = 15 bytes of its own, and with false the link out adds nothing. The
        // calculator given true follows the link and adds the 7 bytes of c.bin, giving 22.
        assertEquals(15, FileDirUtils.getFolderDiskUsage(dir.resolve("d").toFile(), false));
        assertEquals(22, new DiskUsageCalculator(dir.resolve("d").toFile(), true).getDiskUsage());
        assertEquals(6, FileDirUtils.countFilesAndDirsInTree(dir.resolve("d").toFile(), null));
        assertEquals(2, FileDirUtils.countFilesAndDirsInTree(dir.resolve("d").toFile(), "e"));
        assertTrue(FileDirUtils.getFolderDiskUsageUnix(dir.resolve("d").toFile()) >= 15);
        // A missing folder gives 0 rather than an error.
        assertEquals(0, FileDirUtils.getFolderDiskUsageUnix(dir.resolve("none").toFile()));
        // Sizes go up in steps of 1024. 1536 / 1024 is 1.5 KB, and a whole result such as 3 GB
        // shows no decimals. TB is the top unit, so 2000 << 40 stays 2000 TB.
        assertEquals("1.5 KB", FileDirUtils.getDiskSizeInString(1536));
        assertEquals("3 GB", FileDirUtils.getDiskSizeInString(3L * 1024 * 1024 * 1024));
        assertEquals("2000 TB", FileDirUtils.getDiskSizeInString(2000L << 40));
        List<String> subFolders = new ArrayList<>();
        for (File folder : FileDirUtils.getSubFolders(dir.resolve("d").toFile())) {
            subFolders.add(folder.getName());
        }
        Collections.sort(subFolders);
        // The symbolic link to a folder counts as a sub-folder.
        assertEquals(List.of("e", "out"), subFolders);
        assertEquals("a" + File.separator + "b", FileDirUtils.concatPath("a", "b"));
        // The boolean form joins with a forward slash whatever the platform separator is.
        assertEquals("a/b", FileDirUtils.concatPath(true, "a", "b"));
        assertTrue(FileDirUtils.mkdirs(dir.resolve("m/n").toFile()));

        // Lines starting with #? hold properties split at the first =, so url keeps ?a=b and total
        // keeps 3=4. The ## line gives the column header, plain # lines and blank lines are
        // skipped, and a property line after the rows is still read.
        File table = write(dir.resolve("t.txt"), "#?run=r1\n#?url=http://h/?a=b\n#comment\n##name\tcount\nx\t1\n\ny\t2\n#?total=3=4\n");
        TableData data = FileDirUtils.readTableDataFile(table);
        assertEquals("r1", data.getProperty("run"));
        assertEquals("http://h/?a=b", data.getProperty("url"));
        assertEquals("3=4", data.getProperty("total"));
        assertEquals(2, data.getNumColumns());
        assertEquals(2, data.getNumRows());
        assertEquals("2", data.getValue("count", 1));
        assertEquals(List.of("x", "y"), data.getColumn("name"));
        // An empty file and a missing file both give null, not an empty table or an exception.
        assertNull(FileDirUtils.readTableDataFile(write(dir.resolve("empty.txt"), "")));
        assertNull(FileDirUtils.readTableDataFile(dir.resolve("absent.txt").toFile()));
        assertArrayEquals(new String[] { "name", "count" }, new String[] { data.getColumnName(0), data.getColumnName(1) });
    }
}

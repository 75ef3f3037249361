/*
 * Runs the same sequence of calls through the Store and ByteStream facades twice, first on the
 * real file system and then with an in-memory delegate, and compares what each run recorded. Each
 * step adds its result to a list, including the classes of expected exceptions, so both runs must
 * agree on return values, lengths, bytes read, listings and failures. Before comparing, each run's
 * temporary root path is replaced by ROOT in the text of the list. The delegates are static, so
 * each test resets them afterwards to keep later tests on real files.
 */
package com.nortaro.aga.analysis.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The same steps through the Store and ByteStream facades, on the file system and in memory.
 */
class StoreTest {

    /**
     * The delegate is static state; without the reset, later tests would keep using the in-memory
     * store.
     */
    @AfterEach
    void realFiles() {
        Store.resetDefault();
        ByteStream.resetDefault();
    }

    static List<Object> storeSteps(File root) throws IOException {
        List<Object> seen = new ArrayList<>();
        File a = new File(root, "a");
        File f = new File(a, "f.txt");
        // The root is made first and its result is not recorded; the later steps depend on it
        // existing.
        Store.mkdirs(root);
        // Entries 0 to 3: making a, making b/c with its parents, making leaf inside it, and
        // whether b/c is a folder.
        seen.add(Store.mkdir(a));
        seen.add(Store.mkdirs(new File(a, "b/c")));
        seen.add(Store.mkdir(new File(a, "b/c/leaf")));
        seen.add(Store.isDirectory(new File(a, "b/c")));
        try (Writer writer = Store.createWriter(f)) {
            writer.write("hello\nworld");
        }
        try (OutputStream out = Store.createOutputStream(new File(a, "g.bin"))) {
            out.write(new byte[] { 1, (byte) 0xff, 3 });
        }
        // Entry 4: "hello\nworld" is 11 characters, so a run on disk records "true true false 11".
        seen.add(Store.exists(f) + " " + Store.isFile(f) + " " + Store.isDirectory(f) + " " + Store.length(f));
        try (BufferedReader reader = new BufferedReader(Store.createReader(f))) {
            seen.add(reader.readLine());
        }
        try (InputStream in = Store.createInputStream(new File(a, "g.bin"))) {
            // The bytes read back are 1, 255 and 3, summing to 259; 0xff must come back as 255,
            // not -1.
            seen.add(in.read() + in.read() + in.read());
        }
        Store.copyFile(new File(a, "g.bin"), new File(a, "h.bin"));
        // The length of a file that does not exist is recorded too, and must be the same in both
        // runs.
        seen.add(Store.length(new File(a, "h.bin")) + " " + Store.length(new File(a, "none")));
        Store.copyFile(f, new File(a, "copy.txt"));
        // The copy is moved into a subfolder; the next step checks the old name is gone and the
        // moved file has the same 11 bytes.
        seen.add(Store.rename(new File(a, "copy.txt"), new File(a, "b/moved.txt")));
        seen.add(Store.exists(new File(a, "copy.txt")) + " " + Store.length(new File(a, "b/moved.txt")));
        // Listing is checked with both a name filter and a file filter.
        seen.add(Arrays.asList(Store.listFiles(a, (dir, name) -> name.endsWith(".txt"))));
        seen.add(Arrays.asList(Store.listFiles(a, file -> file.getName().startsWith("b"))));
        seen.add(Store.delete(f) + " " + Store.exists(f));
        // Writing into a missing folder and reading the deleted file must both throw
        // FileNotFoundException; the class is recorded for the comparison.
        seen.add(assertThrows(FileNotFoundException.class, () -> Store.createWriter(new File(root, "none/x.txt"))).getClass());
        seen.add(assertThrows(FileNotFoundException.class, () -> Store.createReader(f)).getClass());
        return seen;
    }

    static List<Object> byteStreamSteps(File root) throws IOException {
        List<Object> seen = new ArrayList<>();
        File d = new File(root, "d");
        File f = new File(d, "f.bin");
        seen.add(ByteStream.mkdirs(d));
        try (OutputStream out = ByteStream.createOutputStream(f)) {
            out.write(new byte[] { 4, 5 });
        }
        seen.add(ByteStream.exists(f) + " " + ByteStream.isFile(f) + " " + ByteStream.isDirectory(f) + " " + ByteStream.isDirectory(d));
        try (InputStream in = ByteStream.createInputStream(f)) {
            // Entry 2: the bytes 4 and 5 read back give 4 * 10 + 5 = 45.
            seen.add(in.read() * 10 + in.read());
        }
        File g = new File(d, "g.bin");
        // After the rename, f no longer exists and g does.
        seen.add(ByteStream.rename(f, g) + " " + ByteStream.exists(f) + " " + ByteStream.exists(g));
        seen.add(Arrays.asList(ByteStream.listFiles(d, (dir, name) -> true)));
        seen.add(ByteStream.delete(g) + " " + ByteStream.exists(g));
        ByteStream.mkdirs(new File(d, "sub"));
        ByteStream.mkdirs(new File(root, "dd"));
        // Empty files are made directly in d, in its subfolder sub, and in the sibling dd, whose
        // path begins with the same letters as d; all must show up in the listings of d the same
        // way on disk and in memory.
        for (File file : new File[] { new File(d, "x.txt"), new File(d, "y.bin"), new File(d, "sub/p.txt"), new File(d, "sub/q.txt"), new File(root, "dd/z.bin") }) {
            ByteStream.createOutputStream(file).close();
        }
        seen.add(Arrays.asList(ByteStream.listFiles(d, (dir, name) -> name.endsWith(".txt"))));
        // Sorted because the order in which a folder lists its files is not fixed on disk.
        seen.add(Arrays.stream(ByteStream.listFiles(d, (dir, name) -> !name.endsWith(".bin"))).sorted().toList());
        // "su" is only a name prefix of the folder sub and is not itself a folder.
        seen.add(ByteStream.isDirectory(new File(d, "su")));
        // g was deleted above, so opening it fails.
        seen.add(assertThrows(FileNotFoundException.class, () -> ByteStream.createInputStream(g)).getClass());
        return seen;
    }

    /**
     * The two runs saw the same results, once each run's root folder is set aside.
     */
    static void assertSameSteps(List<Object> onDisk, Path disk, List<Object> inMemory, Path memory) {
        // For example, "[true, ROOT/d/g.bin]" in both runs compares equal although their temporary
        // folders differ.
        assertEquals(onDisk.toString().replace(disk.toString(), "ROOT"), inMemory.toString().replace(memory.toString(), "ROOT"));
    }

    @Test
    void storesGiveTheSameResultsOnDiskAndInMemory(@TempDir Path disk, @TempDir Path memory) throws Exception {
        List<Object> onDisk = storeSteps(disk.toFile());
        // From here on, every Store call goes to the memory store until the reset after the test.
        Store.setDelegateForTesting(new MemoryStore());
        List<Object> inMemory = storeSteps(memory.toFile());
        assertSameSteps(onDisk, disk, inMemory, memory);
        assertEquals("hello", onDisk.get(5));
        assertEquals("true true false 11", onDisk.get(4));
        // The in-memory run wrote nothing into its real temporary folder.
        assertEquals(memory.toFile().listFiles().length, 0);
    }

    @Test
    void byteStreamsGiveTheSameResultsOnDiskAndInMemory(@TempDir Path disk, @TempDir Path memory) throws Exception {
        List<Object> onDisk = byteStreamSteps(disk.toFile());
        ByteStream.setDelegateForTesting(new MemoryByteStream());
        List<Object> inMemory = byteStreamSteps(memory.toFile());
        assertSameSteps(onDisk, disk, inMemory, memory);
        assertEquals(45, onDisk.get(2));
    }
}

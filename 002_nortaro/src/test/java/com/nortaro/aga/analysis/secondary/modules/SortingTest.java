/*
 * Checks the GFF line comparators on small hand-made inputs, then checks that a file too big for a
 * single 2048-line block comes out of MultiChannelSorter in order with every line kept. The helper
 * sorted copies its arguments into a list and sorts them with the given comparator. The second
 * test writes 10,000 generated lines plus one comment line to a temporary file. It sorts the file
 * through a sorter whose parse hands back the raw line, then compares the output with an in-memory
 * sort.
 */
package com.nortaro.aga.analysis.secondary.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SortingTest {

    static List<String> sorted(Comparator<String> comparator, String... lines) {
        // Copying into an ArrayList leaves the varargs array unchanged by the sort.
        List<String> list = new ArrayList<>(Arrays.asList(lines));
        Collections.sort(list, comparator);
        return list;
    }

    @Test
    void comparatorsOrderRawGffLines() {
        // The header line sorts first, and 1_2_3_F3 precedes 1_10_3_F3, so the underscore fields
        // compare as numbers, not as text.
        assertEquals(Arrays.asList("#h", "1_2_3_F3\ts", "1_10_3_F3\ts", "2_1_1\ts"),
                sorted(GffComparators.bySeqname, "2_1_1\ts", "1_10_3_F3\ts", "#h", "1_2_3_F3\ts"));
        // The fourth column compares numerically: 2 comes before 10.
        assertEquals(Arrays.asList("a\ts\tr\t2\t", "a\ts\tr\t10\t"), sorted(GffComparators.byStart, "a\ts\tr\t10\t", "a\ts\tr\t2\t"));
        // The two lines with 3 in the last column come out as 1_1_1 then 1_1_2, against their
        // input order, so ties are broken by the first column.
        assertEquals(Arrays.asList("1_1_1\tx\t3", "1_1_2\tx\t3", "1_1_1\tx\t7"),
                sorted(GffComparators.byNumericLastColumn, "1_1_1\tx\t7", "1_1_2\tx\t3", "1_1_1\tx\t3"));
        // The name attribute decides before the start: i=1 with start 5 ranks ahead of i=2 with
        // start 3.
        assertEquals(Arrays.asList("1_1_1\ts\tr\t5\t\ti=1", "1_1_1\ts\tr\t3\t\ti=2", "1_1_1\ts\tr\t4\t\ti=2"),
                sorted(GffComparators.byRefThenStartThenName, "1_1_1\ts\tr\t4\t\ti=2", "1_1_1\ts\tr\t5\t\ti=1", "1_1_1\ts\tr\t3\t\ti=2"));
        assertEquals(Arrays.asList("x\t1_5", "x\t2_1"), sorted(GffComparators.byLabel, "x\t2_1", "x\t1_5"));
        // Here "#" sorts first and "." sorts last.
        assertEquals(Arrays.asList("#", "1\ts\tr\t5\t9\t0\t+\t.\taID=1", "2\ts\tr\t1\t9\t0\t+\t.\taID=1", "."),
                sorted(GffComparators.byGff3Start, ".", "2\ts\tr\t1\t9\t0\t+\t.\taID=1", "#", "1\ts\tr\t5\t9\t0\t+\t.\taID=1"));
        assertEquals(Arrays.asList("a=x;zzz=a", "a=y;zzz=b"), sorted(GffComparators.byGff3Label, "a=y;zzz=b", "a=x;zzz=a"));
    }

    @Test
    void aFileLargerThanABlockIsSortedWithEveryLine(@TempDir Path dir) throws Exception {
        // A fixed seed makes the random start values the same on every run.
        Random random = new Random(7);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 10000; i++) {
            lines.add("1_1_" + i + "\tsolid\tread\t" + random.nextInt(100000) + "\t0");
        }
        List<String> withComment = new ArrayList<>(lines);
        // The comment sits mid-file, and the expected size of 10000 shows it is dropped from the
        // output.
        withComment.add(5000, "#inside a block");
        Path input = Files.write(dir.resolve("in.gff"), withComment);
        MultiChannelSorter<String> sorter = new MultiChannelSorter<String>(2048, 2, dir.toFile()) {
            @Override
            protected String parse(String rawLine) {
                return rawLine;
            }
        };
        File output = sorter.sort(input.toFile(), GffComparators.byStart);
        List<String> result = Files.readAllLines(output.toPath());
        assertEquals(10000, result.size());
        List<String> expected = new ArrayList<>(lines);
        Collections.sort(expected, GffComparators.byStart);
        List<String> starts = new ArrayList<>();
        List<String> expectedStarts = new ArrayList<>();
        // Only the start columns are compared, because lines with equal starts may come out in any
        // order.
        for (int i = 0; i < result.size(); i++) {
            starts.add(result.get(i).split("\t")[3]);
            expectedStarts.add(expected.get(i).split("\t")[3]);
        }
        assertEquals(expectedStarts, starts);
        // Sorting both lists as plain text and comparing them proves each input line appears
        // exactly once.
        Collections.sort(result);
        Collections.sort(lines);
        assertEquals(lines, result);
    }
}

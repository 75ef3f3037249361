/*
 * Runs the scheme's main with standard output captured and checks that it prints the four colours
 * in order. Each header must be followed by pentamers that the scheme itself maps to that colour,
 * and all 1024 five-base strings must appear.
 */
package com.nortaro.aga.analysis.cs.decode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class Classic2BETest {

    @Test
    void mainPrintsEachColourWithItsPentamers() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Output goes to a buffer with autoflush on, and the finally block restores the real
        // stream even if main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            Classic2BE.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        Classic2BE scheme = new Classic2BE();
        Set<String> pentamers = new HashSet<>();
        // The count starts at -1, so the first header must read Color 0.
        int color = -1;
        for (String line : buffer.toString().split("\n")) {
            if (line.startsWith("Color\t")) {
                assertEquals("Color\t" + (color + 1), line);
                color++;
            } else {
                assertEquals(color, scheme.getColor(line), line);
                pentamers.add(line);
            }
        }
        assertEquals(3, color);
        // Since 4^5 = 1024, every possible pentamer was printed under some colour.
        assertEquals(1024, pentamers.size());
        // The colour of a pentamer is that of its first two bases: AC is 1, GA is 2, TA is 3.
        assertEquals(1, scheme.getColor("ACGTA"));
        assertEquals(2, scheme.getColor("GATTC"));
        assertEquals(3, scheme.getColor("TAAAA"));
    }
}

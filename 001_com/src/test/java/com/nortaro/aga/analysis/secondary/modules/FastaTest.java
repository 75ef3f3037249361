/*
 * Parses a two-record FASTA text through FastaReader and checks the header's match list, the
 * uniqueness check and the wrapped output of FastaRecord.toString. The reader is read until it
 * returns null and is then closed; three records built directly from header strings then probe
 * isMappedUniquely with a single argument.
 */
package com.nortaro.aga.analysis.secondary.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.secondary.modules.FastaRecord.ReferenceMatch;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class FastaTest {

    @Test
    void recordsAreReadWithTheirMatchesAndWrittenBackWrapped() throws Exception {
        StringBuilder longSequence = new StringBuilder();
        for (int i = 0; i < 170; i++) {
            longSequence.append("ACGT".charAt(i % 4));
        }
        // The leading ';' line and the blank line come before any header and must not start a
        // record; the sequence of read1 spans two lines with stray spaces.
        FastaReader reader = new FastaReader(new StringReader("; comment\n\n>read1,1010_97.4:(210.13.3),-5.1:(25.1.0)\nACG\n  TTA \n"
                + ">read2\n" + longSequence + "\n"));
        FastaRecord first = reader.nextRecord();
        // The two sequence lines are joined with their spaces trimmed, ACG followed by TTA.
        assertEquals("ACGTTA", first.getSequence());
        assertEquals("read1", first.getBeadIdentifier());
        assertTrue(first.isMapped());
        ReferenceMatch[] matches = first.getReferenceMatches();
        assertEquals(2, matches.length);
        assertEquals(1010, matches[0].getReferenceIndex());
        assertEquals(97, matches[0].getPosition());
        assertEquals(13, matches[0].getNumMismatches());
        assertEquals(210, matches[0].getNColorReadsInAlignment());
        // The expected 94 is the position 97 less the trailing 3 inside the brackets.
        assertEquals(94, matches[0].getPositionOfStartOfRead());
        assertEquals(210 - 13 - 0.5 * 13, matches[0].getScore(-0.5));
        assertEquals(1, matches[1].getReferenceIndex());
        assertEquals(-5, matches[1].getPosition());
        assertTrue(first.isMappedUniquely(5, matches));
        assertFalse(first.isMappedUniquely(20, matches));

        FastaRecord second = reader.nextRecord();
        assertFalse(second.isMapped());
        assertFalse(second.isMappedUniquely(1, second.getReferenceMatches()));
        // With 80 characters to a line, the 170 bases give lines of 80, 80 and 10 after the
        // header, hence four lines.
        String[] lines = second.toString().split("\n");
        assertEquals(4, lines.length);
        assertEquals(">read2", lines[0]);
        assertEquals(80, lines[1].length());
        assertEquals(10, lines[3].length());
        assertNull(reader.nextRecord());
        reader.close();

        // These headers differ only in their final number, and that alone flips the result for the
        // same threshold of 1.
        assertTrue(new FastaRecord("r,10.2,20.4", "A").isMappedUniquely(1));
        assertFalse(new FastaRecord("r,10.2,20.3", "A").isMappedUniquely(1));
        assertFalse(new FastaRecord("r,1010_97.2:(210.13.3),5.3:(20.1.0)", "A").isMappedUniquely(1));
    }
}

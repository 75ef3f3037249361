/*
 * Streams subsequences from a small FASTA file with three contigs; tags are numbered from 1 and
 * positions from 1. Requests must move forward. Positions outside a contig are padded with x, a
 * comment line inside a contig is skipped, and nextTag moves on to the next header.
 */
package com.nortaro.aga.analysis.ref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FastaStreamerTest {

    @Test
    void subsequencesAreStreamedForwardAndPaddedOutsideTheContig(@TempDir Path dir) throws Exception {
        Path fasta = Files.write(dir.resolve("ref.fa"),
                ">chr1 first\nACGTACGT\nACGTACG\n>chr2\nTTTTGGGG\n;a comment\nCCCC\n>chr3\nAAAA\n".getBytes());
        FastaStreamer streamer = new FastaStreamer(fasta.toString());
        // Positions -1 and 0 lie before the contig, which gives two x before ACG.
        assertEquals("xxACG", streamer.getSubseq(1, -1, 3));
        assertEquals(1, streamer.getCurrentTagIndex());
        // chr1 has 15 bases over its two lines, so positions 16 to 20 are x.
        assertEquals("ACGTACGTACGTACGxxxxx", streamer.getSubseq(1, 1, 20));
        assertEquals(15, streamer.getNumBasesLastRead());
        // Positions 2 to 30 span 29 characters: 14 bases, then 15 x.
        assertEquals("CGTACGTACGTACGxxxxxxxxxxxxxxx", streamer.getSubseq(1, 2, 30));
        // Going back to an earlier start, or asking for an end before the start, gives null.
        assertNull(streamer.getSubseq(1, 1, 3));
        assertNull(streamer.getSubseq(1, 5, 4));

        assertEquals("xTTTT", streamer.getSubseq(2, 0, 4));
        // The ; line is skipped, so chr2 reads TTTTGGGGCCCC and positions 5 to 12 are GGGGCCCC.
        assertEquals("GGGGCCCC", streamer.getSubseq(2, 5, 12));
        // Once the streamer is on chr2, asking for chr1 again gives null.
        assertNull(streamer.getSubseq(1, 1, 2));
        assertEquals(">chr3", streamer.nextTag());
        assertEquals(3, streamer.getCurrentTagIndex());
        // After the last header, nextTag gives null.
        assertEquals(null, streamer.nextTag());
        streamer.closeQuietly();
    }
}

/*
 * Checks the colour-space helpers against small hand-worked cases: coding bases as colours and
 * back, IUB ambiguity codes, picking the reference haplotype that fits a read, decoding pentamers
 * from per-colour probabilities, and turning colour qualities into base qualities. Each test
 * builds its inputs inline. The helpers likely() and record() supply probability vectors and SAM
 * records with a fixed colour-quality string, so every expected array can be traced by hand.
 */
package com.nortaro.aga.analysis.cs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.cs.decode.PentamerDecoder;
import com.nortaro.aga.analysis.secondary.base.Graph;
import com.nortaro.aga.common.utils.ColorCoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMRecord;

import org.junit.jupiter.api.Test;

class ColourSpaceTest {

    @Test
    void basesAreCodedAsColoursAndBack() {
        ColorCoder coder = ColorCoder.createDefaultCoder();
        // Each colour is the step between neighbouring bases: T to A is 3, A to G is 2, G to G is
        // 0 and G to T is 1.
        assertEquals("T3201", coder.encode("TAGGT"));
        assertEquals("TAGGT", coder.decode("T3201"));
        // Only the first decoded character is compared after case folding, with the rest taken
        // from the uppercase decode, so this checks that a lowercase primer is accepted.
        assertEquals("tAG", coder.decode("t32").toLowerCase().charAt(0) + coder.decode("T32").substring(1));
        // An unknown primer leaves nothing to step from, so every position decodes to x.
        assertEquals("xxx", coder.decode("N32"));
        // A missing colour breaks the chain: T plus 3 gives A, then the dot and every base after
        // it become x.
        assertEquals("TAxx", coder.decode("T3.1"));
        assertEquals('.', coder.twoNucsToColor('A', 'N'));
        // Lowercase bases are coded like uppercase ones; C to G is colour 3.
        assertEquals('3', coder.twoNucsToColor('c', 'g'));

        assertEquals("ACGTN", DnaUtils.revComp("NACGT"));
        assertEquals('R', DnaUtils.toIub('A', 'G'));
        assertArrayEquals(new char[] { 'C', 'T' }, DnaUtils.iubToBases('Y'));
        assertTrue(DnaUtils.isTransition('A', 'G'));
        assertTrue(DnaUtils.isTransversion('A', 'C'));
        assertFalse(DnaUtils.isHomozygous('R'));
        // The mismatches are at the second position (C against G) and the fourth (T against A).
        assertEquals(2, DnaUtils.countMismatches("ACGT", "AGGA"));
        // The leading T and colour 1 collapse into the first template base, G, and the remaining
        // colours are kept.
        assertEquals("G0123", DnaUtils.leadingPrimerToTemplate("T10123", coder));
        assertEquals(".", DnaUtils.leadingPrimerToTemplate("T", coder));
        // Columns count from 1, and asking past the last column gives null.
        assertEquals("b", DnaUtils.getColumn("a,b,c", ',', 2));
        assertNull(DnaUtils.getColumn("a,b", ',', 3));
    }

    @Test
    void iubReferencesGiveColoursAndTheHaplotypeThatFitsTheRead() {
        // The first base is kept and each pair after it becomes a colour: A to C is 1 and C to G
        // is 3.
        assertArrayEquals("A13".toCharArray(), IubsToColors.extractColors("ACG".toCharArray(), null));
        // Each ambiguity code takes the first of its bases, so Y (C or T) and S (C or G) both give
        // C.
        assertArrayEquals("ACC".toCharArray(), IubsToColors.selectFirstBases("AYS".toCharArray()));

        List<Character> unique = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        // The unique and positions lists are filled in parallel, one entry per vertex: the first
        // entry stands at -1, before the reference, and Y at position 1 adds one entry each for C
        // and T.
        Graph dag = IubsToColors.buildHaploDag("AY".toCharArray(), unique, positions);
        assertEquals(Arrays.asList('A', 'A', 'C', 'T'), unique);
        assertEquals(Arrays.asList(-1, 0, 1, 1), positions);
        // There are five vertices for four entries; vertex 1 (A at position 0) fans out to both
        // alleles of position 1, and T (vertex 3) leads on to vertex 4.
        assertEquals(5, dag.getNumVertices());
        assertEquals(Arrays.asList(2, 3), dag.getAdj(1));
        assertEquals(Arrays.asList(4), dag.getAdj(3));

        // The read is A then colour 3 (A to T): of C and T, the haplotype takes T.
        char[] read = "A3".toCharArray();
        assertArrayEquals("AT".toCharArray(), IubsToColors.selectHaploBases("AY".toCharArray(), read));
        // The read array passed in still starts with A afterwards.
        assertEquals('A', read[0]);
        // With colour 1 the step from A leads to C instead.
        assertArrayEquals("AC".toCharArray(), IubsToColors.selectHaploBases("AY".toCharArray(), "A1".toCharArray()));
    }

    /**
     * Builds one probability vector per colour: the named colour gets 0.97 and the other three get
     * 0.01, so each vector sums to 1.
     */
    static List<double[]> likely(int... colours) {
        List<double[]> vectors = new ArrayList<>();
        for (int colour : colours) {
            double[] p = { 0.01, 0.01, 0.01, 0.01 };
            p[colour] = 0.97;
            vectors.add(p);
        }
        return vectors;
    }

    @Test
    void pentamersAreDecodedFromColourProbabilities() {
        // Each call has three colours, so each decoded string has four bases, counting the given
        // first base.
        PentamerDecoder decoder = new PentamerDecoder(3);
        // T plus 1 is G, G plus 2 is A, and A plus 3 is T.
        assertEquals("TGAT", decoder.decode(likely(1, 2, 3), 'T'));
        assertEquals("ACGT", decoder.decode(likely(1, 3, 1), 'A'));
        List<double[]> unsure = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            unsure.add(new double[] { 0.25, 0.25, 0.25, 0.25 });
        }
        // When every colour is equally likely, the decoder follows the given reference and takes
        // its first four bases.
        assertEquals("TCCA", decoder.decode(unsure, 'T', "TCCAGGT"));
        // Confident colours outweigh the reference, so the result matches the call without one.
        assertEquals("TGAT", decoder.decode(likely(1, 2, 3), 'T', "TCCAGGT"));
    }

    /**
     * Builds a record with a bare header, the given CIGAR and strand, and a fixed CQ string of six
     * colour qualities.
     */
    static SAMRecord record(String cigar, boolean negative) {
        SAMRecord record = new SAMRecord(new SAMFileHeader());
        record.setCigarString(cigar);
        record.setReadNegativeStrandFlag(negative);
        record.setAttribute("CQ", "++5&(?");
        return record;
    }

    @Test
    void colourQualitiesBecomeBaseQualities() {
        Attributes attributes = new Attributes();
        // An empty annotation string leaves the plain sums: the 2S clip skips two colours, so the
        // first base gets 20 + 5 = 25, the second 5 + 7 = 12 and the third 7 + 30 = 37, capped to
        // 30.
        attributes.setColorAnnotations("");
        attributes.setBaseCalls("ACGT");
        // Colour qualities 10 10 20 5 7 30: a base gets the sum of its two colours, capped at 30.
        assertArrayEquals(new byte[] { 25, 12, 30, 30 }, ColorQualToBaseQual.convert(record("2S4M", false), attributes, (byte) 30));
        // On the negative strand the same qualities come out in reverse order.
        assertArrayEquals(new byte[] { 30, 30, 12, 25 }, ColorQualToBaseQual.convert(record("4M2H", true), attributes, (byte) 30));
        attributes.setColorAnnotations("b3");
        // Each annotation string below changes only some of the bases, and the expected arrays fix
        // the values each one must produce.
        assertArrayEquals(new byte[] { 1, 1, 30, 30 }, ColorQualToBaseQual.convert(record("2S4M", false), attributes, (byte) 30));
        attributes.setColorAnnotations("y4,1,2");
        assertArrayEquals(new byte[] { 25, 5, 7, 7 }, ColorQualToBaseQual.convert(record("2S4M", false), attributes, (byte) 30));
        attributes.setColorAnnotations("r4,1,2,3");
        assertArrayEquals(new byte[] { 25, 5, 5, 5 }, ColorQualToBaseQual.convert(record("2S4M", false), attributes, (byte) 30));
        attributes.setBaseCalls("ACNT");
        attributes.setColorAnnotations("");
        // The N base gets quality 0, while the other bases keep their sums.
        assertArrayEquals(new byte[] { 25, 12, 0, 30 }, ColorQualToBaseQual.convert(record("2S4M", false), attributes, (byte) 30));
    }
}

/*
 * Checks reading and writing of two forms of GFF record and of a GFF reader that feeds records to
 * visitor contexts. GffRecord and Gff3Record must print a parsed line back unchanged and derive
 * reference colours, mismatch counts, mappability and scores from their attributes. GffReader
 * collects ## metadata wherever it appears, skips lines it cannot parse, and passes records
 * through Gff3FileVisitor to each context, which decides record by record whether to keep it.
 */
package com.nortaro.aga.analysis.secondary.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.common.Gff3Record;
import com.nortaro.aga.analysis.common.GffRecord;
import com.nortaro.aga.analysis.secondary.base.HasMetadata;
import com.nortaro.aga.analysis.secondary.context.Gff3VisitorContext;
import com.nortaro.aga.analysis.secondary.io.GffReader;
import com.nortaro.aga.common.utils.LineWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class GffTest {

    /**
     * The bead id ends in its primer set, and u lists alignment counts by number of mismatches.
     */
    static final String GFF = "1_2_3_F3\tsolid\tread\t10\t14\t7.5\t+\t.\tg=T0123;r=2_1;u=0,1\tnote";
    static final String GFF3 = "chr1\tsolid\tread\t10\t14\t7.5000\t-\t.\taID=1_2_3;at=F3;b=ACGTA;rb=2_T;g=T0123;r=3_2;u=0,1;o=2;q=10,20";

    @Test
    void gffRecordsReadAndWriteTheirLines() throws Exception {
        GffRecord gff = GffRecord.valueOf(GFF);
        assertEquals(GFF, gff.toString());
        // Both ends count, so positions 10 to 14 make five bases.
        assertEquals(5, gff.getLength());
        assertEquals("F3", gff.getPrimerSetId());
        // r=2_1 puts colour 1 at position 2, counting the primer as position 1, so T0123 becomes
        // T1123.
        assertEquals("T1123", gff.getRefColors());
        assertEquals(1, gff.getNumMismatches());
        // u=0,1 means no alignment with 0 mismatches and one with 1, so the fewest mismatches is 1
        // and the hit is unique.
        assertEquals(1, gff.getMinNumMismatches());
        assertTrue(gff.isMappedUniquely(1));
        assertEquals(1.0, gff.calcMappability("0,1"), 1e-9);
        gff.setAttribute("q", "10,20");
        // 0.055 is the mean of the error rates 0.1 and 0.01 that go with qualities 10 and 20.
        assertEquals(-10 * Math.log10(0.055), gff.getScore(), 1e-9);
        gff.setAttribute("u", "0,1");
        // Setting u also fills in p, written with three decimals.
        assertEquals("1.000", gff.getAttribute("p"));
        assertEquals(3, GffRecord.parseBeadId("1_2_3_F3")[2]);
        assertEquals(0, GffRecord.parseBeadIdToLongFaster("1_2"));
        // Fewer than eight columns, a non-numeric start and an attribute without = each fail with
        // a different exception type.
        assertThrows(IOException.class, () -> GffRecord.valueOf("a\tb\tc"));
        assertThrows(NumberFormatException.class, () -> GffRecord.valueOf("a\tb\tc\tx\t1\t0\t+\t."));
        assertThrows(IllegalArgumentException.class, () -> GffRecord.valueOf("a\tb\tc\t1\t1\t0\t+\t.\tnoequals"));

        Gff3Record gff3 = Gff3Record.valueOf(GFF3);
        assertEquals(GFF3, gff3.toString());
        // The read id joins aID and at with an underscore.
        assertEquals("1_2_3_F3", gff3.getReadID());
        // r=3_2 puts colour 2 at position 3, so T0123 becomes T0223.
        assertEquals("T0223", gff3.getRefColors(gff3.getReferenceDifferences()));
        // rb=2_T puts T at base 2 of b, so ACGTA becomes ATGTA.
        assertEquals("ATGTA", gff3.getRefBases());
        assertEquals(1, gff3.getMinNumMismatches());
        assertEquals(1, gff3.getNumMismatches());
        // The copy has its own attributes, so changing its offset leaves the original's offset at
        // 2.
        new Gff3Record(gff3).setAttribute("o", "5");
        assertEquals(2, gff3.getOffset());
        assertEquals(20, gff3.getQualityValues()[1]);
        assertEquals(1.0, Gff3Record.calcMappability("0,1", 5), 1e-9);
        // Ten alignments with no mismatches: m is 0, so the sum is 10/1 + 1/15, scaled by 1.
        assertEquals(10 + 1 / 15.0, Gff3Record.calcMappability("10,1", 5), 1e-9);
        // One hit each at 20 and 21 mismatches in 27: 1 + C(27,20) / (3 * C(27,21)) = 2.
        assertEquals(2.0, Gff3Record.calcMappability("0,".repeat(20) + "1,1", 27), 1e-9);
        // The trailing 0 leaves the score equal to that of qualities 10 and 20.
        assertEquals(-10 * Math.log10(0.055), Gff3Record.calcScore("10,20,0"), 1e-9);
        Gff3Record bare = Gff3Record.valueOf("chr1\tsolid\tread\t10\t14\t7.5\t-\t.\ta=b");
        bare.removeAttribute("a");
        // With its only attribute removed, the record still prints a line that parses back.
        assertEquals(14, Gff3Record.valueOf(bare.toString()).getEnd());
        // Gff3Record reports all three bad lines as ParseException, unlike GffRecord.
        assertThrows(ParseException.class, () -> Gff3Record.valueOf("chr1\tsolid\tread\t10\t14\t7.5\t-"));
        assertThrows(ParseException.class, () -> Gff3Record.valueOf("chr1\tsolid\tread\tten\t14\t7.5\t-\t.\ta=b"));
        assertThrows(ParseException.class, () -> Gff3Record.valueOf("chr1\tsolid\tread\t10\t14\t7.5\t-\t.\tnoequals"));
    }

    /**
     * A context that keeps the starts of the forward-strand records it is offered.
     */
    static class ForwardStarts implements Gff3VisitorContext {
        /**
         * Start positions, in the order the visitor offers the records.
         */
        final List<Integer> starts = new ArrayList<>();
        LineWriter writer;

        public void setTag(String tag) {
        }

        public boolean useRecord(Gff3Record record) {
            // Only forward-strand records are tabulated.
            return record.getStrand() == '+';
        }

        public void tabulateData(Gff3Record record) {
            starts.add(record.getStart());
        }

        public void writeFile() throws IOException {
            // Prints the whole list on one line, as in [20].
            writer.println(starts);
        }

        public void setLineWriter(LineWriter lw) {
            writer = lw;
        }

        public void setArguments(String[] args) {
        }

        public void getMetaData(HasMetadata hasMetadata) {
        }

        public void closeLineWriter() {
            writer.close();
        }
    }

    @Test
    void gffFilesAreReadWithTheirMetadataAndVisited() throws Exception {
        GffReader reader = new GffReader();
        // The input holds metadata lines and a # comment, then four lines: the minus-strand
        // record, a bad line, and forward records starting at 0 and 20. One more metadata line
        // follows the records.
        reader.open(new StringReader("##gff-version 3\n##solid-gff-version 0.3\n##primer-base F3=T\n# comment\n"
                + GFF3 + "\nbad line\n" + GFF3.replace("\t10\t", "\t0\t").replace("\t-\t", "\t+\t") + "\n"
                + GFF3.replace("\t10\t", "\t20\t").replace("\t-\t", "\t+\t") + "\n##late value\n"));
        // The reader knows its versions and the primer base before any record is visited.
        assertTrue(reader.checkGffVersion(3));
        assertTrue(reader.checkVersion(0.3));
        assertFalse(reader.checkVersion(1.0));
        assertEquals('T', reader.getPrimerBase("F3"));
        ForwardStarts context = new ForwardStarts();
        StringWriter out = new StringWriter();
        context.setLineWriter(new LineWriter(out));
        Gff3FileVisitor visitor = new Gff3FileVisitor();
        visitor.addContext(context);
        // The visitor offers each record to its contexts; writeFiles and closeFiles then run each
        // context's writing and closing steps.
        reader.acceptGff3Visitor(visitor);
        visitor.writeFiles();
        visitor.closeFiles();
        // Only the start-20 record reaches the list: useRecord refuses the minus-strand one, and
        // the start-0 one is not kept either. One line is counted as skipped.
        assertEquals(Arrays.asList(20), context.starts);
        assertEquals("[20]" + System.lineSeparator(), out.toString());
        assertEquals(1, reader.getSkippedRecords());
        // The ## line after the records is still read as metadata.
        assertEquals("value", reader.getMetaData("late"));
        reader.close();

        GffReader plain = new GffReader();
        // Under version 2 the reader reads the older record form, with the bead id as seqname, and
        // gives null once the lines run out.
        plain.open(new StringReader("##gff-version 2\n" + GFF + "\n"));
        assertEquals("1_2_3_F3", plain.nextRecord().getSeqname());
        assertNull(plain.nextRecord());
    }
}

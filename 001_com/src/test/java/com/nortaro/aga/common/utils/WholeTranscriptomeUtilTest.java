/*
 * Checks the parameter validators of WholeTranscriptomeUtil: each one accepts a good Params value
 * and throws a RuntimeException whose message the test compares exactly. The second test records
 * running plugins from Params with getRunningPlugins. It then calls the validate methods, which
 * take no arguments, return an empty string when satisfied and otherwise return a message ending
 * in a newline.
 */
package com.nortaro.aga.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class WholeTranscriptomeUtilTest {

    /**
     * Asserts both the exception type and the exact message text.
     */
    static void fails(String message, Executable check) {
        assertEquals(message, assertThrows(RuntimeException.class, check).getMessage());
    }

    /**
     * Builds Params from alternating keys and values; an odd count would index past the end of the
     * array.
     */
    static Params params(String... keysAndValues) {
        Params params = new Params();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    void checksAcceptGoodParametersAndThrowTheirMessageOnBadOnes(@TempDir Path dir) throws Exception {
        WholeTranscriptomeUtil util = new WholeTranscriptomeUtil();
        util.requireCorrectReadLen(params("read.length", "50"));
        // Zero, negatives, a leading zero and non-digits are all refused with the same message.
        for (String bad : new String[] { "0", "-5", "05", "x" }) {
            fails("Please specify read length as positive integer.", () -> util.requireCorrectReadLen(params("read.length", bad)));
        }
        // A missing key gets its own message.
        fails("Argument required for read.length", () -> util.requireCorrectReadLen(params()));
        util.reqPositiveNumberOfNodes(params("mapping.number.of.nodes", "2"));
        fails("Please specify positive integer for mapping.number.of.nodes.", () -> util.reqPositiveNumberOfNodes(params("mapping.number.of.nodes", "0")));
        fails("Please specify positive integer for mapping.np.per.node.", () -> util.reqPositiveNumberOfProcessorPerNodes(params()));

        WholeTranscriptomeUtil.checkForOutputDir(params("output.dir", "out"));
        fails("An argument is required for the temp directory: tmp.dir", () -> WholeTranscriptomeUtil.checkForTempDir(params()));
        // An empty value counts as missing.
        fails("An argument is required for the intermediate directory: intermediate.dir",
                () -> WholeTranscriptomeUtil.checkForIntermediateDir(params("intermediate.dir", "")));

        // An existing file, even an empty one, is enough for the qual-file check.
        String qual = Files.write(dir.resolve("reads.qual"), new byte[0]).toString();
        WholeTranscriptomeUtil.checkSRForMergeQualFile(params("wt.merge.qual.file", qual));
        fails("An argument is required for the color quality file wt.merge.qual.file", () -> WholeTranscriptomeUtil.checkSRForMergeQualFile(params()));
        // Missing global arguments are collected into one message, each ending in a newline, with
        // the filter reference first.
        RuntimeException missing = assertThrows(RuntimeException.class,
                () -> WholeTranscriptomeUtil.checkSRForGlobalParams(params("reference.file", qual, "read.length", "50")));
        assertTrue(missing.getMessage().startsWith("An argument is required for the filter reference filter.reference.file\n"), missing.getMessage());
        assertTrue(missing.getMessage().contains("An argument is required for the merge output bam file merge.output.bam.file\n"));
        // A bad read length is reported alone, although the arguments missing above are absent
        // here too.
        fails("An argument is required for the read length read.length.This value must be a positive integer",
                () -> WholeTranscriptomeUtil.checkSRForGlobalParams(params("read.length", "0")));

        // Returns the path of the file in the directory that has the given suffix; when there is
        // none, the third argument becomes the exception message.
        assertEquals(qual, WholeTranscriptomeUtil.getInputFileFromDirectory(dir.toString(), ".qual", "none", true));
        fails("none", () -> WholeTranscriptomeUtil.getInputFileFromDirectory(dir.toString(), ".gtf", "none", true));
        assertEquals("x", WholeTranscriptomeUtil.getInfoFromParams(params("k", "x"), "k", "no k"));
        fails("no k", () -> WholeTranscriptomeUtil.getInfoFromParams(params(), "k", "no k"));
    }

    @Test
    void runningPluginsAreValidatedAgainstTheirPrerequisites() {
        // The flags are given as strings, and the validators below are checked against this set.
        WholeTranscriptomeUtil.getRunningPlugins(params(WholeTranscriptomeUtil.F3_RESCUE_RUN, "1",
                WholeTranscriptomeUtil.F5_EXON_TO_GENOMIC_MA_RUN, "1", WholeTranscriptomeUtil.F5_MERGE_RUN, "true"));
        assertEquals("", WholeTranscriptomeUtil.validateF3Rescue());
        // The rescue check passes, while the merge checks return a message naming the parameter to
        // enable.
        assertEquals("Rescue merge is required. Enable the parameter wt.f3.rescue.ma.file.merger.into.ma.file.plugin.run.\n",
                WholeTranscriptomeUtil.validateF3RescueMerge());
        assertEquals("F5 merge is required. Enable the parameter wt.f5.ma.file.merger.into.ma.file.plugin.run.\n",
                WholeTranscriptomeUtil.validateF5Merge());
        // Exon to genomic ma is refused unless exon sequence extraction runs first.
        assertTrue(WholeTranscriptomeUtil.validateF5ExonToGenomicMa().startsWith(
                "F5 exon ma to genomic ma cannot run unless f5 exon sequence extraction is run first."));
        // Once extraction and exon mapping are recorded, the exon-to-genomic check returns an
        // empty string.
        WholeTranscriptomeUtil.getRunningPlugins(params(WholeTranscriptomeUtil.F5_EXON_SEQUENCE_EXTRACTOR_RUN, "1",
                WholeTranscriptomeUtil.F5_EXON_MAPPING_RUN, "1"));
        assertEquals("", WholeTranscriptomeUtil.validateF5ExonToGenomicMa());
    }
}

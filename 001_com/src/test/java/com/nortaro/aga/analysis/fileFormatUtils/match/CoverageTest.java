/*
 * Parses matched-FASTA text into a queue of match positions and feeds them to a mapper that fills
 * a genome coverage histogram, then checks the bins, the coverage figures and the under- and
 * over-covered regions. A parser always ends its output with a poison pill, even when its file is
 * missing or cannot be parsed, and a mapper told to expect one parser stops after that pill. A
 * second histogram with bins of 3 checks how a partial last bin is filled. Another test shows only
 * the hits with the fewest mismatches of a read being queued.
 */
package com.nortaro.aga.analysis.fileFormatUtils.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoverageTest {

    /**
     * A comment line, then four reads: one hit at 0, two hits of which only 91 is queued, one at
     * -50, and one read with no hits, so three hits and the end marker fill the queue.
     */
    static final String MA = "# a matched-FASTA file\n"
            + ">1_1_1_F3,0.0\nT0123\n"
            + ">1_1_2_F3,91.2,60.3\nT0123\n"
            + ">1_1_3_F3,-50.1\nT0123\n"
            + ">1_1_4_F3\nT0123\n";

    @Test
    void hitsOfAMatchedFastaFileFillTheCoverageHistogram(@TempDir Path dir) throws Exception {
        Path ma = Files.write(dir.resolve("reads.ma"), MA.getBytes());
        BlockingQueue<MatchPosition> queue = new LinkedBlockingQueue<>();
        new MatchedFastaParser(ma.toString(), queue, 2, 10).run();
        assertEquals(4, queue.size());

        GenomeCoverageHistogram coverage = new GenomeCoverageHistogram(100);
        MatchedFastaMapper mapper = new MatchedFastaMapper(0, 100, queue, new boolean[][] { { true } },
                new GenomeCoverageHistogram[][] { { coverage } });
        // With one expected parser, the mapper stops on the first poison pill; join waits at most
        // 10 s.
        mapper.setExpectedParserCount(1);
        Thread thread = new Thread(mapper);
        thread.start();
        thread.join(10000);
        // An empty queue shows the mapper took every hit and the end marker.
        assertTrue(queue.isEmpty());

        double[] bins = coverage.getBins();
        // The hit at 0 fills bins 0 to 9; the hit at -50 fills bins from 40; the hit at 91 fills
        // bins 91 to 99 and leaves 90 empty.
        assertEquals(1.0, bins[0]);
        assertEquals(1.0, bins[9]);
        assertEquals(0.0, bins[10]);
        assertEquals(1.0, bins[40]);
        assertEquals(1.0, bins[99]);
        assertEquals(0.0, bins[90]);
        // The last read covers 91 to 100, and position 100 lies past the genome's end.
        assertEquals(0.29, coverage.idealCoverage(), 1e-9);
        assertEquals(0.3, coverage.idealCoverageFromRunningCoverage(), 1e-9);
        assertEquals(0.29, coverage.coverageRate(), 1e-9);
        assertEquals(0.29, coverage.distributionScore(1.0), 1e-9);

        // The gap from 10 to 40 has average 0, and a second low region ends where the read at 91
        // begins.
        List<GenomeSpanLocation> under = coverage.underrepresentedRegions(5, 0.5, 1.0);
        assertEquals(2, under.size());
        assertEquals(10, under.get(0).getStart());
        assertEquals(40, under.get(0).getEnd());
        assertEquals(0.0, under.get(0).getAverageScore());
        assertEquals(91, under.get(1).getEnd());
        List<GenomeSpanLocation> over = coverage.overrepresentedRegions(9, 1.0, 1.0);
        assertEquals(2, over.size());
        assertEquals(0, over.get(0).getStart());
        assertEquals(10, over.get(0).getEnd());
        assertEquals(40, over.get(1).getStart());
        assertEquals(1.0, over.get(1).getAverageScore());
        // A position past the last one has no bin and gives -1.
        assertEquals(-1, coverage.getBinForValue(100));

        // 50 positions in bins of 3 take 17 bins, the last one partial.
        BlockingQueue<MatchPosition> nearTheEnd = new LinkedBlockingQueue<>(List.of(new MatchPosition(46, 0, 5), new MatchPosition(0, 0, 0)));
        GenomeCoverageHistogram wide = new GenomeCoverageHistogram(50, 3);
        MatchedFastaMapper wideMapper = new MatchedFastaMapper(0, 50, nearTheEnd, new boolean[][] { { true } },
                new GenomeCoverageHistogram[][] { { wide } });
        wideMapper.setExpectedParserCount(1);
        wideMapper.run();
        assertEquals(17, wide.getBins().length);
        // The hit at 46 adds 2 to bin 15 (positions 46 and 47) and 2 to bin 16, which holds only
        // 48 and 49.
        assertEquals(2.0, wide.getBins()[15]);
        assertEquals(2.0, wide.getBins()[16]);
    }

    @Test
    void onlyTheHitsWithTheFewestMismatchesAreQueued(@TempDir Path dir) throws Exception {
        // Of the hits at 100 and 200, only 200 has the fewest mismatches, so one hit and the end
        // marker are queued.
        Path ma = Files.write(dir.resolve("best.ma"), ">1_2_3_F3,100.2,200.1\nT0123\n".getBytes());
        BlockingQueue<MatchPosition> queue = new LinkedBlockingQueue<>();
        new MatchedFastaParser(ma.toString(), queue, 3, 10).run();
        assertEquals(2, queue.size());
        MatchPosition hit = queue.poll();
        assertEquals(200, hit.getLocation());
        assertEquals(1.0, hit.getWeight());
    }

    @Test
    void aFailedParseStillEndsTheQueue(@TempDir Path dir) throws Exception {
        BlockingQueue<MatchPosition> queue = new LinkedBlockingQueue<>();
        // A missing file still queues exactly one poison pill, so a mapper waiting for this parser
        // does not block forever.
        new MatchedFastaParser(dir.resolve("missing.ma").toString(), queue, 2, 10).run();
        assertEquals(1, queue.size());
        assertTrue(queue.peek().isPoisonPill());
        queue.clear();
        // A hit that cannot be parsed also ends the queue with the pill.
        Path bad = Files.write(dir.resolve("bad.ma"), ">r2_F3,--5.0\n".getBytes());
        new MatchedFastaParser(bad.toString(), queue, 2, 10).run();
        assertTrue(queue.poll().isPoisonPill());
    }
}

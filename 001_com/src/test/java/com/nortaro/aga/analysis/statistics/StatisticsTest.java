/*
 * Checks the summary statistics of StatisticsMap and StorelessWrapper, then the histogram classes
 * with their printer, MultiCounter's save and merge, and BaseMap's lookups. Each check feeds a
 * small value set whose result can be worked out by hand, and printed text is compared using the
 * platform line separator.
 */
package com.nortaro.aga.analysis.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.analysis.secondary.base.BaseMap;
import com.nortaro.aga.common.utils.LineWriter;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StatisticsTest {

    @Test
    void statisticsOfAValueSeries() throws Exception {
        StatisticsMap stats = new StatisticsMap(50);
        for (double d : new double[] { 4, 1, 3, 2, 5 }) {
            stats.add(d);
        }
        // For 4, 1, 3, 2, 5 the squared deviations from the mean 3 sum to 10, and dividing by n -
        // 1 = 4 gives the expected variance 2.5.
        Map<String, Double> all = stats.calculateStats();
        assertEquals(5.0, all.get(StatisticsMap.KEY_COUNT));
        assertEquals(1.0, all.get(StatisticsMap.KEY_MIN));
        assertEquals(5.0, all.get(StatisticsMap.KEY_MAX));
        assertEquals(3.0, all.get(StatisticsMap.KEY_MEAN));
        assertEquals(3.0, all.get(StatisticsMap.KEY_MEDIAN));
        assertEquals(15.0, all.get(StatisticsMap.KEY_SUM));
        assertEquals(2.5, all.get(StatisticsMap.KEY_VARIANCE));
        assertEquals(Math.sqrt(2.5), all.get(StatisticsMap.KEY_SD), 1e-12);

        StringWriter out = new StringWriter();
        stats.writeStats(new LineWriter(out), null, "#?");
        String n = System.lineSeparator();
        // Keys come out in alphabetical order, each behind the given prefix; toString gives the
        // same lines without it.
        assertTrue(out.toString().startsWith("#?count=5" + n + "#?max=5" + n + "#?mean=3" + n + "#?median=3" + n), out.toString());
        assertEquals(out.toString().replace("#?", ""), stats.toString());

        // Only the two named keys are computed, so asking for any other key throws
        // IllegalArgumentException.
        StatisticsMap some = new StatisticsMap(true, StatisticsMap.KEY_COUNT, StatisticsMap.KEY_MEDIAN);
        // With this flag set the NaN is not counted, so the count below is 4, not 5.
        some.add(Double.NaN);
        some.addAll(new double[] { 10, 30, 20, 40 });
        assertEquals(4.0, some.calculateStat(StatisticsMap.KEY_COUNT));
        // The middle pair of 10, 20, 30, 40 is 20 and 30, so the median is 25.
        assertEquals(25.0, some.calculateStat(StatisticsMap.KEY_MEDIAN));
        assertThrows(IllegalArgumentException.class, () -> some.calculateStat(StatisticsMap.KEY_MEAN));
        // evaluate works on the array it is given; the stored values still give a median of 25
        // afterwards.
        assertEquals(2.5, some.evaluate(new double[] { 1, 2, 3, 4 }).get(StatisticsMap.KEY_MEDIAN));
        assertEquals(25.0, some.calculateStat(StatisticsMap.KEY_MEDIAN));
        assertEquals(2.5, new StatisticsMap().evaluate(new double[] { 1, 2, 3, 4 }).get(StatisticsMap.KEY_MEAN));

        StorelessWrapper.Percentile p90 = new StorelessWrapper.Percentile(90);
        for (int i = 1; i <= 10; i++) {
            p90.increment(i);
        }
        // The expected 9.9 lies 0.9 of the way from the ninth value, 9, to the tenth, 10.
        assertEquals(9.9, p90.getResult(), 1e-9);
        StorelessWrapper.Median median = new StorelessWrapper.Median();
        median.incrementAll(new double[] { 7, 1, 3 });
        assertEquals(3.0, median.getResult());
        assertEquals(3, median.getN());
    }

    @Test
    void histogramsCountsAndBaseMaps() throws Exception {
        IntegerHistogram ints = new IntegerHistogram(1, 5);
        for (double v : new double[] { 1, 2, 2, 3, 3, 3, 9 }) {
            ints.insert(v);
        }
        assertEquals(5, ints.getNumBins());
        // The total of 7 includes the value 9, which falls above the last bin and is reported as
        // TOO_HIGH.
        assertEquals(7.0, ints.getTotal());
        // Bin index 2 holds the three 3s, and its center is 3.
        assertEquals(2, ints.getModeBin());
        assertEquals(3.0, ints.getBinCenterPoint(ints.getModeBin()));
        assertEquals(AbstractHistogram.TOO_HIGH, ints.getBinForValue(9));

        StringWriter out = new StringWriter();
        LineWriter lw = new LineWriter(out);
        HistogramPrinter.INTEGER.print(lw, ints, "#bin\tcount", 'c');
        HistogramPrinter.FLOATING_POINT.print(lw, ints, null, '%');
        new HistogramPrinter().printStats(lw, Map.of("mean", 2.5, "count", 7.0));
        String n = System.lineSeparator();
        // Percentages are taken over the total of 7, including the value above the range: 1/7
        // gives 14.3% and 2/7 gives 28.6%.
        assertTrue(out.toString().startsWith("#bin\tcount" + n + "1\t1" + n + "2\t2" + n + "3\t3" + n + "4\t0" + n + "5\t0" + n
                + "1\t14.3%" + n + "2\t28.6%" + n), out.toString());
        // printStats puts '#?' before each key, sorts the keys and prints three decimals.
        assertTrue(out.toString().endsWith("#?count=7.000" + n + "#?mean=2.500" + n), out.toString());
        assertThrows(UnsupportedOperationException.class, () -> HistogramPrinter.INTEGER.setProperty("x", "y"));

        RealHistogram reals = new RealHistogram(new double[] { 0, 10, 20, 30, 40 });
        for (int i = 0; i < 40; i++) {
            reals.insert(i + 0.5);
        }
        // The upper edge 40 is counted in the last bin, giving it 11 where the others have 10.
        reals.insert(40);
        assertEquals(11.0, reals.getBins()[3]);
        // A value on an inner edge goes to the bin above that edge.
        assertEquals(1, reals.getBinForValue(10));
        assertEquals(AbstractHistogram.TOO_HIGH, reals.getBinForValue(41));
        // 20.5 counts fall below the median; the bin from 20 to 30 overshoots that by 9.5 of its 10.
        assertEquals(20.5, reals.getMedianEstimate(), 1e-9);
        // With bin centers 5, 15, 25 and 35 this is 835 / 41, about 20.37.
        assertEquals((5 * 10 + 15 * 10 + 25 * 10 + 35 * 11) / 41.0, reals.getMeanEstimate(), 1e-9);
        assertTrue(reals.getStandardDeviationEstimate() > 10);
        RealHistogram thirds = new RealHistogram(3, 0, 10);
        // Three bins over 0 to 10 are each about 3.33 wide, so 4 lands in bin 1 and 7 in bin 2.
        assertEquals(1, thirds.getBinForValue(4));
        assertEquals(2, thirds.getBinForValue(7));
        assertEquals(10.0, thirds.getBinHighValue(2), 1e-9);
        AbstractHistogram even = reals.evenlyDistributeCounts(2);
        assertEquals(2, even.getNumBins());
        assertEquals(41.0, even.getTotal());
        RealHistogram skewed = new RealHistogram(4, 0, 40);
        for (int i = 0; i < 10; i++) {
            skewed.insert(1);
        }
        // All ten counts sit in the source bin from 0 to 10, yet the second output bin is expected
        // to end at the top of the range, 40.
        assertEquals(40.0, skewed.evenlyDistributeCounts(5).getBinHighValue(1));
        thirds.insert(1);
        // A histogram holding one count gives a single bin even when three are asked for.
        assertEquals(1, thirds.evenlyDistributeCounts(3).getNumBins());
        RealHistogram overfull = new RealHistogram(2, 0, 2);
        overfull.insert(0.5, 1.1);
        overfull.insert(1.5, 1.1);
        overfull.insert(0.5, 3.3);
        // Bin 0 weighs 4.4 of the 5.5 total, more than half, so the first output bin is expected
        // to close at that bin's edge, 1.0.
        assertEquals(1.0, overfull.evenlyDistributeCounts(2).getBinHighValue(0));

        MultiCounter counts = new MultiCounter();
        counts.updateCount("a");
        counts.updateCount("a");
        counts.sum("b", 5);
        counts.addSubKey("letters", "a");
        StringWriter saved = new StringWriter();
        counts.save(new LineWriter(saved));
        MultiCounter merged = new MultiCounter();
        merged.sum("a", 1);
        merged.merge(new BufferedReader(new StringReader(saved.toString())));
        merged.merge(counts);
        // For a, 2 saved, 1 already held and 2 more from counts give 5; for b, 5 from the saved
        // text and 5 from counts give 10.
        assertEquals(5, merged.getCount("a"));
        assertEquals(10, merged.getCount("b"));
        assertEquals(java.util.Set.of("a"), merged.getKeySubset("letters"));
        // A line with no tab cannot be merged.
        assertThrows(RuntimeException.class, () -> merged.merge(new BufferedReader(new StringReader("no-tab"))));
        assertEquals(0, Counter.NULL.getCount());

        BaseMap<String> bases = new BaseMap<>("?");
        bases.put('a', "adenine");
        bases.put('N', "ignored");
        assertEquals("adenine", bases.get('A'));
        // N reads back as the default although it was put; c was never put and gives null rather
        // than the default.
        assertEquals("?", bases.get('N'));
        assertEquals(null, bases.get('c'));
        assertEquals("ACGT", new String(bases.keys()));
    }
}

/*
 * Counts how much read weight lands on each position of a sequence of a given size, grouping
 * positions into fixed-width bins, and then scores the result. Reads come in through insert, which
 * spreads a read's weight over every position it covers and adds it to a running total kept beside
 * the bins. join merges another histogram into this one, including that total. The scoring methods
 * and the region methods compare each bin with a coverage value the caller passes; idealCoverage
 * gives the mean weight per position.
 */
package com.nortaro.aga.analysis.fileFormatUtils.match;

import com.nortaro.aga.analysis.statistics.AbstractHistogram;

import java.util.ArrayList;
import java.util.List;

public class GenomeCoverageHistogram extends AbstractHistogram {
    protected int mWidth;
    protected double mRunningCoverage;

    public GenomeCoverageHistogram(int size, int width) {
        double dividend = ((double) size/width);
        int bins = (int) dividend;
        // A remainder gets one more, partial, bin; e.g. size 10, width 3 gives 4 bins.
        if (Math.floor(dividend) < dividend) bins++;
        mBins = new double[bins];
        mUpperLimit = size;
        mLowerLimit = 0;
        mWidth = width;
        mRunningCoverage = 0.0;
    }

    public GenomeCoverageHistogram(int size) {
        this(size, 1);
    }

    @Override
    public int getBinForValue(double val) {
        if (val >= mUpperLimit || val < 0) return -1;
        // The cast applies to val before the integer division, so val 7.9 with width 3 gives 7/3,
        // which is bin 2; a value below 0 or at or past size gives -1.
        return (int)val/mWidth;
    }

    @Override
    public double getBinHighValue(int bin) {
        if (bin < 0 || bin > mBins.length) return -1;
        if (mWidth == 1) return bin;
        // With width 3, bin 2 spans positions 6 to 8, so this returns 8 and getBinLowValue returns
        // 6.
        return (mWidth*bin) + mWidth -1;
    }

    @Override
    public double getBinLowValue(int bin) {
        if (bin < 0 || bin > mBins.length) return -1;
        if (mWidth == 1) return bin;
        return (mWidth*bin);
    }

    public void insert(double val, double weight, int readLength) {
        for (int i=0; i < readLength; i++) {
            super.insert(val+i, weight);
        }
        // The total grows by weight times read length whatever happens to each position, so it can
        // be read without scanning the bins.
        mRunningCoverage += (weight*readLength);
    }

    public double idealCoverage() {
        double coverage = 0.0;
        for (int i=0; i < mBins.length; i++) {
            coverage += mBins[i];
        }
        return coverage/mUpperLimit;
    }

    public double idealCoverageFromRunningCoverage() {
        return mRunningCoverage/mUpperLimit;
    }

    public double distributionScore(double idealCoverage) {
        double score = 0.0;
        for (int i=0; i < mBins.length; i++) {
            // Each bin adds the smaller of its value and the ideal divided by the larger, which is
            // 1 for an exact match; with ideal 4, bins of 2 and 8 both add 0.5. The sum is divided
            // by size, which equals the bin count only when width is 1.
            score += (mBins[i] > idealCoverage ? idealCoverage/mBins[i]:mBins[i]/idealCoverage);
        }
        return score/mUpperLimit;
    }

    public double coverageRate() {
        int hits = 0;
        for (int i=0; i < mBins.length; i++) {
            // A bin counts as covered when its value reaches the width; a width-3 bin needs at
            // least 3.
            if (mBins[i] >= mWidth) hits++;
        }
        return ((double)hits)/mBins.length;
    }

    public boolean join(GenomeCoverageHistogram other) {
        mRunningCoverage += other.mRunningCoverage;
        return super.join(other);
    }

    public List<GenomeSpanLocation> underrepresentedRegions(int span, double limit, double coverage) {
        int runningTotal = 0;
        double avgScore = 0.0;
        int start = -1;

        List<GenomeSpanLocation> regions = new ArrayList<GenomeSpanLocation>();

        for (int i=0; i < mBins.length; i++) {
            // A run only yields a region when it has more than span bins. With coverage 10, limit
            // 0.5 and span 2, bins 2, 3, 4, 20 give one region from bin 0 to 3, end exclusive,
            // with mean ratio 0.3. Start and end are bin indices, not sequence positions.
            if (mBins[i]/coverage <= limit) {
                if (start == -1) start = i;
                runningTotal++;
                avgScore += (mBins[i]/coverage);
            } else {
                if (runningTotal > span) {
                    regions.add(new GenomeSpanLocation(start, start + runningTotal, avgScore/(double)runningTotal));
                }
                start = -1;
                runningTotal = 0;
                avgScore = 0.0;
            }
        }
        // Flushes a run that reaches the last bin.
        if (runningTotal > span) {
            regions.add(new GenomeSpanLocation(start, start + runningTotal, avgScore/(double)runningTotal));
        }

        return regions;
    }

    public List<GenomeSpanLocation> overrepresentedRegions(int span, double limit, double coverage) {
        int runningTotal = 0;
        double avgScore = 0.0;
        int start = -1;

        List<GenomeSpanLocation> regions = new ArrayList<GenomeSpanLocation>();

        for (int i=0; i < mBins.length; i++) {
            if (mBins[i]/coverage >= limit) {
                if (start == -1) start = i;
                runningTotal++;
                avgScore += (mBins[i]/coverage);
            } else {
                if (runningTotal > span) {
                    regions.add(new GenomeSpanLocation(start, start + runningTotal, avgScore/(double)runningTotal));
                }
                start = -1;
                runningTotal = 0;
                avgScore = 0.0;
            }
        }
        if (runningTotal > span) {
            regions.add(new GenomeSpanLocation(start, start + runningTotal, avgScore/(double)runningTotal));
        }

        return regions;
    }
}

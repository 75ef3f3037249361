package com.nortaro.aga.analysis.fileFormatUtils.match;

/**
 * A run of genome positions, start inclusive and end exclusive, with its average coverage score.
 */
public class GenomeSpanLocation {
    /**
     * Example: start 10 and end 40 cover positions 10 to 39, thirty positions in all.
     */
    private final int mStart;
    private final int mEnd;
    private final double mAverageScore;

    public GenomeSpanLocation(int start, int end, double averageScore) {
        mStart = start;
        mEnd = end;
        mAverageScore = averageScore;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public double getAverageScore() {
        return mAverageScore;
    }
}

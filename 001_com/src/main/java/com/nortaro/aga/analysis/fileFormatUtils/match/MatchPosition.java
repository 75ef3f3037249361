/*
 * Holds one candidate alignment of a read: its location, mismatch count, read length and weight,
 * plus two flags that the parser and the mapper set. A negative location marks a reverse-strand
 * hit until positiveStrandTranslate rewrites it. An instance whose location, mismatch count and
 * read length are all zero serves as the end-of-stream marker.
 */
package com.nortaro.aga.analysis.fileFormatUtils.match;

public class MatchPosition {
    protected static final int kDefaultReadLength = 25;
    protected static final int kDefaultWeight = 1;

    protected int mLocation;
    protected int mMismatchLevel;
    protected int mReadLength;
    protected double mWeight;
    /**
     * Defaults to true, so a lone hit counts as a whole read; the parser clears it on all but the
     * last hit of a header.
     */
    public boolean mIsLastInSeries = true;
    public boolean mPlaced = false;

    public MatchPosition(int pLocation, int pMismatchLevel, int pReadLength) {
        this(pLocation, pMismatchLevel, pReadLength, kDefaultWeight);
    }

    public MatchPosition(int pLocation, int pMismatchLevel) {
        this(pLocation, pMismatchLevel, kDefaultReadLength, kDefaultWeight);
    }

    public MatchPosition(int pLocation, int pMismatchLevel, int pReadLength, double pWeight) {
        mLocation = pLocation;
        mMismatchLevel = pMismatchLevel;
        mReadLength = pReadLength;
        mWeight = pWeight;
    }

    public MatchPosition(int pLocation, int pMismatchLevel, double pWeight) {
        mLocation = pLocation;
        mMismatchLevel = pMismatchLevel;
        mReadLength = kDefaultReadLength;
        mWeight = pWeight;
    }

    public int getLocation() {
        return mLocation;
    }

    public void setLocation(int location) {
        this.mLocation = location;
    }

    public int getMismatchLevel() {
        return mMismatchLevel;
    }

    public void setMismatchLevel(int mismatchLevel) {
        this.mMismatchLevel = mismatchLevel;
    }

    public void positiveStrandTranslate(int genomeLength) {
        if (mLocation < 0) {
            mLocation *= -1;
            // Takes the magnitude and steps back one read length, so -120 with read length 25
            // becomes 95; non-negative locations are left alone.
            mLocation -= mReadLength;
        }
    }

    public void positiveStrandTranslate(int genomeLength, int readLength) {
        if (mLocation < 0) {
            mLocation *= -1;
            mLocation -= readLength;
        }
    }

    /**
     * The parser builds this marker as new MatchPosition(0,0,0); the read length of 0 is what
     * separates it from a real hit at location 0 with no mismatches.
     */
    public boolean isPoisonPill() {
        if (mReadLength == 0 && mLocation == 0 && mMismatchLevel == 0) return true;
        return false;
    }

    public double getWeight() {
        return mWeight;
    }

    public void setWeight(double weight) {
        this.mWeight = weight;
    }

    @Override
    public String toString() {
        return mLocation + "\t" + mReadLength + "\t" + mMismatchLevel + "\t" + mWeight;
    }

    public String regionString() {
        return mLocation + "\t" + mReadLength + "\t" + mWeight;
    }

    public int getReadLength() {
        return mReadLength;
    }

    public void setReadLength(int readLength) {
        this.mReadLength = readLength;
    }
}

/*
 * Consumes the hits that parser threads put on a shared queue and adds each hit to histograms in a
 * tree of levels 0 to depth. A boolean tree of the same shape says which nodes take reads. The
 * node is chosen from the count of whole reads seen so far, so all hits of one read go to the same
 * nodes. The loop ends after counting as many end markers as setExpectedParserCount set, so that
 * value and the mapping mode must be set before run; with a count of 0, run returns at once.
 */
package com.nortaro.aga.analysis.fileFormatUtils.match;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class MatchedFastaMapper implements Runnable{
    private final BlockingQueue<MatchPosition> queue;
    private int mExpectedParserCount;
    private int mPoisonPillsFound;
    private int mGenomeLength;
    private int mTimoutInSeconds = 30;
    private boolean[][] mRecordTree;
    private GenomeCoverageHistogram[][] mBFSHistoTree;
    private int mDepth;
    private int[] mMods;
    private boolean mUsingDefaultMappingBehavior;

    public MatchedFastaMapper(int depth, int genomeLength, BlockingQueue<MatchPosition> q, boolean[][] pRecordTree, GenomeCoverageHistogram[][] pBFSHistoTree) {
        mPoisonPillsFound = 0;
        queue = q;
        mGenomeLength = genomeLength;
        mRecordTree = pRecordTree;
        mBFSHistoTree = pBFSHistoTree;
        mDepth = depth;

        // Holds powers of two, so depth 3 gives 1, 2, 4, 8.
        mMods = new int[mDepth+1];
        for (int i=0; i <= depth; i++) {
            mMods[i] = (int)Math.pow(2, i);
        }
    }

    public void run() {

        int readCount = 0;
        int unplacedCount = 0;
        int iowaits = 0;
        boolean foundBin = false;

        while (mPoisonPillsFound < mExpectedParserCount) {

            try {
                if (queue.size() == 0) iowaits++;
                // A 30 second wait with nothing arriving only means a parser is slow; every parser
                // sends its end marker, also when it fails.
                MatchPosition position = queue.poll(mTimoutInSeconds,TimeUnit.SECONDS);
                if (position == null) continue;

                if (position.isPoisonPill()) {
                    System.out.println("poison pill found at read count of " + readCount);
                    mPoisonPillsFound++;
                    continue;
                }

                position.positiveStrandTranslate(mGenomeLength); // map reverse-strand hits onto positive-strand coordinates
                // add where the record tree says the read is needed

                if (mUsingDefaultMappingBehavior) {
                    int binToFill;
                    // first level is mods[1] = 2
                    int i=1;
                    foundBin = false;
                    while (!position.mPlaced && i <= mDepth) {
                        // At each level, the test asks whether the read falls in the first half of
                        // a 2^i cycle. Read 5 gets node 1 at level 1 (5%2 = 1), node 2 at level 2
                        // (5%4 = 1 < 2) and node 1 at level 3 (5%8 = 5). The first level whose
                        // record flag is set takes the read.
                        foundBin = readCount%mMods[i] < mMods[i-1];
                        binToFill = foundBin?mMods[i]-2:1;
                        if (mRecordTree[i][binToFill]) {
                            mBFSHistoTree[i][binToFill].insert(position.getLocation(), position.getWeight(), position.getReadLength());
                            position.mPlaced = true;
                        }
                        i++;
                    }
                    if (!position.mPlaced) {
                        // The loop leaves i at depth+1, so a read that no flagged level took goes
                        // to the last node of the deepest level; in this mode every read ends up
                        // placed.
                        mBFSHistoTree[i-1][mMods[mDepth]-1].insert(position.getLocation(), position.getWeight(), position.getReadLength());
                        position.mPlaced = true;
                    }
                } else {
                    // Every level whose node readCount mod 2^i is flagged gets the read, so one
                    // read can land in several histograms, or in none.
                    for (int i=0; i <= mDepth; i++) {
                        int binToFill = readCount%mMods[i];

                        if (mRecordTree[i][binToFill]) {
                            mBFSHistoTree[i][binToFill].insert(position.getLocation(), position.getWeight(), position.getReadLength());
                            position.mPlaced = true;
                        }
                    }
                }

                // only the last hit of a read advances the unique read count
                if (position.mIsLastInSeries) readCount++;

                if (!position.mPlaced) unplacedCount++;

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        System.out.println("done with all files after " + "a unique read count of " + readCount + " and " + unplacedCount + " unsampled reads" + " and " + iowaits + " iowaits");
    }

    public int getExpectedParserCount() {
        return mExpectedParserCount;
    }

    public void setExpectedParserCount(int expectedParserCount) {
        this.mExpectedParserCount = expectedParserCount;
    }

    /**
     * Counts a marker that never came through the queue; each call lets the loop end one marker
     * sooner.
     */
    public void addPill() {
        mPoisonPillsFound++;
    }

    public boolean isUsingDefaultMappingBehavior() {
        return mUsingDefaultMappingBehavior;
    }

    public void setUsingDefaultMappingBehavior(boolean usingDefaultMappingBehavior) {
        mUsingDefaultMappingBehavior = usingDefaultMappingBehavior;
    }
}

/*
 * Reads a match file line by line and turns each header line into queued hits. A header is a name
 * ending in _F or _R plus digits, followed by comma-separated location.mismatch pairs. Only the
 * hits with the fewest mismatches, at most the configured maximum, are kept; they share a weight
 * of 1, and only the last one is flagged as ending the read. Hits are gathered into chunks before
 * they go to the shared queue. An all-zero end marker is queued at the end of the file and on each
 * failure path, so the mapper can count this parser as done.
 */
package com.nortaro.aga.analysis.fileFormatUtils.match;

import com.nortaro.aga.common.utils.FileUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchedFastaParser implements Runnable {
    private static int kQueueAdditionChunkSize = 5000;
    protected File mFileToParse;
    private final BlockingQueue<MatchPosition> queue;
    private static final String mMatchedHeader = "^>(\\S+?_[FR]\\d+?)(,.+)$";
    /**
     * A pair such as ,-120.1 gives location -120, a reverse-strand hit, with 1 mismatch.
     */
    private static final String mPositionMismatchPair = ",(-*\\d+)\\.(\\d+)";
    protected int mMaxMismatches;
    protected int mReadLength;

    public MatchedFastaParser(String matchedFastaFile, BlockingQueue<MatchPosition> q, int maxMismatches, int pReadLength) {
        mFileToParse = new File(matchedFastaFile);
        queue = q;
        mMaxMismatches = maxMismatches;
        mReadLength = pReadLength;
    }

    public void setFile(String matchedFastaFile) {
        mFileToParse = new File(matchedFastaFile);
    }

    public void parseHits() throws EOFException {

        Pattern headerPattern = Pattern.compile(mMatchedHeader);
        Matcher headerMatcher = headerPattern.matcher("");
        Pattern positionPattern = Pattern.compile(mPositionMismatchPair);
        Matcher positionMatcher = positionPattern.matcher("");

        if (!FileUtil.canRead(mFileToParse)) {
            // The marker goes out before the exception, so the mapper still counts this parser as
            // finished.
            queue.add(new MatchPosition(0,0,0));
            throw new EOFException("Unable to read file.");
        }

        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(mFileToParse));
        } catch (FileNotFoundException e) {
            queue.add(new MatchPosition(0,0,0));
            throw new EOFException("File not found");
        }
        String line = null;
        boolean noBetterMatches = true;
        ArrayList<MatchPosition> localQueue = new ArrayList<MatchPosition>(10);
        ArrayList<MatchPosition> metaQueue = new ArrayList<MatchPosition>(kQueueAdditionChunkSize+50);

        try {
            while ((line = br.readLine()) != null) {

                // A chunk goes to the shared queue once it passes 5000 hits, checked at the start
                // of each line, so the queue sees fewer, larger additions.
                if (metaQueue.size() > kQueueAdditionChunkSize) {
                    queue.addAll(metaQueue);
                    metaQueue.clear();
                }
                headerMatcher.reset(line);
                noBetterMatches = true;
                // Starting at the maximum drops any hit with more mismatches. With maximum 2, the
                // pairs ,10.2,50.1,90.1 first keep 10; then 50 clears the list, and 90 ties with
                // it. That leaves 50 and 90 at weight 0.5 each, with 90 marked last.
                int bestmm = mMaxMismatches;
                double weight = 1.0;


                localQueue.clear();
                // Lines that are not headers, such as sequence lines, add nothing.
                if (headerMatcher.find()) {
                    positionMatcher.reset(headerMatcher.group(2));
                    while (positionMatcher.find() && noBetterMatches) {
                        int mm = new Integer(positionMatcher.group(2)).intValue();
                        // A hit that ties the best so far is kept; one that beats it drops the
                        // worse hits before it.
                        if (mm <= bestmm) {
                            if (mm < bestmm) localQueue.clear();
                            localQueue.add(new MatchPosition(new Integer(positionMatcher.group(1)).intValue(), mm, mReadLength));
                            bestmm = mm;
                        }
                    }
                    if (localQueue.size() > 0) {
                        //weight the hits
                        weight = weight/localQueue.size();
                        int isR = 0;
                        for (MatchPosition p : localQueue) {
                            p.setWeight(weight);
                            p.mIsLastInSeries = isR++ == localQueue.size()-1;
                        }
                        metaQueue.addAll(localQueue);
                    }
                }
            }
            queue.addAll(metaQueue);
            queue.add(new MatchPosition(0,0,0));
            br.close();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Hits still held in the chunk list are not queued on this path; only the marker is.
            queue.add(new MatchPosition(0,0,0));
        }
    }

    public void run() {
        try {
            parseHits();
        } catch (EOFException e) {
            e.printStackTrace();
        }
    }

}

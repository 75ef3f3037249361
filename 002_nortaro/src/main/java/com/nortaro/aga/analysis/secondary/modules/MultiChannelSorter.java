package com.nortaro.aga.analysis.secondary.modules;

import com.nortaro.aga.analysis.io.Store;
import com.nortaro.aga.common.utils.LineWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.UUID;

/**
    A class for sorting files according to a specified order where the file content is assumed to fall into lines that can be parsed according to the following scheme :
    One line of the file can contain one String field or flat <code> Object </code> (as single String) that can be directly compared to another such line.
    <p/>
    For example if the data are simple words (lines) of text then compare( String s1, String s2 ) =  s1.compareTo( s2 );
    <p/>
    <code>
    String line ;
    while((line = open_file.nextLine()) != null )
        if(line.charAt(0) == '#')
            continue;

        <process the line>
    </code>
    <p/>
    The algorithm proceeds by taking the file to be sorted and distributing the lines to be sorted among a specifiable number of files.
    The lines are sorted in blocks upon distribution (read in and write )
    The files are then merge-sorted by reading a line from each of the files, writing the lowest one, and then repeating until the merged block of data
    from the input files is sorted.
    <p/>
    Upon each pass through the merging step, the block size grows (i.e. the number of lines written to output is increased  by a factor of the number of channels to be sorted.)
    The output files and input files should preferably be written into a temp directory with substantial space.
    <p/>
    The input file is read in using a standard stream.
    */
public abstract class MultiChannelSorter<T>
{
    private int initialBlockSize = 2 * 1024;  // how many lines to read in to the buffer for sorting before writing into output channels
    private int numChannels = 2;
    private File tempdir;            // where the sorting happening  
    private File[] inputFiles;      // input files : numChannel of them
    private File[] outputFiles;     // output files : numChannel of them
    private Comparator<T> inOrder;             // the comparator for ordering of the two sorted lines
    private int numLines = 0;       // number of lines read in from the input channel(s)
    int[] numRead;                  // number of lines read into memory during an iteration over blocks. 
    private boolean parallel = true;    // whether to sort the blocks using ParallelSorter

    /**
     * The constructor

     * @param blockSize  the initial block size for distributing  blocks over channels, 2048 recommended as default
     * @param numChannels the number of channels for distributing data over, you might have good luck with 2 or 3 or 4 etc
     * @param tempdir  where scratch files are written to -- automatically cleaned up at the end of processing
     */
    public MultiChannelSorter(int blockSize, int numChannels, File tempdir)
    {
        initialBlockSize = blockSize;
        this.numChannels = numChannels;
        this.tempdir = tempdir;
    }

    /**
     * Must return null for a null line, because mergeNextBlock passes the result of readLine
     * straight in at end of file and stops that reader only on a null result.
     */
    abstract protected T parse(String rawLine);

    /** read in the input lines blocks (parse and sort into them) and write the sorted blocks to the output files
     *  @param inFile the file to read in and split and partially sort
     */
    private int distributeLines(File inFile) throws IOException
    {
        BufferedReader reader = new BufferedReader(new FileReader(inFile));
        LineWriter[] lineWriters = makeLineWriters(inputFiles);

        // initialize channel index & writer
        int writerIndex = 0;
        LineWriter writer = lineWriters[writerIndex];

        List<T> block = new ArrayList<T>( initialBlockSize) ;
        String line = null;
        // n starts at 1 and rises once per parsed line, so n - 1 is the number of non-comment
        // lines read.
        int n = 1;
        // The inner loop stops on the first line of the next block, so that line is kept for it.
        line = reader.readLine();
        while(line != null)
            if(line.charAt(0) == '#')
                line = reader.readLine();
            else
            {
                int m = 0;
                // The inner loop fills one block of at most initialBlockSize lines. A comment line
                // is skipped here without counting toward m.
                while(line != null && m < initialBlockSize)
                    if(line.charAt(0) == '#')
                    {
                        line = reader.readLine();
                        continue;
                    }
                    else
                    {
                        m++;
                        block.add(parse(line));
                        line = reader.readLine();
                        n++;
                    }

                Collections.sort(block, inOrder);

                for(int i = 0; i < m; i++)
                    writer.println(block.get(i).toString());   // these *should* be of the same type T as used to sort them...

                block.clear();
                // Whole sorted blocks are dealt round-robin across the channel files. With 2
                // channels and blocks of 2048, blocks 0, 2, 4 go to file 0 and blocks 1, 3, 5 go
                // to file 1.
                writerIndex++;
                if(writerIndex >= lineWriters.length)
                    writerIndex = 0;
                writer = lineWriters[writerIndex];
            }

        reader.close();
        for(LineWriter w : lineWriters)
        {
            w.flush();
            w.close();
        }

        return n - 1; // one off, but the number we want...
    }

    private int distributeLinesWithParallelSort(File inFile, int blockSize) throws IOException
    {
          // same, but do another read for the parallel thread. That reads seems quite expensive though. I should try looking at the buffersize that might help

        BufferedReader reader = new BufferedReader(Store.createReader(inFile)); // this needs to be a bit smarter with the buffer size I think (or multithreaded!!!)

        LineWriter[] lineWriters = makeLineWriters(inputFiles);

        // initialize channel index & writer
        int writerIndex = 0;
        LineWriter writer = lineWriters[writerIndex];

        String line = null;
        int n = 1;


        line = reader.readLine();
        while(line != null)
            if(line.charAt(0) == '#') // a little skimpy with the checking against '#' and such -- this is nice in theory but not functional yet...
                line = reader.readLine();
            else
            {
                List<T> block = new ArrayList<T>( ) ;

                int m = 0;              // number of lines in the block

                // As in distributeLines, a '#' line inside a block is skipped without counting.
                while(line != null && m < blockSize)
                {
                    if(line.charAt(0) != '#')
                    {
                        block.add(parse(line));     // NOTE for the future this should be parsed in parallel as well...
                        m++;
                        n++;
                    }
                    line = reader.readLine();
                }

                // The block is sorted in place by ParallelSorter before it is written, so each
                // channel holds runs of blockSize sorted lines.
                ParallelSorter<T> ps = new ParallelSorter<T>(block, inOrder);

                ps.sort();

                for(T tline : block)
                    writer.println(tline.toString());   // these *should* be of the same type T as used to sort them...
                    
                block.clear();
                writerIndex++;
                if(writerIndex >= lineWriters.length)
                    writerIndex = 0;
                writer = lineWriters[writerIndex];
            }

        reader.close();
        for(LineWriter w : lineWriters)
        {
            w.flush();
            w.close();
        }

        return n - 1; // one off, but the number we want...
    }

    private LineWriter[] makeLineWriters(File[] files) throws IOException
    {
        int n = files.length;
        LineWriter[] writers = new LineWriter[n];
        for(int i = 0; i < n; i++)
            writers[i] = new LineWriter(Store.createWriter(files[i]));
        return writers;
    }

    // initialize the set of files
    private void initialize()
    {
        inputFiles = new File[numChannels];
        outputFiles = new File[numChannels];
        numRead = new int[numChannels];
        for(int i = 0; i < numChannels; i++)
        {
            inputFiles[i] = new File(tempdir,"MultichannelSorter." + UUID.randomUUID().toString() + ".xls");    // xls extension doesn't really mean anything...
            outputFiles[i] = new File(tempdir,"MultichannelSorter." + UUID.randomUUID().toString() + ".xls");
        }
    }


    private void mergeFiles(int blockSize) throws IOException
    {
        BufferedReader[] readers = makeReaders(inputFiles);
        LineWriter[] writers = makeLineWriters(outputFiles);

        int i = 0;
        LineWriter mergedWriter = writers[i];

        // Counts lines placed into merged runs, so the loop ends once every line has been covered.
        int numMerged = 0;  // number of items mergedWriter into sorted groups

        while(numMerged < numLines)
        {
            mergeNextBlock(readers, blockSize, mergedWriter);

            // This advance assumes two channels. With more channels, numMerged rises by 2 *
            // blockSize while each call consumes up to numChannels * blockSize lines, so the loop
            // runs extra passes with empty readers.
            numMerged += 2 * blockSize;
            mergedWriter.flush();

            i++;
            if(i >= writers.length)
                i = 0;

            mergedWriter = writers[i];
        }

        // close open readers and writers before next iteration of merging
        for(LineWriter writer : writers)
            writer.close();
        for(BufferedReader reader : readers)
            reader.close();
    }


    private BufferedReader[] makeReaders(File[] files) throws IOException
    {
        int n = files.length;
        BufferedReader[] readers = new BufferedReader[n];
        for(int i = 0; i < n; i++)
            readers[i] = new BufferedReader(Store.createReader(files[i]));
        return readers;
    }

    /**
     * Go through one block (from each of the input files) and merge-sort the lines and write them to the output files
     *
     * @param readers an array of readers
     * @param blockSize number of items to read from each blocking
     * @param merged where the sorted output lines gets written
     */
    private void mergeNextBlock(BufferedReader[] readers, int blockSize, LineWriter merged) throws IOException
    {
        PriorityQueue<ObjectAndReader<T>> pQueue = new PriorityQueue<ObjectAndReader<T>>();
        // The per-reader counts reset for every merged run, so each reader gives at most blockSize
        // lines to that run.
        Arrays.fill(numRead, 0);

        // establish the priority queue
        for(int i = 0; i < readers.length; i++)
        {
            BufferedReader reader = readers[i];
            T line = parse(reader.readLine());
            if(line != null)
            {
                numRead[i]++;
                ObjectAndReader<T> lineAndReader = new ObjectAndReader<T>(line, i);
                pQueue.add(lineAndReader);
            }
        }

        // empty the priority queue
        ObjectAndReader<T> lineAndReader;
        // Polling always yields the smallest head among the readers, so the merged output is
        // sorted as long as each input run is sorted.
        while((lineAndReader = pQueue.poll()) != null)
        {
            int i = lineAndReader.readerIndex;
            merged.println(lineAndReader.object);

            T line;
            // A reader is refilled only while it has given fewer than blockSize lines. This keeps
            // a run from one channel from spilling into the next run from that channel.
            if(numRead[i] < blockSize && (line = parse(readers[i].readLine())) != null)
            {
                pQueue.add(new ObjectAndReader<T>(line, i));
                numRead[i]++;
            }
        }
    }

    /**
     * Sort the file
     * @param inFile the file to be sorted
     * @param inOrder the comparator to sort by  TODO make the underlying implementation either mergesort or quicksort and maybe make that a constructor parameter or setting
     * @return the sorted file
     */
    public File sort(File inFile, Comparator<T> inOrder) throws IOException                          // necessary checked exception?
    {
        this.inOrder = inOrder;

        initialize();

        int blockSize = initialBlockSize;

        int numReadWrites = 1;

        if(parallel)
            numLines = distributeLinesWithParallelSort(inFile, blockSize);
        else
            numLines = distributeLines(inFile);        // read the data from an inputFile and

        // Each pass merges numChannels runs into one run, so the run length grows by a factor of
        // numChannels. With 10000 lines, 2 channels and 2048: 2048, then 4096, then 8192, then
        // 16384, for three merge passes. When the loop ends, a single run holds everything.
        while(blockSize < numLines)
        {
            mergeFiles(blockSize);
            numReadWrites++;
            blockSize *= numChannels;

            // swap the input and output files (alternatively they could be different sets, writing out to file 0 all the time
            File[] swap = inputFiles;
            inputFiles = outputFiles;
            outputFiles = swap;
        }

        // By now all the data sits in inputFiles[0], as a single run. Every other scratch file is
        // deleted, and the caller owns the returned file.
        outputFiles[0].delete();
        for(int i = 1; i < numChannels; i++)
        {
            inputFiles[i].delete();
            outputFiles[i].delete();
        }

        // If numLines is no larger than initialBlockSize, no merge happens. The result is then the
        // first distribution file, which holds the only block.
        return inputFiles[0];
    }

    /**
     * 
     * @param blockSize the initial number of lines to be read in at a time before writing them to a sorted output file
     */
    public void setInitialBlockSize(int blockSize)
    {
        this.initialBlockSize = blockSize;
    }

    /**
     * @param numChannels the number of files to merge sort
     * all files require access to a BufferReaders (each consumes memory) therefore larger
     * numbers of channels may reduce the performance after a certain number of channels are opened.
     */
    public void setNumChannels( int numChannels )
    {
        this.numChannels = numChannels;
    }

    /**
     * Items in the priority queue order by the outer class's current inOrder. readerIndex records
     * which reader should refill the queue.
     */
    private class ObjectAndReader<C> implements Comparable<ObjectAndReader<C>>
    {
        private final T object;
        private final int readerIndex;

        ObjectAndReader( T line, int readerIndex )
        {
            this.object = line;
            this.readerIndex = readerIndex;
        }


        public int compareTo( ObjectAndReader<C> that )
        {
            return inOrder.compare(this.object, that.object);
        }
    }
}

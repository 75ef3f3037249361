package com.nortaro.aga.analysis.secondary.modules;

import com.nortaro.aga.analysis.secondary.base.IRecordVisitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.io.IOUtils;

/**
 * The class <code>FastaReader</code> reads Fasta files grouping Fasta records by
 * including the nucleotide sequences that follow each tag (until the
 * next tag is called, the lines are joined so that the created
 * FastaRecord has all the nucleotides in one line.
 * 
 */
public class FastaReader {
    private String filename = null;
    private BufferedReader br = null;
    private String currentLine = null;

    /**
     * Constructor that takes any old stream -- wraps it in a BufferedReader.
     *
     * @param fr the stream to read Fasta information from.
     *
     * @throws IOException if can't read from the stream (including nothing available)
     */
    public FastaReader(final Reader fr) throws IOException {
        br = new BufferedReader(fr);
        // The reader is primed one line ahead; currentLine always holds the next non-blank,
        // non-';' line, or null at end of file.
        currentLine = nextLine();        
    }
    
    /**
     * Constructor that takes any handy file
     * @param file a file to use
     * @throws IOException if can't obtain a stream
     */
    public FastaReader(final File file) throws IOException {
        this(new FileReader(file));
    }
    
    /**
     * Construct a <code>FastaReader</code> from the file
     * name specified.  The file is open for reading, but nothing
     * may be read until a Tag is assigned.
     *
     * @param filename the file name to read from
     *
     * @throws IOException if unable to open file
     */
    public FastaReader(final String filename) throws IOException {
        this(new File(filename));
    }

    /**
     * Close the buffered reader.
     *
     * @throws java.io.IOException if I/O error occurs
     */
    public void close() throws java.io.IOException {
        br.close();
    }

    /**
     * Invoke <code>close</code> at first opportunity in case the client
     * passes this off to be finalized for inexplicable reasons.
     *
     * @see #close
     * @throws java.lang.Throwable the supertype of all JVM exceptions.
     */
    @Override
    protected void finalize() throws Throwable {
        // Closing an already closed BufferedReader does nothing, so this is safe after an explicit
        // close.
        close();
        super.finalize();
    }

    /**
     * Retrieve the next line of the file which is not a
     * comment or empty enough to be skipped in order to
     * locate the next non-trivial line available.
     * 
     * @return the next non-blank line, or null if the file is exhausted.
     * @throws IOException if I/O error occurs
     */
    private String nextLine() throws IOException {
        String line = "";
        
        // EOF is represented by a null return
        while (line.length() < 1 || line.charAt(0) == ';') {
            line = br.readLine();
            
            // reached EOF
            if (line == null) {
                break;
            }
            
            // cut out white
            line = line.trim();
        }
        
        // The loop leaves either null or a non-empty line, which makes the charAt(0) calls
        // elsewhere safe.
        assert(line == null || line.length() > 0);
        
        return line;
    }
        
    /**
    * This method returns the next record in a FastaFile as a
    * new instance of FastaRecord.
    * @return the next record in the file or null if at end.
    * @exception IOException  if I/O error occurred
    */
    public FastaRecord nextRecord() throws IOException {
        String tag = null;
        FastaRecord record = null;

        // move forward until we find a ">"
        
        // check for an available tag
        tag = nextTag();

        // found one at this point?
        if (tag != null) {
            // append sequence lines and make record
            StringBuffer seq = new StringBuffer();
            
            // get every line from the sequence in String form and buffer them up
            while (currentLine != null && currentLine.charAt(0) != '>') {
                seq.append(currentLine);
                currentLine = nextLine();
            }
            
            // now have the sequence
            record = new FastaRecord(tag, seq.toString());
        }
        
        return record;
    }
    
    
    /**
     * Retrieves the next tag from the file, skipping any sequence lines
     * before it, and moves past the tag line.
     *
     * @return the tag (without the leading '>') of the next record,
     * or null if no tags remain.
     * @throws IOException if I/O error occurs
     */
    public String nextTag() throws IOException {
        String tag = null;

        // keep going if currentline is not a fasta
        while (currentLine != null && currentLine.charAt(0) != '>') {
            // get the next line
            currentLine = nextLine();
        }
        
        if (currentLine != null) {
            // then get the next specific line
            tag = currentLine.substring(1);
        }
        
        // move past the tag line
        currentLine = nextLine();
        
        return tag;
    }
    
    
    /**
     * This method returns the next comment line in a FastaFile as a
     * new String.
     * @return the next comment (line starting with "#") in the file or null if at end.
     * @exception IOException  if I/O error occurred
     */
    public String nextComment() throws IOException {
        String comment;

        // keep going if currentline is not a comment
        while (currentLine != null && currentLine.charAt(0) != '#') {
            // get the next line
            currentLine = nextLine();
        }

        // got a comment, pull it out
        comment = currentLine;
        
        // then get the next specific line
        currentLine = nextLine();
        
        return comment;
    }
    
    /**
     * This method allows the client to send a Visitor object
     * to apply the visit method.
     *
     * @param visitor the visitor to send in
     * @throws IOException if I/O error occurs
     */
    public void acceptVisitor(final IRecordVisitor<FastaRecord> visitor) throws IOException {
        FastaRecord record = null;
        
        while ((record = nextRecord()) != null) {
            visitor.visit(record);
        }
    }

    /**
     * Quietly closes all and whatever that can close when used by client to be sure to get everything closed in case
     * exception passes through.
     */
    public void closeQuietly() {
        IOUtils.closeQuietly(br);
    }
}

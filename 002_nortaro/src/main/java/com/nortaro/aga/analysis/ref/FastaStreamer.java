package com.nortaro.aga.analysis.ref;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Streams a FASTA file forward only, keeping the most recent bases of the current contig in a
 * circular buffer so that requests with non-decreasing starts can be served without rereading.
 */
public class FastaStreamer implements ReferenceSource
{
	/**
	 * Casting the -1 that read() returns at end of stream to char gives 65535, so this value marks
	 * end of file.
	 */
	private static         final char EOF = (char)65535;
	public  static         final int NONE = -1;
	private              String filename = null;
	private           FileReader fr = null;
	private        BufferedReader br = null;
	private                  char base;
	private               boolean inComment = false;
	private                   int contextEnd = 0;
	private                   int lastStart  = Integer.MIN_VALUE;
	private                   int n = 0;
	/**
	 * The buffer starts empty and is grown on the first request; position p of the contig lives at
	 * context[p % n].
	 */
	private                  char[] context = new char[n];
	private                   int firstPositionRead = -1;
	private                   int lastPositionRead  = -1;
	private                   int currentTagIndex = 0;

	public FastaStreamer ( final String filename ) throws IOException
	{
		this.filename = filename;
		fr = new FileReader( filename );
		br = new BufferedReader( fr );
		// Leaves base on the first non-whitespace character, normally the '>' of the first header.
		do {
			base = (char)br.read();
		} while (Character.isWhitespace( base ));
	}

	@Override
	public void closeQuietly()
	{
		IOUtils.closeQuietly( br );
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		closeQuietly();
		super.finalize();
	}

	@Override
	final public int getCurrentTagIndex()
	{
		return currentTagIndex;
	}

	/**
	 * Returns bases subStart..subEnd of the contig numbered contig, padding with 'x' for positions
	 * below 1 or past the contig's end, or null for a request that goes backwards.
	 */
	@Override
	public String getSubseq ( final int	contig,
							  final int	subStart,
							  final int	subEnd ) throws IOException
	{
		// Moving to a later contig discards the buffer, so a contig cannot be revisited once left.
		if ( currentTagIndex < contig ) {
			reset( contig );
		}
		
		if ( this.isDecreasing(contig, subStart, subEnd) ) {
			return null;
		}
		lastStart = subStart;

		// The buffer must hold the whole requested span; for 10..19 it needs 10 slots.
		if (subEnd - subStart + 1 > n) {
			growContext( subEnd - subStart + 1 );
		}
		int nContext = (contextEnd + 1) % n;

		// Reading stops at a '>' so bases of the next contig never enter this one.
		while (contextEnd < subEnd) {
			nextBase();
			if ((base == EOF) || (base == '>')) {
				break;
			} else {
				++contextEnd;
				context[nContext] = base;
				++nContext;
				if (nContext == n) {
					nContext = 0;
				}
			}
		}

		StringBuilder subseq = new  StringBuilder(subEnd - subStart + 1);

		int refStart;
		// Positions below 1 come out as 'x'; a request of -1..2 yields "xx" and then bases 1 and
		// 2.
		for (refStart = subStart; refStart < 1; ++refStart) {
			subseq.append("x");
		}
		firstPositionRead = refStart;

		// Only positions already read can be copied; anything past the contig end becomes 'x'.
		int refEnd = Math.min( subEnd, contextEnd );
		int ref;
		for (ref = refStart; ref <= refEnd; ++ref) {
			subseq.append( context[ref % n] );
		}
		lastPositionRead = ref - 1;

		for (; ref <= subEnd; ++ref) { 
			subseq.append( "x" );
		}

		return subseq.toString();
	}

	/**
	 * Clears the context buffer and skips ahead to the given contig.
	 */
	private void reset ( int contig ) throws IOException
	{
		// n must be reset with context, because growContext copies n old slots.
		contextEnd = 0;
		lastStart  = Integer.MIN_VALUE;
		n = 0;
		context = new char[n];
		firstPositionRead = 0;
		lastPositionRead  = 0;
		// nextTag raises currentTagIndex by one per header, so this stops on the requested contig
		// or at end of file.
		while ((contig > currentTagIndex) && (nextTag() != null))
			;
	}

	/**
	 * Reports an error and returns true if the request goes back to an earlier
	 * contig or start, or if its start is after its end.
	 */
	private boolean isDecreasing ( final int index, final int s, final int e )
	{
		boolean isDecreasing = false;

		if ( (index       < currentTagIndex)
		  || ((index      == currentTagIndex)   && (s < lastStart))
		  || (s           > e) ) {

			String call =	"FastaStreamer.getSubseq("
					+ "contigIndex=" + index
					+ ", start="     + s
					+ ", end="       + e
					+ ")";
			System.err.println( "Error: " + call );
			if ( index < currentTagIndex ) {
				System.err.println( "       contigIndex must not be less than previous contig index " + currentTagIndex + "." );
			} else if ( s < lastStart ) {
				System.err.println( "       start must not be less than previous start (" + lastStart + ")" );
			}
			if ( s > e ) {
				System.err.println( "       start must not be greater than end." );
			}

			isDecreasing = true;
		}
		return isDecreasing;
	}

	/**
	 * Enlarges the circular context buffer to m, keeping the bases already read.
	 */
	private void growContext ( final int m )
	{
		char[] temp = context;
		context = new char[m];
		// Copies the last n positions read into their slots modulo the new size, so the index rule
		// context[p % n] holds afterwards.
		// Contig positions start at 1, so a buffer larger than what was read starts there.
		int contextStart = Math.max( 1, contextEnd - n + 1 );
		for (int i = contextStart; i <= contextEnd; ++i) {
			context[i % m] = temp[i % n];
		}
		n = m;
	}

	/**
	 * Advances to the next non-whitespace base outside a ';' comment,
	 * stopping at end of file or at the next tag.
	 */
	private void nextBase  () throws IOException
	{
		while ((base != EOF) && (base != '>')) {
			base = (char)br.read();
			// A ';' starts a comment that lasts until the end of the line.
			if (base == ';') {
				inComment = true;
			} else if (inComment) {
				if ((base == '\n') || (base == '\r')) {
					inComment = false;
				}
			} else if (!Character.isWhitespace( base )) {
				return;
			}
		}
	}

	/**
	 * Skips to the next '>' header line and returns it, or null at end of file.
	 */
	@Override
	public String nextTag() throws IOException
	{
		while ((base != EOF) && (base != '>')) {
			base = (char)br.read();
		}
		if (base != '>') {
			currentTagIndex = NONE;
			return null;
		}

		StringBuilder tag = new StringBuilder();
		// The header text runs from the '>' up to the end of the line or a ';', so the tag
		// includes the '>'.
		while ((base != EOF) && (base != '\n') && (base != '\r') && (base != ';')) {
			tag.append( base );
			base = (char)br.read();
		}
		while ((base != EOF) && (base != '\n') && (base != '\r')) {
			base = (char)br.read();
		}
		// Contigs are numbered from 1 in file order.
		++currentTagIndex;
		return tag.toString();
	}

	public int getFirstPositionRead()
	{
		return firstPositionRead;
	}

	public int getLastPositionRead()
	{
		return lastPositionRead;
	}

	@Override
	public int getNumBasesLastRead()
	{
		// For a request of 5..9 that reads all five bases, this gives 9 - 5 + 1 = 5.
		return lastPositionRead - firstPositionRead + 1;
	}
}

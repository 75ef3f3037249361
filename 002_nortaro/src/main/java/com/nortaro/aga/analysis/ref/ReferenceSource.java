/*
 * Declares how a reference reader walks contigs by their '>' tags and returns subsequences by
 * position.
 */
package com.nortaro.aga.analysis.ref;

import java.io.IOException;

/**
 * The general interface to reference sources.
 */
public interface ReferenceSource
{

	/**
	 * Tag index FastaStreamer reports once no further tag is found.
	 */
	public static final int NONE = -1;

	public abstract void closeQuietly();
	public abstract String getSubseq( final int contigIndex,
									  final int start,
									  final int end ) throws IOException;
	public abstract String nextTag() throws IOException;
	public abstract int getNumBasesLastRead();
	public abstract int getCurrentTagIndex();

}

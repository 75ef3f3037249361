/*
 * Compares two files by reading both in equal-sized blocks together, returning false at the first
 * differing read count or block and true when both end together.
 */
package com.taldetec.ngs.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public abstract class FileHelper {
	
	private static final int BUFFER_SIZE = 2048;
	
	// Compares the contents of two files block by block.
	public static boolean assertEquals(File first, File second) throws IOException {
		BufferedInputStream s1 = null;
		BufferedInputStream s2 = null;
		boolean match = false;
		
		try {
			s1 = new BufferedInputStream(new FileInputStream(first));
			s2 = new BufferedInputStream(new FileInputStream(second));
			
			byte[] b1 = new byte[BUFFER_SIZE];
			byte[] b2 = new byte[BUFFER_SIZE];

			boolean maybe = true;
			do {
				int r1 = s1.read(b1);
				int r2 = s2.read(b2);
				// Differing read counts return false immediately.
				if(r1 != r2)
					return match;
				// Both streams ended on the same read, so the last block comparison decides.
				if(r1 == -1) {
					match = maybe;
					return match;
				}
				maybe = Arrays.equals(b1, b2);
			} while(maybe);
			match = maybe;
		} finally {
			// Runs even on early returns, closing whichever streams opened.
			if(s1 != null)
				s1.close();					
			if(s2 != null)
				s2.close();
		}
		
		return match;
	}
}

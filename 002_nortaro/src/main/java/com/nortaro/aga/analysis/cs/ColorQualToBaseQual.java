/*
 * Turns a read's CQ color qualities into one quality per base. Color quals are shifted to numbers,
 * annotated positions are marked from the alignment's color annotations, and the base calls are
 * laid into a full-length array padded with 'x' where the CIGAR clips. Each base first gets the
 * sum of its own and the next color qual. Annotated positions then overwrite nearby bases with
 * minima, no-calls drop to 0 and values are capped at qvMax. The unclipped span is cut out and
 * reversed for negative-strand reads.
 */
package com.nortaro.aga.analysis.cs;

import htsjdk.samtools.Cigar;
import htsjdk.samtools.CigarElement;
import htsjdk.samtools.CigarOperator;
import htsjdk.samtools.SAMRecord;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Class to convert ColorQuals in bam file to base-space equivalent quals
 */
public class ColorQualToBaseQual {

    /**
     *
     * @param base nucleotide letter or no-call
     * @return true if a no-call (N or X)
     */
    private static boolean isNoCall(byte base) {
     return (base=='N' || base=='n' || base=='X' || base=='x');
    }

    /**
     * Get number of bases clipped at the start of the sequence by specified cigar
     */
    private static int getNumClippedStart(Cigar cigar, boolean isNegativeStrand) {
        int numClipped = 0;
        CigarElement cigarElement = cigar.getCigarElement(0);
        // For negative-strand reads the last CIGAR element is read instead, matching the reversal
        // of the result at the end of convert(); only an H or S element counts, otherwise 0.
        if(isNegativeStrand)    {
            cigarElement = cigar.getCigarElement(cigar.numCigarElements() - 1);
        }
        CigarOperator cigarOp = cigarElement.getOperator();
        if( cigarOp == CigarOperator.H || cigarOp == CigarOperator.S) {
            numClipped = cigarElement.getLength();
        }
        return  numClipped;
    }

    /**
     * Get number of bases clipped at end of sequence by specified cigar
     */
    private static int getNumClippedEnd(Cigar cigar, boolean isNegativeStrand) {
        int numClipped = 0;
        CigarElement cigarElement = cigar.getCigarElement(cigar.numCigarElements() - 1);
        if(isNegativeStrand)    {
            cigarElement = cigar.getCigarElement(0);
        }
        CigarOperator cigarOp = cigarElement.getOperator();
        if( cigarOp == CigarOperator.H || cigarOp == CigarOperator.S) {
            numClipped = cigarElement.getLength();
        }
        return  numClipped;
    }

    /**
     * @return min of a and b
     */
    private static byte min(byte a, byte b) {
        return (byte) Math.min(a, b);
    }

    /**
     * Convert ColorQuals in bam file to base-space quals.
     * Each base gets the sum of its two adjacent color quals; around annotated
     * color positions the minimum of the neighbouring color quals is used instead.
     *
     * @param alignmentRecord  SAM record with CQ field for given alignment
     * @param attributes attributes field for this alignment
     * @param qvMax maximum base space quality score
     * @return base quals
     */
    public static byte[] convert(SAMRecord alignmentRecord, Attributes attributes, byte qvMax) {

        byte[] ascii_color_quals = ((String)alignmentRecord.getAttribute("CQ")).getBytes();

        byte[] color_quals = Arrays.copyOf(ascii_color_quals, ascii_color_quals.length);

        for(int i=0; i<color_quals.length; i++) {
            // Subtracting '!' turns printable quality characters into numbers; a space would
            // become -1, the value later treated as a missing color qual.
            color_quals[i] = (byte) (color_quals[i] - '!');
        }

        byte[] base_quals = new byte[color_quals.length];
        char[] annotations = new char[color_quals.length];
        // '|' means no annotation at that color position.
        java.util.Arrays.fill(annotations,'|');

        // Each token is a letter followed by a position, e.g. 'a12' sets annotations[12] to 'a';
        // after a 'g', 'y' or 'r' token, one, two or three following tokens are consumed unread.
        StringTokenizer st = new StringTokenizer(attributes.getColorAnnotations(),",");
        while(st.hasMoreTokens())   {
            String strAnnotation = st.nextToken();
            char annotation = strAnnotation.charAt(0);
            int position = Integer.parseInt(strAnnotation.substring(1));
            // Out-of-range positions are not stored, but their trailing tokens are still skipped
            // so parsing stays aligned.
            if( position < color_quals.length)   {
                annotations[position] = annotation;
            }
            if(annotation == 'g')   {
                st.nextToken();
            } else if(annotation == 'y')   {
                st.nextToken();
                st.nextToken();
            } else if(annotation == 'r')   {
                st.nextToken();
                st.nextToken();
                st.nextToken();

            }
        }


        Cigar cigar = alignmentRecord.getCigar();
        int clipStart = getNumClippedStart(cigar,alignmentRecord.getReadNegativeStrandFlag());
        // clipEnd is an exclusive index: with 50 color quals and 5 clipped at the end it is 45.
        int clipEnd = color_quals.length - getNumClippedEnd(cigar,alignmentRecord.getReadNegativeStrandFlag());

        byte[] seq = attributes.getBaseCalls().getBytes();
        byte[] base_seq = new byte[color_quals.length];
        // Positions outside the clip window stay 'x', so they count as no-calls and end with
        // quality 0.
        java.util.Arrays.fill(base_seq, (byte)'x');

        try {
        // Needs at least clipEnd - clipStart base calls; fewer raise the index error rethrown
        // below.
        for(int i=clipStart; i<clipEnd; i++)  {
            base_seq[i] = seq[i-clipStart];
        }
        } catch(ArrayIndexOutOfBoundsException e)   {
            throw new RuntimeException("ArrayIndexOutOfBoundsException: maybe CS and CQ are different lengths?");
        }

        byte bc;
        for(int i=0; i<color_quals.length-1; i++)   {

            // Example: color quals 20 and 25 give a base qual of 45 before the qvMax cap.
            bc=(byte) (color_quals[i] + color_quals[i+1]);

            //No base quality for no-call
            if(isNoCall(base_seq[i]))   {
                bc = 0;
            } else if(color_quals[i] == (byte)-1 || color_quals[i+1] == (byte)-1) {
                bc = 0;
            }

            base_quals[i] = bc;
        }
        //Last base
        if(isNoCall(base_seq[base_seq.length-1]))   {
            base_quals[base_seq.length-1] = 0;
        } else {
            // The last base has no following color, so it takes its own color qual alone.
            base_quals[base_seq.length - 1] = color_quals[color_quals.length - 1];
        }

        // Stopping at length - 1 keeps index i+1 valid in every branch.
        for(int i=0; i<annotations.length-1; i++)   {
            if( annotations[i] == '|') {
                continue;
            }

            if( annotations[i] == 'a') {
                // Example: color quals 30, 10, 25 at i-1, i, i+1 give base i-1 min(30,10)=10 and
                // base i min(10,25)=10.
                base_quals[i] = min(color_quals[i], color_quals[i+1]);
                if(i-1>=0)  {
                    base_quals[i-1] = min(color_quals[i-1], color_quals[i]);
                }
            } else if ( annotations[i] == 'g') {

                continue;
            } else if( annotations[i] == 'y') {

                // For 'y', bases i-1 through i+2 each take the minimum of three nearby color
                // quals, replacing the summed values.
                if(i-1>=0)  {
                    base_quals[i-1] = min(min(color_quals[i-1], color_quals[i]), color_quals[i+1]);
                }

                // At the second-to-last color there is no color i+2, so color i+1 stands in.
                byte next2 = (i+2) < color_quals.length ? color_quals[i+2] : color_quals[i+1];
                base_quals[i] = min(min(color_quals[i], color_quals[i+1]), next2);
                base_quals[i+1] = min(min(color_quals[i], color_quals[i+1]), next2);

                if( (i+3) < base_quals.length && (i+2) < base_quals.length) {
                    base_quals[i+2] = min(min(color_quals[i+1], color_quals[i+2]), color_quals[i+3]);
                }

            } else if( annotations[i] == 'r') {

                byte min_qual;
                // For 'r', one minimum over colors i-1 to i+4, fewer near either end, is written
                // to bases i-1 to i+3.
                if(i-1>=0)  {
                    min_qual = min(min(color_quals[i-1], color_quals[i]), color_quals[i+1]);
                } else {
                    min_qual = min(color_quals[i], color_quals[i+1]);
                }

                byte min_qual2;
                if( (i+4) < base_quals.length) {
                    min_qual2 = min(min(color_quals[i+2], color_quals[i+3]), color_quals[i+4]);
                } else if ((i+3) < base_quals.length ) {
                    min_qual2 = min(color_quals[i+2], color_quals[i+3]);
                } else {
                    min_qual2 = (i+2) < base_quals.length ? color_quals[i+2] : min_qual;
                }

                min_qual = min(min_qual,min_qual2);
                if(i-1>=0)  {
                    base_quals[i-1]=min_qual;
                }
                base_quals[i] = min_qual;
                base_quals[i+1] = min_qual;
                if( i+2 < base_quals.length) {
                    base_quals[i+2] = min_qual;
                }
                if( i+3 < base_quals.length) {
                    base_quals[i + 3] = min_qual;
                }

            } else if(annotations[i] == 'b')   {
                // A 'b' annotation forces quality 1 on bases i-1 and i.
                if(i>0) {
                    base_quals[i-1] = 1;
                }
                base_quals[i] = 1;

            }

        }

        // Runs after the annotation pass so no-call zeroing and the qvMax cap also apply to
        // annotated values.
        for(int i=0; i<base_quals.length; i++) {
            if(isNoCall(base_seq[i]))   {
                base_quals[i] = 0;
            } else if(base_quals[i] > qvMax)    {
                base_quals[i] = qvMax;
            }
        }

        // Cuts out the unclipped span; on the negative strand it is reversed, so [10, 20, 30] is
        // returned as [30, 20, 10].
        byte[] clipped_base_quals = Arrays.copyOfRange(base_quals,clipStart,clipEnd);
        if(alignmentRecord.getReadNegativeStrandFlag()){
            byte[] reversed_base_quals = new byte[clipped_base_quals.length];
            for( int i=0; i<clipped_base_quals.length; i++ ) {
                reversed_base_quals[i] = clipped_base_quals[clipped_base_quals.length-i-1];
            }
            return reversed_base_quals;
        } else {
            return clipped_base_quals;
        }
    }

}

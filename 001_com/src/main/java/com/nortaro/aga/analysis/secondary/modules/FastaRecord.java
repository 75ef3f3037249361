package com.nortaro.aga.analysis.secondary.modules;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The JMoabe Fasta is a less-restrictive subset of the actual Fasta
 * format that only requires that the record have a tag associated 
 * with it, and a sequence. The Fasta could be formatted in so many
 * characters per record as required. It's advantages include that it is
 * not hampered with a length restriction.
 * 
 */
public class FastaRecord {
    /**
     * This pattern captures an optional "index_" prefix, a possibly negative position, a mismatch
     * count, and three numbers in parentheses: colors, mismatches and offset. For example,
     * "1010_97.4:(210.13.3)" gives groups "1010_", "97", "4", "210", "13", "3". Each '.' inside
     * the parentheses matches any single character.
     */
    final static Pattern MAPPING = Pattern.compile("(\\d+_)?(-?\\d+)\\.(\\d+):\\((\\d+).(\\d+).(\\d+)\\)");

    private String tag;
    private String sequence;
    
    /**
     * Constructor based solely on the <code>FastaRecord</code> fields as
     * parsed generically outside of the class.
     *
     * @param tag the tag (without the leading '>') for this record.
     * @param sequence the sequence for this record.
     */
    public FastaRecord(final String tag, final String sequence) {
        this.tag = tag;
        this.sequence = sequence;
    }

    /**
     * Retrieve a line-wrapped version of the Fasta Record for
     * more readable output with proper format for Fasta files.
     *
     * @return the newline-wrapped FastaRecord to be output.
     */
    @Override
    public String toString() {
        final int BREAK_LENGTH = 80;
        StringBuffer sb = new StringBuffer(">");
        sb.append(tag);
        sb.append("\n");
        
        int b = 0;            // init 0
        int n = sequence.length(); // sequence length
        
        // make a newline at character 80, then 160, etc.
        for (int e = BREAK_LENGTH; e < n; b = e, e = b + BREAK_LENGTH) {
            sb.append(sequence.substring(b, e));
            sb.append("\n");
        }
        
        // could be b == n or may have to add the last chunk
        if (b < n) {
            sb.append(sequence.substring(b));
            sb.append("\n");
        }
        
        // ready to render the record in Fasta format
        return sb.toString();
    }

    /**
     * Retrieve the full tag text for this record.
     *
     * @return the tag for this record.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Set the tag's value -- used for things tags that get lengthened in
     * mapping.
     *
     * @param tag modified tag to set into this record.
     */
    public void setTag(final String tag) {
        this.tag = tag;
    }
    
    /**
     * Retrieve the full sequence for this record. The sequence is usually a 
     * nucleotide sequence-based series of characters, but it could have derived
     * from the energy function, or whatever else. 
     * 
     * @return the sequence for this record.
     */
    public String getSequence() {
        return sequence;
    }
    
    /**
     * Retrieve part of the tag, assuming it is the first token terminated with
     * a ',' not including ',' itself.
     *
     * @return the bead identifier for this record.
     */
    public String getBeadIdentifier() {
        int commaIndex = tag.indexOf(',');
        
        // see if we have a comma (so, get 'substring(0..comma)') == substring(0, comma)
        if (commaIndex >= 0) {
            // have a comma, use it to get the substring
            return tag.substring(0, commaIndex);
        } else {
            // no comma, use whole thing
            return tag;
        }
    }
    
    /**
     * 
     * @return getReferenceMatches the matches found mof a FastaRecord. Multiple matches
     * are in the tag and separated by commas, so the tag is split to get
     * referenceMatches.
     */
    public ReferenceMatch[] getReferenceMatches() {
        // make the array of matches required
        String[] values = tag.split(",");

        // now describe them (could be optimized if needed)
        ReferenceMatch[] matches = new ReferenceMatch[values.length - 1];
        
        for (int i = 1; i < values.length; i++) {
            matches[i - 1] = new ReferenceMatch(values[i]);
        }

        return matches;
    }
        
    /**
     * Describes a Fasta tag part for an alignment having an associated contig
     * index, position, number of mismatches, number of color positions in the
     * match, and the offset of the read start from its true ideal position in
     * the reference template.
     * 
     *      1010_97.4:(210.13.3)... contig 1010, position 97, 210 colors in alignment, 13 mm, offset 3
     */

    public static class ReferenceMatch {
        private int referenceIndex, position;
        int numMismatches;
        private int nColorReadsInAlignment;
        private short offset;
        
        /**
         * Construct a <code>ReferenceMatch</code> part based on a String
         * following the general Mapping tag format.
         *
         * @param referenceHit the matched part of the reference
         */
        public ReferenceMatch(final String referenceHit) {
            parse(referenceHit);
        }
        
        /**
         * Fills in fields from the tag portion contained in this match.
         *
         * @param referenceHit the tag portion describing the reference hit
         */
        public void parse(final String referenceHit) {
            Matcher indexPosnDotNumMM = MAPPING.matcher(referenceHit);
            
            // have a match
            if (indexPosnDotNumMM.find()) {
                // The reference index
                //
                // (nnn_)?ppp.xx:(ll.mm.offset) matching components (nnn = index, ppp = posn, ll = colors, mm = mismatch)
                // default to index of 1
                referenceIndex = 1;
                
                // get the index if it exists
                if (indexPosnDotNumMM.group(1) != null) {
                    String contig = indexPosnDotNumMM.group(1);
                    int posnDelim = contig.indexOf('_');
                    // group(1) ends with '_', so substring(0, indexOf('_')) drops it: "1010_"
                    // becomes 1010.
                    referenceIndex = Integer.parseInt(contig.substring(0, posnDelim));
                }
                
                // The position of text start from beginning of reference
                position = Integer.parseInt(indexPosnDotNumMM.group(2));
                
                // The number of color reads in match
                nColorReadsInAlignment = Integer.parseInt(indexPosnDotNumMM.group(4));
                
                // The number of mismatches
                numMismatches = Integer.parseInt(indexPosnDotNumMM.group(5));
                
                // The offset of read start
                offset = Short.parseShort(indexPosnDotNumMM.group(6));
            }
        }
        
        /**
         * Scores the match from the number of colors in the alignment,
         * the number of mismatches and the mismatch cost.
         *
         * @return the score for the match based on Mapping simple scheme
         * @param m the cost of mismatch penalty (usually -1, but could be 0 or 1)
         */
        public double getScore(final double m) {
            // Number of RGB triples
            int L = getNColorReadsInAlignment();
            
            // Number of mismatches in literal color space
            int M = getNumMismatches();
            
            // Sequence Alignment Score
            //
            // This calculation of the Sequence Alignment Score assumes that it
            // is based solely on number of mismatches, the number of color reads,
            // and the penalty for a mismatch.
            double score = L - M + m * M;

            // final value
            return score;
        }

        /**
         * Retrieve the reference index present in the original mapping format
         * before translation by reference indices.
         *
         * @return the index of the first reference matched
         */
        public int getReferenceIndex() {
            return referenceIndex;
        }

        /**
         * Translation of reference hit index to an actual reference number
         * may require this consistent assignment of the reference hit index.
         *
         * @param referenceIndex the index to assign to this reference hit
         */
        public void setReferenceIndex(final int referenceIndex) {
            this.referenceIndex = referenceIndex;
        }

        /**
         * Retrieve position of match in the reference.
         *
         * @return the position of the match in the reference of first referenceIndex used
         */
        public int getPosition() {
            return position;
        }

        /**
         * Set position of match for this reference (allows resetting) when
         * a prefix of the tag accompanies multiple references.
         *
         * @param position the position of the match in the appropriately selected reference
         */
        public void setPosition(final int position) {
            this.position = position;
        }

        /**
         * The number of mismatches in this match.
         *
         * @return the number of mismatches for the match in units matched -- may have been custom quantized
         */
        public int getNumMismatches() {
            return numMismatches;
        }

        /**
         * Overwrite the number of mismatches so that a session can be quantized later in re-using
         * files in Fasta format.
         *
         * @param numMismatches the number of mismatches to assign into this field
         */
        public void setNumMismatches(final int numMismatches) {
            this.numMismatches = numMismatches;
        }

        /**
         * The number of color space positions in this match.
         *
         * @return the number of color space positions in this match
         */
        public int getNColorReadsInAlignment() {
            return nColorReadsInAlignment;
        }

        /**
         * Set the number of colors in the match (useful for modifying upper limit for
         * Fasta format to deal with very short reads matches in fast reference match recovery.
         *
         * @param colorReadsInAlignment the number of color space reads in alignment
         */
        public void setNColorReadsInAlignment(final int colorReadsInAlignment) {
            nColorReadsInAlignment = colorReadsInAlignment;
        }

        /**
         * The position of the match less the offset of the read start.
         *
         * @return the position where the read aligns a starting position for the match
         */
        public int getPositionOfStartOfRead() {
            // The position is 97 and the offset 3, so the read starts at 94.
            return this.position - offset;
        }
    }
 
    /**
     * True if the tag has match(es)
     *
     * @return true if tag contains hits information, false if a unique read
     */
    public boolean isMapped() {
        int commaIndex = tag.indexOf(',');

        // the order of the tests is important or the length tests fail appropriately.
        return commaIndex >= 0 && tag.length() - commaIndex > 1;
    }

    /**
     * Indicate whether the hits array contains more than just a single match at a level
     * including the 'close' hits up to only including those from the same offset
     * that are within the given constant.
     *
     * @param clearZone the number of mismatches that can assure unique mapping without further
     * proof of validity
     * @param hits hits array to search for result
     *
     * @return true if the hittable has a sharp minimum that is distinct, false if ambiguity exists
     */
    public boolean isMappedUniquely(final int clearZone, final ReferenceMatch[] hits) {
        if (hits == null || hits.length == 0) {
            return false;
        } else {
            // minimum number of mismatches
            int minK = Integer.MAX_VALUE;
            
            // count of referenceMatches at k == minK
            int numMinK = 0;
            
            // help to check for uniqueness
            for (ReferenceMatch hit : hits) {
                // Only hits of the minimum count with no other hit in (minK, minK+clearZone] are
                // unique. For counts {2, 4} and clearZone 1, clearK is 4, and the hit at 4 is
                // outside the zone, so the result is true.
                int k = hit.numMismatches;
                
                if (k < minK) {
                    minK = k;
                    numMinK = 1;
                } else if (k == minK) {
                    numMinK++;
                }
            }
            
            // if too many at minimum, the clear zone cannot suffice
            if (numMinK > 1) {
                return false;
            }
            
            // one or more close enough to null hypothesis, number must be one or rejected
            int clearK = minK + clearZone + 1;
            
            // now, looking for matches within 1..(clearK-1) - check for them
            for (ReferenceMatch hit : hits) {
                int k = hit.numMismatches;
                
                if (minK < k && k < clearK) {
                    return false;
                }
            }
            
            // if reach this far, then can assume uniqueness to some degree
            return true;
        }
    }

    /**
     * Indicate whether the hits array contains more than just a single match in a binary
     * sense.
     *
     * @param clearZone the number of mismatches that can assure unique mapping without further
     * proof of validity
     *
     * @return true if the hittable has a sharp minimum that is distinct, false if ambiguity exists
     */
    public boolean isMappedUniquely(final int clearZone) {
        // need a tokenized list
        String[] hits = tag.split(",");
        
        // there are no hits at all
        if (hits.length < 2) {
            return false;
        } else {
            // minimum number of mismatches
            int minK = Integer.MAX_VALUE;
            
            // count of referenceMatches at k == minK
            int numMinK = 0;
            
            // help to check for uniqueness
            for (int i = 1; i < hits.length; ++i) {
                // This reads the mismatch count from the text after the first '.' up to any ':',
                // such as 4 in "1010_97.4:(210.13.3)" or 2 in the plain "10.2".
                String[] hit = hits[i].split("\\.");
                // This throws ArrayIndexOutOfBoundsException when a hit has no '.'.
                int k = Integer.valueOf(hit[1].split(":")[0]);
                
                if (k < minK) {
                    minK = k;
                    numMinK = 1;
                } else if (k == minK) {
                    numMinK++;
                }
            }
            
            // if too many at minimum, the clear zone cannot suffice
            if (numMinK > 1) {
                return false;
            }
            
            // one or more close enough to null hypothesis, number must be one or rejected
            int clearK = minK + clearZone + 1;
            
            // now, looking for matches within 1..(clearK-1) - check for them
            for (int i = 1; i < hits.length; ++i) {
                String[] hit = hits[i].split("\\.");
                int k = Integer.valueOf(hit[1].split(":")[0]);
                
                if (minK < k && k < clearK) {
                    return false;
                }
            }
            
            // if reach this far, then can assume uniqueness to some degree
            return true;
        }
    }
}

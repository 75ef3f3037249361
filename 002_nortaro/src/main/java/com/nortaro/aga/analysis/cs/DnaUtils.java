package com.nortaro.aga.analysis.cs;

import com.nortaro.aga.common.utils.ColorCoder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Utility functions for dealing with IUB codes and nucleotide 
 * characters.
 * 
 * 
 */
public class DnaUtils {


    private static Map<String,Character> IUB_CODES = new HashMap<>();

    // Map from ascii char to bits indicating its identity
    // Allows fast iub code lookup via bitwise operations
    static int A=0x01;
    static int C=0x02;
    static int G=0x04;
    static int T=0x08;

    // Low 5 bits of an ascii char give a value from 0-31
    // and are a nice perfect hash function over A-Za-z
    static int[] CHAR_TO_BITS = new int[] {
        0,   1,  14,  2,
        13,  0,  0,   4,
        11,  0,  0,   12,
        0,   3,  15,  0,

        0,   0,  5,   6,
        8,   8,  7,   9,
        15,  10, 0,   0,
        0,   0,  0,   0,
    };
    /**
     * Indexed by a bitmask, so position 5 (A|G) holds 'R' and position 15 holds 'N'; index 0 is a
     * space for characters with no bases.
     */
    static String BITS_TO_CHAR = " ACMGRSVTWYHKDBN";

    // Sets of two bits used to set state of each nucleotide.
    static final int PURINE_BITS = (A|G);
    static final int PYRIMIDINE_BITS = (C|T);


    // Bitmask of first five bits in a char. Gives value 0-31.
    // If that value is used as a hashcode, it makes a perfect hash function over A-Za-z.
    private static final char FIVE_BITS = (1<<5)-1;

    static {
        IUB_CODES.put("AC", 'M');
        IUB_CODES.put("AG", 'R');
        IUB_CODES.put("AT", 'W');
        IUB_CODES.put("CG", 'S');
        IUB_CODES.put("CT", 'Y');
        IUB_CODES.put("GT", 'K');
        IUB_CODES.put("ACG", 'V');
        IUB_CODES.put("ACT", 'H');
        // Keys are sorted letters; OldtoIub sorts only two bases, so the three- and four-base keys
        // are never looked up by it.
        IUB_CODES.put("AGT", 'D');
        IUB_CODES.put("CGT", 'B');
        IUB_CODES.put("ACGT", 'N');
        IUB_CODES.put("AA", 'A');
        IUB_CODES.put("CC", 'C');
        IUB_CODES.put("GG", 'G');
        IUB_CODES.put("TT", 'T');
    }

    /**
     * Return complement of the input nucleotide (or return the input if it has no complement)
     * 
     * @param b nucleotide to complement
     * @return complement of nucleotide b
     */
    public static char complement(char b) {
        switch (b) {
        case 'A': return 'T';
        case 'C': return 'G';
        case 'G': return 'C';
        case 'T': return 'A';
        case 'M': return 'K';
        case 'R': return 'Y';
        case 'W': return 'W';
        case 'S': return 'S';
        case 'Y': return 'R';
        case 'K': return 'M';
        case 'V': return 'B';
        case 'H': return 'D';
        case 'D': return 'H';
        case 'B': return 'V';
        case 'X': return 'X';
        case 'N': return 'N';
        case 'a': return 't';
        case 'c': return 'g';
        case 'g': return 'c';
        case 't': return 'a';
        case 'm': return 'k';
        case 'r': return 'y';
        case 'w': return 'w';
        case 's': return 's';
        case 'y': return 'r';
        case 'k': return 'm';
        case 'v': return 'b';
        case 'h': return 'd';
        case 'd': return 'h';
        case 'b': return 'v';
        case '[': return ']';
        case ']': return '[';
        }
        return b;
    }

    /**
     * counts the number of occurrences of b in seq
     *
     * @param seq sequence of nucleotides
     * @param b   char to match
     * @return number of incidences of b, or -1 if seq is null
     */
    public static int countCharInString(String seq, char b) {
        if (seq == null) {
            return -1;
        }
        int len = seq.length();
        int num = 0;
        for (int ii = 0; ii < len; ii++) {
            if (seq.charAt(ii) == b) {
                num++;
            }
        }
        return num;
    }

    /**
     * Count the number of mismatches between two equal-length Strings
     */
    public static int countMismatches(String s, String t) {
        if( s.length() != t.length() ) {
            throw new IllegalArgumentException( "s ("+s.length() + ") and t (" + t.length() + ") must have the same length.");
        }
        int numMismatches = 0;
        for( int i=0; i < s.length(); ++i ) {
            if( s.charAt(i) != t.charAt(i) ) {
                numMismatches++;
            }
        }
        return numMismatches;
    }


    /**
     * Return the iub code for the set consisting of the two input nucs only
     * (if it is possible to create an iub code from these), or return
     * the consensus if they were not valid nucleotides.
     * @param b1    one base
     * @param b2    the other base
     * @return      IUB code corresponding to b1 and b2
     */
    public static char toIub(char b1, char b2) {
        // The bitwise OR of both bases' sets selects the code, e.g. A (1) with G (4) gives 5,
        // which is 'R'.
        int bits = CHAR_TO_BITS[(b1 & FIVE_BITS)] | CHAR_TO_BITS[(b2 & FIVE_BITS)];
        char iub = BITS_TO_CHAR.charAt(bits);
        // The result is lower case if either input is at or above 'a'.
        if (b1 >= 'a' || b2 >= 'a') {
            iub += 32;
        }
        return iub;
    }


    public static char OldtoIub(char b1, char b2) {
        char B1 = Character.toUpperCase(b1);
        char B2 = Character.toUpperCase(b2);
        if (B1 > B2) {
            char t = B1;
            B1 = B2;
            B2 = t;
        }
        StringBuilder set = new StringBuilder();
        set.append(B1);
        set.append(B2);
        // Unboxing throws if the sorted pair has no entry, for example a non-ACGT letter.
        char iubCode = IUB_CODES.get(set.toString());
        if (Character.isLowerCase(b1) || Character.isLowerCase(b2)) {
            iubCode = Character.toLowerCase(iubCode);
        }
        return iubCode;
    }

    /**
     * @param s nucleotide sequence
     * @return reverse-complement of s
     */
    public static String revComp(String s) {
        char[] c = s.toCharArray();
        int n = c.length;
        char[] rc = new char[n];
        for (int i = 0; i < n; i++) {
            rc[i] = complement(c[n - 1 - i]);
        }
        return new String(rc);
    }

    /**
     *
     * @param s nucleotide sequence
     * @return reverse-complement of s
     */
    public static String oldRevComp(String s) {
        StringBuilder rc = new StringBuilder(s);
        rc.reverse();
        int n = rc.length();
        for (int i = 0; i < n; i++) {
            rc.setCharAt(i, complement(rc.charAt(i)));
        }
        return rc.toString();
    }

    /**
     * Returns the complement of the input seq
     *
     * @param s nucleotide sequence
     * @return complement of s
     */
    public static String comp(String s) {
        char[] c = s.toCharArray();

        int n = c.length;
        for (int i = 0; i < n; i++) {
            c[i] = complement(c[i]);
        }
        return new String(c);
    }

    /**
     * Translate nucleotide character into number. ACGT map to 0-3, anything else to 4
     *
     * @param ch nucleotide character
     * @return integer representation of nucleotide
     */
    public static int baseToInt(char ch) {
        switch (ch) {
        case 'A':
        case 'a':
            return 0;
        case 'C':
        case 'c':
            return 1;
        case 'G':
        case 'g':
            return 2;
        case 'T':
        case 't':
            return 3;
        }
        return 4;
    }

    /**
     * Return the template base corresponding to the given leading primer
     * (color-space or base-space), along with any sequence following the
     * leading primers.
     *
     * @param leadingPrimer consists of leading base, first 0 or 1 color from untrimmed read
     * @param coder color coding scheme
     * @return nucleotide sequence not including leading primer
     */
    public static String leadingPrimerToTemplate(String leadingPrimer, ColorCoder coder) {
        // Returns "." when the primer has fewer than two characters.
        String leadingTemplate = ColorCoder.MISSING_COLOR; // "."
        if (leadingPrimer.length() > 1) {
            // Decoding the first base and its color gives the first template base as the second
            // decoded character.
            leadingTemplate = coder.decode(leadingPrimer.substring(0, 2));
            leadingTemplate = leadingTemplate.substring(1, 2);
            if (leadingPrimer.length() > 2) {
                leadingTemplate += leadingPrimer.substring(2);
            }
        }
        return leadingTemplate;
    }

    /**
     * Convenience method to return the kth column in a sequence.
     * 
     * @param sequence either colorspace or basespace
     * @param delim delimiter between columns
     * @param k 1-based index of desired column
     * @return either color or base.
     */
    public static String getColumn(String sequence, char delim, int k) {
        // Rejecting k above the string length is only a cheap bound; too few delimiters is caught
        // below.
        if (sequence == null || sequence.length() < 1 || k < 1 || k > sequence.length()) {
            return null;
        }
        int i = -1;
        int n;
        for (n = 0; n < k - 1; n++) {
            i = sequence.indexOf(delim, i + 1);
            if (i < 0) {
                break;
            }
        }
        // The loop broke early, so the string has fewer than k columns.
        if (n < k - 1) { // reached end of row
            return null;
        }
        int j = sequence.indexOf(delim, i + 1);
        if (j < 0) {
            j = sequence.length();
        }

        return sequence.substring(i + 1, j);
    }

    /**
     * Is the nucleotide homozygous or heterozygous?
     *
     * @param base nucleotide letter or iub code
     * @return true iff base is at most one nucleotide
     */
    public static boolean isHomozygous(char base) {
        int bits = CHAR_TO_BITS[(base & FIVE_BITS)];
        // Clearing the lowest set bit leaves zero only when one or no bit was set, so unknown
        // characters (bits 0) also count as homozygous.
        return (bits & (bits - 1)) == 0;        // returns true if at most 1 bit is set.
    }

    /**
     *
     * @param base nucleotide letter or iub-code
     * @return is the input a purine?
     */
    public static boolean isPurine(char base) {
        int f  = CHAR_TO_BITS[(base & FIVE_BITS)];
        // Any code containing C or T is not a purine, so N and Y are false while unknown
        // characters (bits 0) are true.
        return (f & PYRIMIDINE_BITS) == 0;
    }

    /**
     *
     * @param base nucleotide letter or iub-code
     * @return is the input a pyrimidine?
     */
    public static boolean isPyrimidine(char base) {
        int f  = CHAR_TO_BITS[(base & FIVE_BITS)];
        return (f & PURINE_BITS) == 0;
    }

    /**
     *
     * @param b1 nucleotide letter or iub-code
     * @param b2 nucleotide letter or iub-code
     * @return is the pair of input nucleotides a transversion?
     */
    public static boolean isTransversion(char b1, char b2) {
        return isPurine(b1) ^ isPurine(b2);
    }

    /**
     *
     * @param b1 nucleotide letter or iub-code
     * @param b2 nucleotide letter or iub-code
     * @return is the pair of input nucleotides a transition?
     */
    public static boolean isTransition(char b1, char b2) {
        // For plain bases this is true when both are purines or both pyrimidines, since purine XOR
        // pyrimidine of the other is then true.
        return isPurine(b1) ^ isPyrimidine(b2);
    }

    /** Return the bases corresponding to the input iub-code */
    public static char[] iubToBases(char iubCode) {
        int n=0;
        char [] bases = new char[4];
        // Bases are emitted in A, C, G, T order, and an unknown code yields an empty array.
        int baseSet = CHAR_TO_BITS[(iubCode & FIVE_BITS)];
        if( (baseSet & A) != 0 ) {
            bases[n++] = 'A';
        }
        if( (baseSet & C) != 0 ) {
            bases[n++] = 'C';
        }
        if( (baseSet & G) != 0 ) {
            bases[n++] = 'G';
        }
        if( (baseSet & T) != 0 ) {
            bases[n++] = 'T';
        }

        return Arrays.copyOf(bases,n);
    }
}

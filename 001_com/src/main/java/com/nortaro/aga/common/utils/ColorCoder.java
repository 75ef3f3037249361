package com.nortaro.aga.common.utils;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Everything necessary to map between ACGT sequence and Color sequence.
 * <p/>
 * The mapping is defined by a two base encoding scheme string passed into the constructor; the default
 * scheme is
 * "AA=0,AC=1,AG=2,AT=3,CA=1,CC=0,CG=3,CT=2,GA=2,GC=3,GG=0,GT=1,TA=3,TC=2,TG=1,TT=0";
 * <p/>
 * Every symbol (ACGT,0123...) is handled through a lookup table. Unknown bases are reported as "x"
 * and unknown colors as ".", independent of the case of the input.
 */
public class ColorCoder {

    public static final String DEFAULT_TWO_BASE_ENCODING =
        "AA=0,AC=1,AG=2,AT=3,CA=1,CC=0,CG=3,CT=2,GA=2,GC=3,GG=0,GT=1,TA=3,TC=2,TG=1,TT=0";

    /**
     * The color returned when base is missing or otherwise unknown
     */
    public static final String MISSING_COLOR = ".";
    public static final String MISSING_BASE = "x";

    /**
     * Indexed by a character's low 7 bits; any slot other than the eight ACGT letters holds 99, so
     * a sum using one is at least 99 and fails the "> 15" checks below.
     */
    static int[] ACGT_TO_0123 = new int[0x80]; // optimize lookup table getting the four bases to 0123

    static {
        // Got to have an a and A match up.
        Arrays.fill(ACGT_TO_0123, 99); // fill as if undefined missing value
        ACGT_TO_0123['a'] = ACGT_TO_0123['A'] = 0; // now a or A becomes 0. For lowercase support.
        ACGT_TO_0123['c'] = ACGT_TO_0123['C'] = 1; // now c or C becomes 1. For lowercase support.
        ACGT_TO_0123['g'] = ACGT_TO_0123['G'] = 2; // now g or G becomes 2. For lowercase support.
        ACGT_TO_0123['t'] = ACGT_TO_0123['T'] = 3; // now t or T becomes 3. For lowercase support.
    }

    // Because of the initialization order, this declaration must be below the static initialization block
    public static final ColorCoder DEFAULT = new ColorCoder(DEFAULT_TWO_BASE_ENCODING);

    final char[] twoNucsToColor = new char[16]; // optimize map with 16 entries, 4 * 4.
    final char[] nucColorToNuc = new char[16]; // inverse optimize look up table of 16 entries, 4 bases, 4 colors.
    final String scheme;

    /**
     * Constructs an efficient table lookup mechanism for translating sequences to colors and vice versa.
     * Is immutable thread safe.
     *
     * @param schemeSpec - a string representing the scheme.
     *                   This string consists of entries, where each entry
     *                   represents a 4 character string "NN=X". Where the first 2 characters comprise the pair
     *                   of two nucleotides being mapped to the color X,
     *                   a number 0-3. Each entry is followed
     *                   by a comma except for the last.
     */
    public ColorCoder(String schemeSpec) {
        // Allow for scheme specification to unspecified case
        String scheme = schemeSpec.toUpperCase();
        this.scheme = scheme;

        // Split either on = or comma for that pairs format.
        String[] pairs = scheme.split("=|,");
        // Pairs alternate dinucleotide, color; the minus one keeps pairs[i + 1] in range when a
        // trailing entry has no color.
        int n = pairs.length - 1;
        // Using previously split entries, construct the dinucleotide to color lookup table
        for (int i = 0; i < n; i += 2) {
            String dinuc = pairs[i];
            String nuc1 = dinuc.substring(0, 1);
            String nuc2 = dinuc.substring(1, 2);
            String color = pairs[i + 1];
            // Packs first base into the low two bits and second into the high two, e.g. "CG" gives
            // 1 + 4 * 2 = 9.
            int zeroTo15 = ACGT_TO_0123[nuc1.charAt(0) & 0x7f] + 4 * ACGT_TO_0123[nuc2.charAt(0) & 0x7f];
            if (zeroTo15 > 15)
                throw new IllegalArgumentException("Bad Scheme, nucleotides can only be ACGT");
            // A zero char marks an empty slot, so a second entry for the same dinucleotide is
            // rejected.
            if (twoNucsToColor[zeroTo15] > 0)
                throw new IllegalArgumentException("Ambiguous scheme, repeat entry for " + dinuc);
            twoNucsToColor[zeroTo15] = color.charAt(0);
            // Construct the lookup table to invert this
            zeroTo15 = ACGT_TO_0123[nuc1.charAt(0) & 0x7f] + 4 * ((color.charAt(0) - '0') & 0x3);
            if (zeroTo15 > 15)
                throw new IllegalArgumentException("Bad Scheme, nucleotides can only be ACGT");
            // Rejects a scheme where two second bases give the same color after one first base,
            // since decoding would then be ambiguous.
            if (nucColorToNuc[zeroTo15] > 0)
                throw new IllegalArgumentException("Ambiguous scheme, repeat entry for " + dinuc);
            nucColorToNuc[zeroTo15] = nuc2.charAt(0);
        }
    }

    /**
     * Decodes a sequence of colors all sharing a common start point in representing the sequence in a string
     * format. This is just a wrapper around decode(char[])
     *
     * @param colorString of colors represented in ASCII digits 0123 from a known starting base('x' otherwise) in string format
     *
     * @return the corresponding ACGT base sequence starting with the known start base. Possibly 'x' at the beginning if unknown
     * @see #twoNucsToColor(char, char)
     */
    public String decode(String colorString) {
        return new String(ArrayUtils.nullToEmpty(decode(colorString.toCharArray())));
    }

    /**
     * Decodes an sequence of colors all sharing a common start point.
     *
     * @param colors of colors represented in ASCII digits 0123 from a known starting base['x' otherwise]
     *
     * @return the corresponding ACGT base sequence starting with the known start base.
     */
    public char[] decode(char[] colors) {
        // Null or empty input gives null rather than an empty array.
        if (null == colors || colors.length < 1) return null;
        int n = colors.length;
        char[] result = new char[n];
        // Position 0 carries the start base, so output length equals input length.
        char nuc = colors[0]; // this is in actuality the nuc not a color
        if ("ACGTacgt".indexOf(nuc) < 0)
            nuc = 'x'; // unknown start base
        else if (nuc > 'Z') nuc = (char) (nuc - ('a' - 'A')); // faster to shift to uppercase than look up tables for conversion. Holds for ASCII
        result[0] = nuc;
        char color;
        for (int i = 1; i < n; i++) {
            color = colors[i];
            // Each base is derived from the previous decoded base, so one unknown color turns
            // every later base into 'x'.
            nuc = nucColorToBase(nuc, color);
            result[i] = nuc;
        }
        return result;
    }

    /**
     * Encodes a base sequence into a color sequence, just a wrapper around char[] based encoder
     * @param baseSeq sequence to encode
     * @return color sequence in returned string beyond the unknown start
     * @see #twoNucsToColor(char, char)
     */
    public String encode(String baseSeq) {
        return new String(encode(baseSeq.toCharArray()));
    }

    /**
     * Encodes the bases into colors.
     * @param baseSeq sequence of bases to translate into color space
     * @return array of colors beyond the unknown start
     * @see #twoNucsToColor(char, char)
     */
    public char[] encode(char[] baseSeq) {
        // Empty input throws at baseSeq[0]; the first base is copied unchanged as the start base.
        int n = baseSeq.length;
        char[] result = new char[n];
        char first, nuc2 = baseSeq[0];
        result[0] = nuc2;
        for (int i = 1; i < n; i++) {
            first = nuc2;
            nuc2 = baseSeq[i];
            result[i] = twoNucsToColor(first, nuc2);
        }
        return result;
    }

    /**
     * Get the color scheme being used for each entry so that you can make your own string
     * parsing mechanisms if you like.
     */
    @Override
    public String toString() {
        return this.scheme;
    }

    public static ColorCoder createDefaultCoder() {
        return DEFAULT;
    }

    /**
     * The mapping from two nucleotides (chars) to a color (0-3).
     * @param nuc1 - the first nucleotide of two in the color look up
     * @param nuc2 - the second nucleotide in the color look up
     * @return the color in range 0-3 if successful, or missing/unknown color '.'. Unknown nucleotides
     * and lower or mixed case are both handled deterministically.
     */
    public char twoNucsToColor(char nuc1, char nuc2) {
        // Bottom 7 bits are unique to lower and upper case. Not necessarily true for other special alphabets!
        int zeroTo15 = ACGT_TO_0123[nuc1 & 0x7f] + (4 * ACGT_TO_0123[nuc2 & 0x7f]);
        // Dinucleotide slots absent from the scheme hold char 0, not '.'.
        return zeroTo15 > 15 ? MISSING_COLOR.charAt(0) : twoNucsToColor[zeroTo15];
    }

    /**
     *
     * @param nuc a nucleotide of unknown case or 'x'
     * @param colorChar, a digital representation of a color character in range '0'..'3' presumed.
     * @return 'x', the unknown, missing nucleotide, if the color character is out of range or the
     * nucleotide is unknown.
     */
    public char nucColorToBase(char nuc, char colorChar) {
        // Checked first so the color term cannot go negative or pass 15 alone.
        if (colorChar < '0' || colorChar > '3')
            return 'x';

        int zeroTo15 = ACGT_TO_0123[nuc & 0x7f] + (4 * (colorChar - '0'));
        // A nucleotide outside ACGT, including 'x', makes the sum exceed 15.
        return zeroTo15 > 15 ? 'x' : nucColorToNuc[zeroTo15];
    }
}

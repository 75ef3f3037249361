/*
 * Translates DNA base strings to and from color space, where a read is stored as its first base
 * followed by one color digit per adjacent pair of bases. The constructor parses a scheme spec
 * into two 16-slot tables, each indexed by a base code plus four times a second code. Encoding
 * reads the pair-to-color table. Decoding walks the inverse table, taking each base from the one
 * decoded before it.
 */
package com.nortaro.aga.analysis.common;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <p>
 * Convert between base space and color space. DEFAULT_TWO_BASE_ENCODING maps each pair of adjacent bases to one of
 * the four colors 0..3.
 * */
public class ColorCoder {

    public static final String DEFAULT_TWO_BASE_ENCODING =
            "AA=0,AC=1,AG=2,AT=3,CA=1,CC=0,CG=3,CT=2,GA=2,GC=3,GG=0,GT=1,TA=3,TC=2,TG=1,TT=0";
    public static final String MISSING_COLOR = ".";
    public static final String MISSING_BASE = "x";

    // maps a (7-bit) character to 0..3 for ACGT in either case, 99 for anything else
    static int ACGT_TO_0123[] = new int[128];
    static {
        // Filling with 99 first means any non-ACGT character pushes a table index past 15, which
        // every lookup below treats as invalid.
        Arrays.fill(ACGT_TO_0123, 99);
        ACGT_TO_0123['a'] = ACGT_TO_0123['A'] = 0;
        ACGT_TO_0123['c'] = ACGT_TO_0123['C'] = 1;
        ACGT_TO_0123['g'] = ACGT_TO_0123['G'] = 2;
        ACGT_TO_0123['t'] = ACGT_TO_0123['T'] = 3;
    }

    /**
     * Static initializers run in source order, so this must stay after the block above, because
     * the constructor reads ACGT_TO_0123.
     */
    public static final ColorCoder DEFAULT = new ColorCoder(DEFAULT_TWO_BASE_ENCODING);

    /**
     * The index is the first base code plus 4 times the second base code, and a zero char marks a
     * slot the scheme never set.
     */
    final char twoNucsToColor[] = new char[16];
    /**
     * The inverse table is indexed by the first base code plus 4 times the color, and holds the
     * second base; for CG=3, slot 1 + 4*3 = 13 holds 'G'.
     */
    final char nucColorToNuc[] = new char[16];
    final String scheme;

    public ColorCoder(String schemeSpec) {
        scheme = schemeSpec.toUpperCase();
        String pairs[] = scheme.split("=|,");
        // Tokens alternate between pair and color, and with n = length - 1 a trailing unpaired
        // token is skipped.
        for (int i = 0, n = pairs.length - 1; i < n; i += 2) {
            String dinuc = pairs[i];
            String nuc1 = dinuc.substring(0, 1);
            String nuc2 = dinuc.substring(1, 2);
            String color = pairs[i + 1];

            // The & 127 keeps the char inside the 128-entry table; for CG the index is 1 + 4*2 =
            // 9.
            int zero2_fifteen = ACGT_TO_0123[nuc1.charAt(0) & 127] + 4 * ACGT_TO_0123[nuc2.charAt(0) & 127];
            if (zero2_fifteen > 15) {
                throw new IllegalArgumentException("Bad Scheme, nucleotides can only be ACGT");
            }
            if (twoNucsToColor[zero2_fifteen] > 0) {
                throw new IllegalArgumentException("Ambiguous scheme, repeat entry for " + dinuc);
            }
            twoNucsToColor[zero2_fifteen] = color.charAt(0);

            zero2_fifteen = ACGT_TO_0123[nuc1.charAt(0) & 127] + 4 * ((color.charAt(0) - '0') & 3);
            if (zero2_fifteen > 15) {
                throw new IllegalArgumentException("Bad Scheme, nucleotides can only be ACGT");
            }
            // Rejecting a repeat here means each first base maps each color to only one second
            // base, which keeps decoding unambiguous.
            if (nucColorToNuc[zero2_fifteen] > 0) {
                throw new IllegalArgumentException("Ambiguous scheme, repeat entry for " + dinuc);
            }
            nucColorToNuc[zero2_fifteen] = nuc2.charAt(0);
        }
    }

    /* ***********************************************************************************************
     * Decode
     * ***********************************************************************************************/

    /**
     * @param colorString - color space encoded base space string
     * @return base space <code>String</code>
     */
    public String decode(String colorString) {
        return new String(ArrayUtils.nullToEmpty(decode(colorString.toCharArray())));
    }

    /**
     * @param colors - leading base followed by colors
     * @return base space, or null for a null or empty input
     */
    public char[] decode(char colors[]) {
        if (colors != null && colors.length >= 1) {
            char seq[] = new char[colors.length];
            // The leading char is a literal base, not a color; anything but ACGT becomes 'x', and
            // lowercase is shifted down to uppercase.
            char nuc = colors[0];
            if ("ACGTacgt".indexOf(nuc) < 0) {
                nuc = MISSING_BASE.charAt(0);
            }
            else if (nuc > 90) {
                nuc = (char) (nuc - 32);
            }
            seq[0] = nuc;
            for (int i = 1, n = colors.length; i < n; i++) {
                // Each base is derived from the previous decoded one, so one 'x' turns every later
                // base into 'x'; under the default scheme "A012" gives A, A, C, T.
                nuc = nucColorToBase(nuc, colors[i]);
                seq[i] = nuc;
            }
            return seq;
        }
        else {
            return null;
        }
    }

    /* ***********************************************************************************************
     * Encode
     * ***********************************************************************************************/

    public String encode(String baseSeq) {
        return new String(encode(baseSeq.toCharArray()));
    }

    public char[] encode(char baseSeq[]) {
        char colors[] = new char[baseSeq.length];
        // The first base is copied as is, and each later slot holds the color of the previous and
        // current bases, so "AACT" becomes "A012".
        char nuc2 = baseSeq[0];
        colors[0] = nuc2;
        for (int i = 1, n = baseSeq.length; i < n; i++) {
            char nuc1 = nuc2;
            nuc2 = baseSeq[i];
            colors[i] = twoNucsToColor(nuc1, nuc2);
        }
        return colors;
    }

    /* ***********************************************************************************************
     * toString
     * ***********************************************************************************************/

    @Override
    public String toString() {
        return scheme;
    }

    /* ***********************************************************************************************
     * Instantiate
     * ***********************************************************************************************/

    public static ColorCoder createDefaultCoder() {
        // Every call returns the same shared instance.
        return DEFAULT;
    }

    /* ***********************************************************************************************
     * utility methods
     * ***********************************************************************************************/


    public char twoNucsToColor(char nuc1, char nuc2) {
        int zero2_fifteen = ACGT_TO_0123[nuc1 & 127] + 4 * ACGT_TO_0123[nuc2 & 127];
        // A non-ACGT base on either side gives '.'.
        return zero2_fifteen > 15 ? MISSING_COLOR.charAt(0) : twoNucsToColor[zero2_fifteen];
    }

    public char nucColorToBase(char nuc, char color) {
        // Any color outside '0'..'3', including '.', decodes to 'x'.
        if (color < '0' || color > '3') {
            return MISSING_BASE.charAt(0);
        }
        int zero2_fifteen = ACGT_TO_0123[nuc & 127] + 4 * (color - '0');
        return zero2_fifteen > 15 ? MISSING_BASE.charAt(0) : nucColorToNuc[zero2_fifteen];
    }


}

/*
 * Converts between base sequences and two-base color encodings. The constructor parses a scheme of
 * 'XY=c' pairs into two 16-slot lookup tables. encode() maps each adjacent base pair to a color.
 * decode() starts from a leading base and walks forward, each color plus the previous base giving
 * the next base. Unknown input comes out as '.' from encode and 'x' from decode.
 */
package com.nortaro.aga.analysis.cs;

import java.util.Arrays;

public class ColorCoder {

    public static final String DEFAULT_TWO_BASE_ENCODING = "AA=0,AC=1,AG=2,AT=3,CA=1,CC=0,CG=3,CT=2,GA=2,GC=3,GG=0,GT=1,TA=3,TC=2,TG=1,TT=0";

    public static final String MISSING_COLOR = ".";

    public static final String MISSING_BASE = "x";

    /**
     * Letters ACGT in either case map to 0-3; every other char stays at 99, which pushes any index
     * built from it above 15 so it can be rejected.
     */
    static int[] ACGT_TO_0123 = new int[128];
    static {
        Arrays.fill(ACGT_TO_0123, 99);
        ACGT_TO_0123['a'] = 0;
        ACGT_TO_0123['A'] = 0;
        ACGT_TO_0123['c'] = 1;
        ACGT_TO_0123['C'] = 1;
        ACGT_TO_0123['g'] = 2;
        ACGT_TO_0123['G'] = 2;
        ACGT_TO_0123['t'] = 3;
        ACGT_TO_0123['T'] = 3;
    }

    public static final ColorCoder DEFAULT = new ColorCoder(DEFAULT_TWO_BASE_ENCODING);

    /**
     * Indexed by first base + 4 * second base; nucColorToNuc is indexed by first base + 4 * color
     * digit and holds the second base.
     */
    final char[] twoNucsToColor = new char[16];
    final char[] nucColorToNuc = new char[16];
    final String scheme;


    public ColorCoder(String scheme_) {
        String scheme = scheme_.toUpperCase();
        this.scheme = scheme;

        String[] pairs = scheme.split("=|,");

        for (int i = 0, n = pairs.length - 1; i < n; i += 2) {

            String dinuc = pairs[i];
            String nuc1 = dinuc.substring(0, 1);
            String nuc2 = dinuc.substring(1, 2);
            String color = pairs[i + 1];

            // Example with entry AC=1: A is 0 and C is 1, so the index is 0 + 4*1 = 4 and
            // twoNucsToColor[4] becomes '1'; the reverse index is also A + 4*1 = 4, which holds
            // 'C'.
            int zeroTo15 = ACGT_TO_0123[(int)nuc1.charAt(0) & 127] + 4 * ACGT_TO_0123[(int)nuc2.charAt(0) & 127];

            if( zeroTo15>15 ) {
                throw new IllegalArgumentException("Bad Scheme, nucleotides can only be ACGT");
            }

            // An unset slot holds char 0, so a non-zero value means an earlier entry for the same
            // pair and the scheme is rejected.
            if( twoNucsToColor[zeroTo15] > 0 ) {
                throw new IllegalArgumentException("Ambiguous scheme, repeat entry for " + dinuc);
            } else {
                twoNucsToColor[zeroTo15] = color.charAt(0);
            }

            zeroTo15 = ACGT_TO_0123[(int)nuc1.charAt(0) & 127] + 4 * ((color.charAt(0) - 0x30) & 3);

            if( zeroTo15>15 ) {
                throw new IllegalArgumentException("Bad Scheme, nucleotides can only be ACGT");
            }

            if( nucColorToNuc[zeroTo15] > 0 ) {
                throw new IllegalArgumentException("Ambiguous scheme, repeat entry for " + dinuc);
            } else {
                nucColorToNuc[zeroTo15] = nuc2.charAt(0);
            }
        }
    }

    public String decode(String colorString) {
        return new String(decode(colorString.toCharArray()));
    }

    public char[] decode(char[] colors) {
        if( colors == null || colors.length < 1 ) {
            return null;
        }

        int n = colors.length;
        char[] result = new char[n];

        char nuc = colors[0];
        // Lowercase is upper-cased by subtracting 32, and anything not ACGT becomes 'x'; an 'x'
        // base maps to an index above 15, so every later base is 'x' too.
        if( "ACGTacgt".indexOf(nuc)<0 ) {
            nuc = 'x';
        } else if( nuc >= 'a' ) {
            nuc -= 32;
        }
        result[0] = nuc;
        // Example with the default scheme: 'A12' gives A, then A with color 1 gives C, then C with
        // color 2 gives T, so the result is 'ACT'.
        for( int i=1 ; i < n ; ++i ) {
            nuc = nucColorToBase(nuc, colors[i]);
            result[i] = nuc;
        }
        return result;
    }

    public String encode(String baseSeq) {
        return new String(encode(baseSeq.toCharArray()));
    }

    public char[] encode(char[] baseSeq) {

        int n = baseSeq.length;
        char[] result = new char[n];

        char nuc2 = baseSeq[0];
        result[0]=nuc2;

        for( int i=1 ; i < n ; ++i ) {
            char nuc1=nuc2;
            nuc2=baseSeq[i];
            result[i] = twoNucsToColor(nuc1, nuc2);
        }
        return result;
    }

    @Override
    public String toString() {
        return scheme;
    }

    public static ColorCoder createDefaultCoder() {
        return DEFAULT;
    }

    public char twoNucsToColor(char nuc1, char nuc2) {
        int zeroTo15 =  ACGT_TO_0123[(int)nuc1 & 127] + 4 * ACGT_TO_0123[(int)nuc2 & 127];
        return ( zeroTo15>15 ? MISSING_COLOR.charAt(0) : twoNucsToColor[zeroTo15] );
    }

    public char nucColorToBase(char nuc, char color) {
        if( color < '0' || color > '3') {
            return MISSING_BASE.charAt(0);
        }
        int zeroTo15 =  ACGT_TO_0123[(int)nuc & 127] + 4 * ((int)color - 0x30);
        return ( zeroTo15>15 ? MISSING_BASE.charAt(0) : nucColorToNuc[zeroTo15] );
    }
}

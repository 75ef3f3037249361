/*
 * Puts '#' lines first, then orders lines by the integer after the first 'i=' found anywhere in
 * each line.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

final class ByReferenceIndex implements Comparator<String> {
        @Override
        public int compare ( final String s, final String t ) {
                if ( s.charAt(0) == '#' ) return (t.charAt(0) == '#' ? 0 : -1);
                if ( t.charAt(0) == '#' ) return (s.charAt(0) == '#' ?  0 :  1);
                int referenceIndexS = getReferenceIndex( s );
                int referenceIndexT = getReferenceIndex( t );
                return referenceIndexS - referenceIndexT;
        }

        private int getReferenceIndex( final String s ) throws NumberFormatException {
                // A line without 'i=' counts as index 1.
                int referenceIndex = 1;
                int i = s.indexOf( "i=" );
                if ( i >= 0 ) {
                        // The value ends at the next ';' or at the end of the line, so a line
                        // holding "ID=r7;i=3;len=50" yields 3.
                        int j = s.indexOf( ";", i );
                        if ( j < 0 ) j = s.length();
                        referenceIndex = Integer.parseInt( s.substring( i + 2, j ) );
                }
                return referenceIndex;
        }
}

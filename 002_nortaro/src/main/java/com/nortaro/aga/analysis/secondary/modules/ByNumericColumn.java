/*
 * Puts '#' lines first, then orders lines by the integer in one tab-separated column, returning
 * the difference of the two values.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

final class ByNumericColumn implements Comparator<String> {
        /**
         * Column number counting from 1; the chosen field must be followed by a tab.
         */
        private int column = -1;

        public ByNumericColumn ( final int column ) {
                this.column = column;
        }
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare ( final String s, final String t ) {
                if ( s.charAt(0) == '#' ) return (t.charAt(0) == '#' ? 0 : -1);
                if ( t.charAt(0) == '#' ) return (s.charAt(0) == '#' ?  0 :  1);
                int si = -1, sj = -1, ti = -1, tj = -1;
                // Each pass moves one field on, so with column 3 si ends at the third field's
                // first character and sj at the tab after it.
                for ( int j = 1, k = column; j <= k; j++ ) {
                        si = sj + 1; sj = s.indexOf( '\t', si );
                        ti = tj + 1; tj = t.indexOf( '\t', ti );
                }
                final int sVal = Integer.parseInt( s.substring( si, sj ) );
                final int tVal = Integer.parseInt( t.substring( ti, tj ) );
                return sVal - tVal;
        }
}

package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

/**
 * Puts the special lines (which start out with a '#') first, then orders
 * by the numeric value of the last column, breaking ties by sequence name.
 */
final class ByNumericLastColumn implements Comparator<String> {
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare ( final String s, final String t ) {
                if ( s.charAt(0) == '#' ) return (t.charAt(0) == '#' ? 0 : -1);
                if ( t.charAt(0) == '#' ) return (s.charAt(0) == '#' ?  0 :  1);
                int i = s.lastIndexOf( '\t' );
                int j = t.lastIndexOf( '\t' );
                int slast = Integer.parseInt( s.substring(i + 1) );
                int tlast = Integer.parseInt( t.substring(j + 1) );
                if ( slast == tlast ) {
                        return GffComparators.bySeqname.compare( s, t );
                } else {
                        return slast - tlast;
                }
        }
}

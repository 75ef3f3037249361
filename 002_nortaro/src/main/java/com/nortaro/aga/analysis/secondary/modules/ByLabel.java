/*
 * Puts '#' lines first, then orders data lines by their last tab-separated column, read as two
 * integers joined by '_', and falls back to bySeqname on the whole lines.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

final class ByLabel implements Comparator<String> {
        @Override
        public int compare ( final String s, final String t ) {
                if ( s.charAt(0) == '#' ) return (t.charAt(0) == '#' ? 0 : -1);
                if ( t.charAt(0) == '#' ) return (s.charAt(0) == '#' ?  0 :  1);
                int i = s.lastIndexOf( '\t' );
                int j = t.lastIndexOf( '\t' );
                String slabel = s.substring(i + 1);
                String tlabel = t.substring(j + 1);
                i = slabel.indexOf( '_' );
                j = tlabel.indexOf( '_' );
                // For labels 12_340 and 12_57 both indexes are 12, so the starts decide: 340 - 57
                // = 283, placing 12_57 first.
                final int sIndex = Integer.parseInt( slabel.substring( 0, i ) );
                final int tIndex = Integer.parseInt( tlabel.substring( 0, j ) );
                int diff = sIndex - tIndex;
                if ( sIndex == tIndex ) {
                        final int sStart = Integer.parseInt( slabel.substring( i + 1 ) );
                        final int tStart = Integer.parseInt( tlabel.substring( j + 1 ) );
                        if ( sStart == tStart ) {
                                // Equal index and start leave the whole lines to be ordered as
                                // sequence names.
                                diff = GffComparators.bySeqname.compare( s, t );
                        } else {
                                diff = sStart - tStart;
                        }
                }
                return diff;
        }
}

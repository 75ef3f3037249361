/*
 * Orders by GffComparators.bySeqname and consults GffComparators.byStart only when the names tie,
 * including when both lines start with '#'.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

final class BySeqnameThenStart implements Comparator<String> {
        @Override
        public int compare ( final String s, final String t ) {
                int diff = GffComparators.bySeqname.compare( s, t );
                if ( diff == 0 ) {
                        return GffComparators.byStart.compare( s, t );
                } else {
                        return diff;
                }
        }
}

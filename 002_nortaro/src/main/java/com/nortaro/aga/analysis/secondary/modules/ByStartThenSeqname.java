/*
 * Orders by GffComparators.byStart first and falls back to GffComparators.bySeqname only when the
 * starts tie.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

final class ByStartThenSeqname implements Comparator<String> {
        @Override
        public int compare ( final String s, final String t ) {
                int diff = GffComparators.byStart.compare( s, t );
    if ( diff == 0 ) {
        return GffComparators.bySeqname.compare( s, t );
    } else {
        return diff;
    }
        }
}

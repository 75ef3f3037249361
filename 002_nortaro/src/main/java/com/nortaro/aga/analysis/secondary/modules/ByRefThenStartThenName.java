/*
 * Chains three comparators from GffComparators, consulting each only when the previous ties:
 * reference index, then start, then sequence name.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

/**
 * Orders by reference index, then by start, then by sequence name.
 */
final class ByRefThenStartThenName implements Comparator<String> {
        @Override
        public int compare ( final String s, final String t ) {
                // Through byReferenceIndex, '#' lines rank ahead of data lines.
                int diff = GffComparators.byReferenceIndex.compare( s, t );
                if ( diff == 0 ) {
                        diff = GffComparators.byStart.compare( s, t );
                        if ( diff == 0 ) {
                                diff = GffComparators.bySeqname.compare( s, t );
                        }
                }
                return diff;
        }
}

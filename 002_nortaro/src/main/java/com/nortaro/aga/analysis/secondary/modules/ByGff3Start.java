/*
 * Orders tab-separated GFF3 lines: '#' lines come first, lines starting with '.' come last, and
 * the rest are ranked by columns 0, 3 and 4 as integers, then the strand character, then the aID
 * attribute as a sequence name, then the at attribute as text. Each step runs only when every
 * earlier one ties. getTabIndices locates the tabs once per line, so each column is cut out
 * between two neighbouring tab positions.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

final class ByGff3Start implements Comparator<String> {

    @Override
    public int compare ( final String s, final String t ) {

                assert s    != null;
                int    len = s.length();
                assert len  >  0;
                assert t    != null;
                assert t.length() > 0;

                final int           STRAND_INDEX = 6;

                // Two '#' lines tie at 0, and one '#' line ranks before any data line.
                if ( s.charAt(0) == '#' ) return (t.charAt(0) == '#' ? 0 : -1);
                if ( t.charAt(0) == '#' ) return (s.charAt(0) == '#' ?  0 :  1);

                // Lines starting with '.' rank after other data lines and never reach
                // Integer.parseInt, which would reject that column.
                if ( s.charAt(0) == '.' ) return (t.charAt(0) == '.' ? 0 :  1);
                if ( t.charAt(0) == '.' ) return (s.charAt(0) == '.' ? 0 : -1);

                int           diff = 0;
                int[]        sIndices = getTabIndices(s);
                int[]        tIndices = getTabIndices(t);
                int[ ] numericColumns = new int[] { 0, 3, 4 };

                for (int k : numericColumns) {
                        int kS = sIndices[k];
                        int kSp1 = sIndices[k + 1];
                        String sCol = s.substring  ( kS + 1, kSp1 );
                        int    sVal = Integer.parseInt( sCol );

                        int kT = tIndices[k];
                        int kTp1 = tIndices[k + 1];
                        String tCol = t.substring  ( kT + 1, kTp1 );
                        int    tVal = Integer.parseInt( tCol );

                        // A negative value ranks after every non-negative one and two negatives
                        // tie; otherwise the plain difference decides, e.g. start 100 against 250
                        // gives -150.
                        diff = ((sVal < 0)
                                       ? ((tVal < 0) ?  0 :  1)
                                       : ((tVal < 0) ? -1 : sVal - tVal));
                        if ( diff != 0 ) break;
                }
                if ( diff == 0 ) {
                        // Compares the first character of the strand column as char codes, so '+'
                        // (43) sorts before '-' (45).
                        int strandS = s.charAt( sIndices[STRAND_INDEX] + 1 );
                        int strandT = t.charAt( tIndices[STRAND_INDEX] + 1 );
                        diff = strandS - strandT;
                }

                final int        ATTRIBUTE_INDEX = 8;
                if ( diff == 0 ) {
                        // The aID value runs from just after 'aID=' to the next ';', searched from
                        // the start of column 8.
                        final int sAidIndex  = s.indexOf( "aID=", sIndices[ATTRIBUTE_INDEX] + 1 );
                        final int tAidIndex  = t.indexOf( "aID=", tIndices[ATTRIBUTE_INDEX] + 1 );
                        int sSemiIndex = s.indexOf( ";", (sAidIndex + 1) );
                        int tSemiIndex = t.indexOf( ";", (tAidIndex + 1) );
                        final String sAid = s.substring( sAidIndex + 4, sSemiIndex );
                        final String tAid = t.substring( tAidIndex + 4, tSemiIndex );

                        diff = GffComparators.bySeqname.compare( sAid, tAid );

                        if ( diff == 0 ) {
                                // The at value may end the line, so a missing ';' falls back to
                                // the line length before comparing as text.
                                final int sAtIndex  = s.indexOf( "at=", sIndices[ATTRIBUTE_INDEX] + 1 );
                                final int tAtIndex  = t.indexOf( "at=", tIndices[ATTRIBUTE_INDEX] + 1 );
                                sSemiIndex = s.indexOf( ";", (sAtIndex + 1) );
                                tSemiIndex = t.indexOf( ";", (tAtIndex + 1) );
                                if (sSemiIndex < 0) sSemiIndex = s.length();
                                if (tSemiIndex < 0) tSemiIndex = t.length();
                                final String sAt = s.substring( sAtIndex + 3, sSemiIndex );
                                final String tAt = t.substring( tAtIndex + 3, tSemiIndex );

                                diff = sAt.compareTo( tAt );
                        }
                }
                return diff;
        }

        /**
         * Find the indices of the tabs in a String describing a tab delimited table
         * entry.  The tabs can then be used to find delimited string items.  The
         * first and last entries are -1 sentinels.
         * 
         * @param s
         * @return
         */
        protected static int[] getTabIndices( final String s ) {
                final int n = s.length();
                int numTabs = 0;
                int lastTab = -1;
                for (int i=0; i<n; i++) {
                        if (s.charAt(i) == '\t') {
                                lastTab = i;
                                numTabs++;
                        }
                }
                // Two extra slots hold the -1 sentinels, so a line with 8 tabs gives 10 entries
                // and tabs[k] is the tab before column k.
                final int[] tabs = new int[numTabs+2];
                tabs[numTabs+1] = -1;
                tabs[0] = -1;

                numTabs = 0;
                for (int i=0; i<=lastTab; i++) {
                        if (s.charAt(i) == '\t') {
                                ++numTabs;
                                tabs[numTabs] = i;
                        }
                }
                return tabs;
        }
}

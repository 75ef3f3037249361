/*
 * Orders lines whose leading name has the form panel_x_y, optionally followed by '_' and more
 * text: '#' lines first, then panel, x and y compared as integers, then the remaining text
 * compared ignoring case.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

final class BySeqname implements Comparator<String> {
        @Override
        public int compare ( final String s, final String t ) {
                if ( s.charAt(0) == '#' ) return (t.charAt(0) == '#' ? 0 : -1);
                if ( t.charAt(0) == '#' ) return (s.charAt(0) == '#' ?  0 :  1);
                // The first two fields must each end in '_'; for "4_17_230_F3" the panel is 4 and
                // x is 17.
                int  si = 0,    sj = s.indexOf( '_', si );
                int  ti = 0,    tj = t.indexOf( '_', ti );
                int sPanel = Integer.parseInt( s.substring( si, sj ) );
                int tPanel = Integer.parseInt( t.substring( ti, tj ) );
                if ( sPanel == tPanel ) {
                        si = sj + 1;    sj = s.indexOf( '_', si );
                        ti = tj + 1;    tj = t.indexOf( '_', ti );
                        int sX = Integer.parseInt( s.substring( si, sj ) );
                        int tX = Integer.parseInt( t.substring( ti, tj ) );
                        if ( sX == tX ) {
                                si = sj + 1;    sj = s.indexOf( '_', si );
                                ti = tj + 1;    tj = t.indexOf( '_', ti );
                                // The third field ends at the next '_', or failing that at a tab
                                // or the end of the line, so "4_17_230" still yields y = 230.
                                if ( sj < 0 ) {
                                        sj = s.indexOf( '\t', si );
                                        if ( sj < 0 ) sj = s.length();
                                }
                                if ( tj < 0 ) {
                                        tj = t.indexOf( '\t', ti );
                                        if ( tj < 0 ) tj = t.length();
                                }
                                int sY = Integer.parseInt( s.substring( si, sj ) );
                                int tY = Integer.parseInt( t.substring( ti, tj ) );
                                if ( sY == tY ) {
                                        // A name without a primer sorts before one with a primer.
                                        si = sj + 1; ti = tj + 1;
                                        // For "4_17_230" against "4_17_230_F3" the first has
                                        // nothing left, giving Boolean.compare(false, true) = -1;
                                        // two bare names tie at 0.
                                        if ( si >= s.length() || ti >= t.length() ) return Boolean.compare( si < s.length(), ti < t.length() );
                                        String tPrimer = t.substring( ti );
                                        // The primer text runs to the end of the line, so any
                                        // later columns also take part in the comparison.
                                        String sPrimer = s.substring( si );
                                        return sPrimer.compareToIgnoreCase( tPrimer );
                                } else {
                                        return sY - tY;
                                }
                        } else {
                                return sX - tX;
                        }
                } else {
                        return sPanel - tPanel;
                }
        }
}

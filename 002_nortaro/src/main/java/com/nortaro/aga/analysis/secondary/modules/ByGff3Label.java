/*
 * Puts '#' lines first, then orders the other lines by the text after their last '=', compared as
 * plain strings.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Comparator;

final class ByGff3Label implements Comparator<String> {
        @Override
        public int compare ( final String s, final String t ) {
                if ( s.charAt(0) == '#' ) return (t.charAt(0) == '#' ? 0 : -1);
                if ( t.charAt(0) == '#' ) return (s.charAt(0) == '#' ?  0 :  1);
                // With no '=', lastIndexOf gives -1, so the whole line becomes the label.
                int i = s.lastIndexOf( '=' );
                int j = t.lastIndexOf( '=' );
                String slabel = s.substring(i + 1);
                String tlabel = t.substring(j + 1);
                return slabel.compareTo( tlabel );
        }
}

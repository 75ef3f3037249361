/*
 * Expands comma-separated series of integers and inclusive ranges such as 1,3-5. parse keeps the
 * order and any duplicates, parseAndOrder gives a sorted set without duplicates, and countRanges
 * counts the values without expanding them.
 */
package com.nortaro.aga.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class NumberSeriesParser {
    /**
     * For example, 5,1-3,2 gives [5, 1, 2, 3, 2]. StringTokenizer drops empty tokens, so -3 reads
     * as 3. A token with two or more dashes, or a range with a start above its end, adds nothing.
     * A non-numeric part throws NumberFormatException.
     */
    public static int[] parse(String numberSeries) {
        if (numberSeries == null) {
            return new int[0];
        }

        List<Integer> panelList = new ArrayList<Integer>();
        StringTokenizer st = new StringTokenizer(numberSeries, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            StringTokenizer st2 = new StringTokenizer(token, "-");
            int startPanel = 0;
            int endPanel = -1;
            // Defaults of 0 and -1 make the loop below add nothing for a token that fits neither
            // branch.
            if (st2.countTokens() == 1) {
                startPanel = Integer.parseInt(st2.nextToken().trim());
                endPanel = startPanel;
            } else if (st2.countTokens() == 2) {
                startPanel = Integer.parseInt(st2.nextToken().trim());
                endPanel = Integer.parseInt(st2.nextToken().trim());
            }

            for (int panel = startPanel; panel <= endPanel; panel++) {
                panelList.add(panel);
            }
        }

        int[] panels = new int[panelList.size()];
        for (int i = 0; i < panels.length; i++) {
            panels[i] = panelList.get(i);
        }
        return panels;
    }

    /**
     * Same token rules as parse, but collected in a TreeSet, so 5,1-3,2 gives {1, 2, 3, 5}.
     */
    public static Set<Integer> parseAndOrder(String numberSeries) {
        if (numberSeries == null) {
            return new TreeSet<Integer>();
        }

        Set<Integer> panelSet = new TreeSet<Integer>();
        StringTokenizer st = new StringTokenizer(numberSeries, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            StringTokenizer st2 = new StringTokenizer(token, "-");
            int startPanel = 0;
            int endPanel = -1;
            if (st2.countTokens() == 1) {
                startPanel = Integer.parseInt(st2.nextToken().trim());
                endPanel = startPanel;
            } else if (st2.countTokens() == 2) {
                startPanel = Integer.parseInt(st2.nextToken().trim());
                endPanel = Integer.parseInt(st2.nextToken().trim());
            }

            for (int panel = startPanel; panel <= endPanel; panel++) {
                panelSet.add(panel);
            }
        }

        return panelSet;
    }

    /**
     * Counts the integers specified by a comma-separated range string such as 1,3-5. A token contained in the
     * tokens already processed is not counted again; malformed ranges are skipped.
     *
     * @param ranges
     * @return
     */
    public static int countRanges(String ranges) {
        if (ranges == null || ranges.length() == 0) {
            return 0;
        }
        int count = 0;
        String[] subInt = ranges.split(",");
        // Duplicates are found by raw token text, so 3 and " 3" both count. Overlaps are not
        // removed either: 3-5,4 counts 3 + 1 = 4.
        Set<String> processedRanges = new TreeSet<String>();
        for (int i = 0; i < subInt.length; i++) {
            // A token seen before is counted once.
            if (processedRanges.add(subInt[i])) {
                if (subInt[i].contains("-")) {
                    String[] interval = subInt[i].split("-");
                    try {
                        // "3-5" and " 3 - 5" count 3; a bad number or a missing bound is skipped.
                        int diff = (Integer.parseInt(interval[1].trim()) - Integer.parseInt(interval[0].trim())) + 1;
                        count += diff;
                    } catch (Exception e) {
                        // Will only happen with strange inputs
                        continue;
                    }
                } else {
                    count++;
                }
            }
        }
        return count;
    }

}

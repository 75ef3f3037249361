/*
 * Holds one tab-separated GFF line for an aligned read. valueOf splits the line into eight fixed
 * columns, an optional semicolon-delimited key=value attributes column kept in a sorted map, and
 * trailing comments. toString writes them back out in the same order. Setting the quality-value or
 * match-count attribute through setAttribute recomputes the score or a mappability attribute,
 * using lookup tables that the static initializer fills once at class load. Read ids of the form
 * digits_digits_digits are parsed into three ints or one packed long, and the comparators sort
 * records by them.
 */
package com.nortaro.aga.analysis.common;

import com.nortaro.aga.common.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class GffRecord {

    /**
     * Bounds of the lookup tables: MM is indexed by quality value 0..MAX_QV, and X_mappability by
     * read length 0..MAX_LENGTH and mismatch count 0..MAX_MM.
     */
    static final int MAX_QV = 99;
    static final int MAX_LENGTH = 150;
    static final int MAX_MM = 100;    // mismatches

    /**
     * Orders by panel, then x, then y. A record whose name holds no id sorts before one that has
     * an id, and two such records compare equal.
     */
    static class BySeqname implements Comparator<GffRecord> {
        public int compare(GffRecord o1, GffRecord o2) {
            final int[] panelxy1 = o1.parseBeadId();
            final int[] panelxy2 = o2.parseBeadId();
            if (panelxy1 == null) {
                return panelxy1 == panelxy2 ? 0 : -1;
            }
            if (panelxy2 == null) {
                return 1;
            }
            if (panelxy1[0] != panelxy2[0]) {
                return panelxy1[0] - panelxy2[0];
            }
            if (panelxy1[1] != panelxy2[1]) {
                return panelxy1[1] - panelxy2[1];
            }
            if (panelxy1[2] != panelxy2[2]) {
                return panelxy1[2] - panelxy2[2];
            }
            return 0;
        }
    }

    /**
     * Compares the packed long form instead, which matches BySeqname only while x and y each fit
     * in 16 bits; an unparseable name packs to 0.
     */
    static class BySeqnameToLong implements Comparator<GffRecord> {
        public int compare(GffRecord o1, GffRecord o2) {
            final long id1 = parseBeadIdToLong(o1.seqname);
            final long id2 = parseBeadIdToLong(o2.seqname);
            // Uses explicit comparisons because the difference of two longs would not fit in the
            // int result.
            return id1 > id2 ? +1 : (id1 < id2 ? -1 : 0);
        }
    }

    static class ByStart implements Comparator<GffRecord> {
        public int compare(GffRecord o1, GffRecord o2) {
            return o1.getStart() - o2.getStart();
        }
    }

    /**
     * Reads the static bySeqname and byStart fields at call time, so the order of the static
     * declarations does not matter.
     */
    static class BySeqnameThenStart implements Comparator<GffRecord> {
        public int compare(GffRecord o1, GffRecord o2) {
            final int diff1 = bySeqname.compare(o1, o2);
            return diff1 == 0 ? byStart.compare(o1, o2) : diff1;
        }
    }

    static class ByStartThenSeqname implements Comparator<GffRecord> {
        public int compare(GffRecord o1, GffRecord o2) {
            final int diff1 = byStart.compare(o1, o2);
            return diff1 == 0 ? bySeqname.compare(o1, o2) : diff1;
        }
    }

    // MM[q] == 10^(-q/10)
    static final double MM[] = new double[MAX_MM];   // mismatch probability

    // utility matrix used to calculate the mappability factor:
    // X[L, k] == 3^k * nchoosek(L, k)
    // where k = number of mismatches, L = read length
    private static double X_mappability[][] = new double[MAX_LENGTH + 1][MAX_MM + 1];


    public static final Comparator<GffRecord>
            bySeqname = new GffRecord.BySeqname(),
            bySeqnameToLong = new GffRecord.BySeqnameToLong(),
            byStart = new GffRecord.ByStart(),
            bySeqnameThenStart = new GffRecord.BySeqnameThenStart(),
            byStartThenSeqname = new GffRecord.ByStartThenSeqname();

    /**
     * find() takes the first digits_digits_digits run anywhere in the name, so "12_345_678_F3"
     * gives {12, 345, 678}. Without a match the result is null, and a digit run too long for an
     * int throws NumberFormatException.
     */
    public static int[] parseBeadId(String seqname) {
        int panelxy[] = null;
        Matcher matcher = BEAD_ID_EXTRACTOR.matcher(seqname);
        if (matcher.find()) {
            panelxy = new int[3];
            panelxy[0] = Integer.parseInt(matcher.group(1));
            panelxy[1] = Integer.parseInt(matcher.group(2));
            panelxy[2] = Integer.parseInt(matcher.group(3));
        }
        return panelxy;
    }

    /**
     * Packs panel into the high bits, x at bit 16 and y at bit 0: 3_10_20 gives 12884901888 +
     * 655360 + 20 = 12885557268. No match returns 0, the same value as the id 0_0_0.
     */
    public static long parseBeadIdToLong(String seqname) {
        Matcher matcher = BEAD_ID_EXTRACTOR.matcher(seqname);
        if (matcher.find()) {
            long panel = Long.parseLong(matcher.group(1));
            long x = Long.parseLong(matcher.group(2));
            long y = Long.parseLong(matcher.group(3));
            return (panel << 32) + (x << 16) + y;
        }
        return 0;
    }

    /**
     * Splits at the first three underscores without a regex, so the id must start the name and be
     * followed by another underscore. "12_345_678" returns 0 here, although the regex version
     * parses it. Non-numeric parts throw NumberFormatException.
     */
    public static long parseBeadIdToLongFaster(String seqname) {
        int idx = 0;
        int part1_ = seqname.indexOf('_', idx);
        int part2_ = seqname.indexOf('_', part1_ + 1);
        int part3_ = seqname.indexOf('_', part2_ + 1);
        if (part2_ < 0 || part3_ < 0) {
            return 0;
        }
        long panel = Long.parseLong(seqname.substring(0, part1_));
        long x = Long.parseLong(seqname.substring(part1_ + 1, part2_));
        long y = Long.parseLong(seqname.substring(part2_ + 1, part3_));
        return (panel << 32) + (x << 16) + y;
    }

    public static final Pattern BEAD_ID_EXTRACTOR = Pattern.compile("(\\d+)_(\\d+)_(\\d+)");

    /**
     * Single-letter keys under which the attributes column stores each value; setAttribute
     * recomputes derived values for the quality-value and match-count keys.
     */
    public static final String ATTR_ANNOTATION_STYLES = "s";
    public static final String ATTR_BASE_SEQUENCE = "b";
    public static final String ATTR_COLOR_SEQUENCE = "g";
    public static final String ATTR_MAPPABILITY = "p";
    public static final String ATTR_QUALITY_VALUES = "q";
    public static final String ATTR_MATCH_COUNTS = "u";
    public static final String ATTR_REFERENCE_DIFFERENCES = "r";

    static {
        // Each step multiplies by 10^-0.1, so MM[10] is 0.1 and MM[20] is 0.01.
        double factor = Math.pow(10.0, -0.1);
        MM[0] = 1.0;
        for (int q = 1; q <= MAX_QV; q++) {
            MM[q] = MM[q - 1] * factor;
        }
        // X[L, k] == 3^k * nchoosek(L, k), where k is the number of
        // mismatches and L is the length of the read
        double[][] choose = new double[MAX_LENGTH + 1][MAX_MM + 1];
        // Pascal's rule fills choose[L][k] with the binomial coefficient, from C(L,0)=1 and
        // C(0,k)=0; for example C(3,2) = C(2,1) + C(2,2) = 2 + 1 = 3.
        for (int L = 0; L <= MAX_LENGTH; L++) {
            choose[L][0] = 1.0;
        }
        for (int k = 1; k <= MAX_MM; k++) {
            choose[0][k] = 0.0;
        }
        for (int L = 1; L <= MAX_LENGTH; L++) {
            for (int k = 1; k <= MAX_MM; k++) {
                choose[L][k] = choose[L - 1][k - 1] + choose[L - 1][k];
            }
        }
        // Scales each column by 3^k, so X[3][2] = 9 * 3 = 27.
        double _3_k = 1;
        for (int k = 0; k <= MAX_MM; k++) {
            for (int L = 0; L <= MAX_LENGTH; L++) {
                X_mappability[L][k] = _3_k * choose[L][k];
            }
            _3_k *= 3;
        }
    }

    /**
     * StringUtils.split treats adjacent tabs as one separator, so an empty column shifts the later
     * ones left. Fewer than eight tokens throw IOException, and malformed numbers throw
     * NumberFormatException.
     */
    public static GffRecord valueOf(String s) throws IOException, NumberFormatException {
        GffRecord gff = new GffRecord();
        String[] tokens = StringUtils.split(s, '\t');
        if (tokens.length < 8) {
            throw new IOException("invalid GFF input: " + s);
        }
        gff.setSeqname(tokens[0]);
        gff.setSource(tokens[1]);
        gff.setFeature(tokens[2]);
        gff.setStart(Integer.parseInt(tokens[3]));
        gff.setEnd(Integer.parseInt(tokens[4]));
        gff.setScore(Double.parseDouble(tokens[5]));
        gff.setStrand(tokens[6].charAt(0));
        gff.setFrame(tokens[7]);
// process attributes (if they exist)
        if (tokens.length >= 9) {
            // Attributes are parsed with calculations off, so the score read from column six is
            // kept rather than recomputed from the quality values.
            gff.parseAttributes(tokens[8]);
        }
// process (last column) comment -- multiple tab-separated comments are concatenated
// with intervening tabs and returned as a single comment
        if (tokens.length >= 10) {
            StringBuilder comments = new StringBuilder(tokens[9]);
            for (int i = 10; i < tokens.length; i++) {
                comments.append("\t");
                comments.append(tokens[i]);
            }
            gff.setComments(comments.toString());
        }
        return gff;
    }

    /**
     * Defaults stand until a setter runs; with the default score of -1, toString prints "-1".
     */
    String seqname = ".";
    private String source = "solid";
    private String feature = "read";
    private int start = -1;
    private int end = -1;
    private double score = -1.0;
    private char strand = '.';
    private String frame = ".";
// key=value pairs from the ;-delimited attributes (9th) column of the GFF format
    private SortedMap<String, String> attributes = new TreeMap<String, String>();
    private String comments = null;

    /**
     * Example: counts "0,2,1" on a 50-long read give m=1, so p = (2/150 + 1/11025) * 150 ≈ 2.014.
     * The read length must not exceed MAX_LENGTH, and the number of counts must not exceed
     * MAX_MM+1. m assumes each leading zero is written as "0,".
     */
    public double calcMappability(String alignment_counts) {
        if (alignment_counts == null || alignment_counts.length() < 1) {
            return -1;
        }
        // p = [sum_k U_k / X(L, k)] * X(L, m)
        // L is read length
        // U_k is the number of alignments with k mismatches
        // m is the fewest mismatches of any alignment
        int m = -1;
        // count the zero entries prior to the first nonzero one
        Matcher matcher = UNREALIZED_MISMATCHES.matcher(alignment_counts);
        if (matcher.find()) {
            m = matcher.group(1).length() / 2;
        }
        String[] counts = alignment_counts.split(",");
        int L = end - start + 1;
        double mappability = 0.0;
        for (int k = 0; k < counts.length; k++) {
            int U_k = Integer.parseInt(counts[k]);
            mappability += U_k / X_mappability[L][k];
        }
        mappability *= X_mappability[L][m];
        return mappability;
    }

    /**
     * Averages the per-base error probabilities and converts the average back to the -10·log10
     * scale. For "20,20,30", (0.01 + 0.01 + 0.001) / 3 = 0.007 gives about 21.5. With no positive
     * values the result is -1.
     */
    private double calcScore(String quality_values) {
        int n = 0;
        double mm = 0.0;
        String[] qvs = quality_values.split(",");
        for (String qv : qvs) {
            int q = Integer.parseInt(qv);
            // note that negative or zero values are ignored
            if (q > 0) {
                n++;
                mm += MM[q];
            }
        }
        return (n > 0 ? -10.0 * Math.log10(mm / n) : -1.0);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public String getColorSequence() {
        return attributes.get(ATTR_COLOR_SEQUENCE);
    }

    public String getComments() {
        return comments;
    }

    public int getEnd() {
        return end;
    }

    public int getLength() {
        return end - start + 1;
    }

    public String getFeature() {
        return feature;
    }

    public String getFrame() {
        return frame;
    }

    private static Pattern NUM_ALIGNS = Pattern.compile("^[0,]*(\\d+)");

    /**
     * For "0,0,3" the captured prefix is "0,0,", whose length of 4 halved gives 2. The result is
     * -1 when the match-count attribute is absent.
     */
    public int getMinNumMismatches() {
        // the number of leading zero match counts, i.e. the fewest
        // mismatches of any alignment
        String u = attributes.get(ATTR_MATCH_COUNTS);
        int numMismatches = -1;
        if (u != null) {
            Matcher m = UNREALIZED_MISMATCHES.matcher(u);
            if (m.find()) {
                numMismatches = m.group(1).length() / 2;
            }
        }
        return numMismatches;
    }


    /**
     * [0,]* is greedy but backtracks so that \d can match, so "0,0,0" captures "0,0," and "10,2"
     * captures nothing.
     */
    private static Pattern UNREALIZED_MISMATCHES = Pattern.compile("^([0,]*)\\d");


    /**
     * Returns the text after the last underscore, so "12_345_678_F3" gives "F3"; a name without an
     * underscore is returned whole.
     */
    public final String getPrimerSetId() {
        int last_ = seqname.lastIndexOf('_');
        return seqname.substring(last_ + 1);
    }

    /**
     * Requires the color sequence attribute to be set. Each listed position is overwritten, so
     * "5_2,17_0" replaces indices 4 and 16, and a position beyond the sequence throws
     * StringIndexOutOfBoundsException.
     */
    public String getRefColors() {
        StringBuilder ref = new StringBuilder(getColorSequence());
        String r = getAttribute(ATTR_REFERENCE_DIFFERENCES);
        if (r == null) {
            return ref.toString();
        }
        Matcher matcher = REF_CALL.matcher(r);
        while (matcher.find()) {
            int position = Integer.parseInt(matcher.group(1));
            position -= 1;    // values are 1-offset and need to be 0-offset for our purposes
            char color = matcher.group(2).charAt(0);
            ref.setCharAt(position, color);
        }
        return ref.toString();
    }

    /**
     * Expects positions that are already 0-offset, as parseReferenceDifferences produces.
     */
    public String getRefColors(List<ReferenceDifference> differences) {
        StringBuilder ref = new StringBuilder(getColorSequence());
        for (ReferenceDifference diff : differences) {
            ref.setCharAt(diff.getPosition(), diff.getColor());
        }
        return ref.toString();
    }

    public List<ReferenceDifference> getReferenceDifferences() {
        String r = getAttribute(ATTR_REFERENCE_DIFFERENCES);
        if (r == null) {
            // Every record without the attribute gets this same shared list instance.
            return ReferenceDifference.NULL_LIST;
        }
        return ReferenceDifference.parseReferenceDifferences(r);
    }

    /**
     * Matches a position, an underscore and one word character, so "5_2" yields position 5 and
     * color '2'.
     */
    static Pattern REF_CALL = Pattern.compile("(\\d+)_(\\w)");

    public static class ReferenceDifference {
        private int position;       // zero-offset!
        private char color;
        public static final List<ReferenceDifference> NULL_LIST = new ArrayList<ReferenceDifference>();

        public ReferenceDifference(int position, char color) {
            this.position = position;
            this.color = color;
        }

        public int getPosition() {
            return position;
        }

        public char getColor() {
            return color;
        }

        /**
         * Subtracts one from each position. Because find() scans, the separators between pairs are
         * never checked.
         */
        public static List<ReferenceDifference> parseReferenceDifferences(String referenceDifferences) {
            List<ReferenceDifference> differences = new ArrayList<ReferenceDifference>(5);
            Matcher matcher = REF_CALL.matcher(referenceDifferences);
            while (matcher.find()) {
                differences.add(new ReferenceDifference(
                        Integer.parseInt(matcher.group(1)) - 1,
                        matcher.group(2).charAt(0)));
            }
            return differences;
        }
    }

    public double getScore() {
        return score;
    }

    public String getSeqname() {
        return seqname;
    }

    public String getSource() {
        return source;
    }

    public int getStart() {
        return start;
    }

    public char getStrand() {
        return strand;
    }

    /**
     * Counts entries as commas plus one, so "5_2,17_0" gives 2; the entries themselves are not
     * checked.
     */
    public int getNumMismatches() {
        final String refValues = getAttribute(ATTR_REFERENCE_DIFFERENCES);
        int numRMismatches = 0;
        if (refValues != null && refValues.length() > 0) {
            numRMismatches = StringUtil.countCharInString(refValues, ',') + 1;
        }
        return numRMismatches;
    }

    public boolean isOnReverseStrand() {
        return strand == '-';
    }

    /**
     * Tests only that the key exists, so even an empty match-count value counts as mapped.
     */
    public boolean isMapped() {
        return attributes.get(ATTR_MATCH_COUNTS) != null;
    }

    /**
     * Example with "0,1,0,2": kbar is 1. With clearZone 1 only u[2]="0" is checked, so the read is
     * unique; with clearZone 2, u[3]="2" makes it not unique. The counts are compared as strings,
     * so only the exact text "1" qualifies, and clearZone 0 skips the later check.
     */
    public boolean isMappedUniquely(final int clearZone) {
        boolean isUnique;
        final String counts = attributes.get(ATTR_MATCH_COUNTS);
        if (counts == null || counts.length() < 1) {
            isUnique = false;
        } else {
            String[] u = counts.split(",");
            // advance kbar to the first nonzero count
            int kbar = 0;
            while (u[kbar].equals("0")) {
                kbar++;
            }
            // we require that there are no other mappings within clearZone
            // mismatches beyond kbar
            if (u[kbar].equals("1")) {  // uniquely mapped
                isUnique = true;        // by definition
                int lastK = kbar + clearZone;
                if (lastK > u.length - 1) {
                    lastK = u.length - 1;
                }
                for (int k = kbar + 1; k <= lastK; k++) {
                    if (!u[k].equals("0")) {
                        isUnique = false;
                        break;
                    }
                }
            } else {
                isUnique = false;   // not an uniquely mapped read
            }
        }
        return isUnique;
    }

    public final int[] parseBeadId() {
        return parseBeadId(seqname);
    }

    public void setAttribute(String attribute, String value) {
        setAttribute(attribute, value, true);
    }

    /**
     * Keys are compared ignoring case, so "Q" also triggers a rescore, though the value is stored
     * under "Q". Mappability is computed only for valid coordinates, 0 <= start <= end. It is
     * formatted to three decimals with the default locale's decimal separator.
     */
    public void setAttribute(String attribute, String value, boolean triggerCalculations) {
        attributes.put(attribute, value);
        if (triggerCalculations) {
            if (attribute.equalsIgnoreCase(ATTR_QUALITY_VALUES)) {
                score = calcScore(value);
            } else if (attribute.equalsIgnoreCase(ATTR_MATCH_COUNTS) && 0 <= start && start <= end) {
                double p = calcMappability(value);
                Formatter fmt = new Formatter();
                fmt.format("%.3f", p);
                attributes.put(ATTR_MAPPABILITY, fmt.toString());
            }
        }
    }

    public void setColorSequence(String sequence) {
        attributes.put(ATTR_COLOR_SEQUENCE, sequence);
    }

    public void setComments(String comments) {
        this.comments = comments;
    }


    public void setEnd(int end) {
        this.end = end;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setSeqname(String seqname) {
        this.seqname = seqname;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStrand(char strand) {
        this.strand = strand;
    }

    public String toString() {
        return toString("\t");
    }

    /**
     * Only the first '=' splits a pair, so values may contain '='. A trailing ';' is dropped by
     * split, but an empty entry, for example from ";;" or an empty string, has no '=' and throws
     * IllegalArgumentException.
     */
    public GffRecord parseAttributes(String s) {
        String[] key_values = s.split(";");
        for (String key_value : key_values) {
            String key, val;
            int eqIndex = key_value.indexOf('=');
            if (eqIndex < 0) {
                throw new IllegalArgumentException("bad attribute: " + s + " @keyvalue= " + key_value);
            } else {
                key = key_value.substring(0, eqIndex);
                val = key_value.substring(eqIndex + 1);
                setAttribute(key, val, false);
            }
        }
        return this;
    }

    public String toString(String delim) {
        StringBuffer sb = new StringBuffer();
        sb.append(seqname);
        sb.append(delim);
        sb.append(source);
        sb.append(delim);
        sb.append(feature);
        sb.append(delim);
        sb.append(start);
        sb.append(delim);
        sb.append(end);
        sb.append(delim);
        Formatter fmt = new Formatter();
        // A negative score prints with no decimals, so the default -1 shows as "-1"; other scores
        // show one decimal place.
        fmt.format(score < 0 ? "%.0f" : "%.1f", score);
        sb.append(fmt);
        sb.append(delim);
        sb.append(strand);
        sb.append(delim);
        sb.append(frame);
        Set<String> keys = attributes.keySet();
        if (keys != null && !keys.isEmpty()) {
            sb.append(delim);
            for (String attribute : keys) {
                String value = attributes.get(attribute);
                // Pairs with null or empty values are skipped.
                if (value != null && value.length() > 0) {
                    sb.append(attribute).append("=").append(value).append(";");
                }
            }
            // Removes the final ';' appended by the loop.
            sb.setLength(sb.length() - 1);
        }
        if (comments != null) {
            sb.append(delim + comments);
        }
        return sb.toString();
    }

    /**
     * Returns null when the quality-value attribute is absent, and throws NumberFormatException on
     * a non-integer entry.
     */
    public int[] getQualityValues() {
        int[] qualityValues = null;
        final String attribute = attributes.get(ATTR_QUALITY_VALUES);
        if (attribute != null) {
            final String[] qvs = attributes.get(ATTR_QUALITY_VALUES).split(",");
            int n = qvs.length;
            qualityValues = new int[n];
            for (int i = 0; i < n; i++) {
                qualityValues[i] = Integer.parseInt(qvs[i]);
            }
        }
        return qualityValues;
    }

    public void removeAttribute(String attribute) {
        attributes.remove(attribute);
    }

    /**
     * Defaults to 1 when the "i" attribute is absent or empty.
     */
    public int getContigIndex() {
        int contigIndex = 1;
        final String attributeIndex = "i";
        String index = attributes.get(attributeIndex);
        if (index != null && index.length() > 0) {
            contigIndex = Integer.parseInt(index);
        }
        return contigIndex;
    }

    /**
     * Returns the TreeMap's live key view, in sorted order, so removing a key from it removes that
     * attribute from the record.
     */
    public Set<String> getAttributes() {
        return attributes.keySet();
    }
}

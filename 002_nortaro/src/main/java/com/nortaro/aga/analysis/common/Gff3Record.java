package com.nortaro.aga.analysis.common;

import com.nortaro.aga.common.utils.ColorCoder;
import com.nortaro.aga.common.utils.StringUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * This class provides functionality for working with Solid
 * Gff3 format. The attributes are represented as a Map from key to an ordered
 * set of values. For keys that can have multiple values, the value is given as
 * a comma separated string. Calling '<b>set</b>' on a key replaces all of its
 * values.
 *
 * <p>
 * The record follows the 9 column, tab delimited format...
 * <i>seqid,source,type,start,end,score,strand,phase,attributes</i>.
 * The <i>attribute</i> field is a semicolon delimited list of
 * <i>attribute=value</i> pairs, where the value can also be a comma delimited
 * list of strings. A record is parsed with the
 * <i>Gff3Record.valueOf</i> (static) method; a ParseException is thrown if
 * there are fewer than 8 fields or a field cannot be parsed.
 * </p>
 *
 */
public class Gff3Record {

    public static final String ATTR_ANNOTATION_STYLES = "s";
    public static final String ATTR_BASE_DIFFS = "rb";
    public static final String ATTR_BEAD_ID = "aID";
    public static final String ATTR_COLOR_DIFFS = "r";
    public static final String ATTR_BASE_SEQUENCE = "b";
    public static final String ATTR_COLOR_SEQUENCE = "g";
    public static final String ATTR_MAPPABILITY = "p";
    public static final String ATTR_MATCH_COUNTS = "u";
    public static final String ATTR_QUALITY_VALUES = "q";
    public static final String ATTR_READ_TYPE = "at";
    public static final String ATTR_ALIGNMENT_START = "o";

    private static final int MAX_QV = 99;
    private static final int MAX_LENGTH = 150;
    private static final int MAX_MM = 100;

    private static final double[] MM = new double[MAX_MM];
    private static final DecimalFormat NF1 = new DecimalFormat("#0.0000");
    private static double[][] X_mappability = new double[MAX_LENGTH + 1][MAX_MM + 1];

    // populate the probability of a mis-called base for each quality value; used by calcScore(String)
    static {
        // MM[q] = 10^(-q/10), the error probability for quality q; for example MM[20] = 0.01.
        final double tenth = -1.0 / 10;
        double factor = Math.pow(10, tenth);
        MM[0] = 1;
        // Entries up to MAX_QV (99) are filled, so calcScore throws on any quality above 99.
        for (int i = 1; i <= MAX_QV; i++) {
            MM[i] = MM[i - 1] * factor;
        }
    }

    // X_mappability[L][M] = binomial(L,M) * 3^M = C(L,M) * 3^M. This is the divisor used in the mappability
    // approximation.
    // there are L rows: L = 0 .. 150; or MAX_LENGTH + 1
    // there are M cols: M = 0.. 100; or MAX_MM + 1
    static {
        double[][] binom = new double[MAX_LENGTH + 1][MAX_MM + 1];
        for (int L = 0; L <= MAX_LENGTH; L++) {
            binom[L][0] = 1.0;
        }
        for (int M = 1; M <= MAX_MM; M++) {
            binom[0][M] = 0.0;
        }
        for (int L = 1; L <= MAX_LENGTH; L++) {
            for (int M = 1; M <= MAX_MM; M++) {
                // Pascal's rule. Row 0 stays 0 for M > 0, so C(L,M) = 0 whenever M > L.
                binom[L][M] = binom[L - 1][M - 1] + binom[L - 1][M];
            }
        }
        // A double holds 3^M without overflow, which an int would reach at M = 20.
        double three_to_M = 1;
        for (int M = 0; M <= MAX_MM; M++) {
            for (int L = 0; L <= MAX_LENGTH; L++) {
                X_mappability[L][M] = three_to_M * binom[L][M];
            }
            three_to_M *= 3;
        }
    }

    public static class ReferenceDifference {
        private int position;
        private char color;

        /**
         * One shared, mutable instance returned to every caller, so adding to it changes the
         * result for all records.
         */
        public static final List<ReferenceDifference> NULL_LIST = new ArrayList<ReferenceDifference>();
        
        public ReferenceDifference(int position, char color) {
            super();
            this.position = position;
            this.color = color;
        }
        public String toString(){
            return String.format("%d_%s", position, color);
        }
        
        public int getPosition() {
            return position;
        }

        public char getColor() {
            return color;
        }
        
        public static List<ReferenceDifference> parseReferenceDifferences(String referenceDifferences) {

            List<ReferenceDifference> differences = new ArrayList<ReferenceDifference>(5);
            Matcher matcher = REF_CALL.matcher(referenceDifferences);

            while ( matcher.find() ) {
                // Positions in the text are 1-based and stored 0-based; for example "12_3" becomes
                // position 11, color '3'.
                differences.add(new ReferenceDifference(Integer.parseInt(matcher.group(1)) - 1, matcher.group(2).charAt(0)));
            }

            return differences;
        }
    }

    static Pattern REF_CALL = Pattern.compile("(\\d+)_(\\w)");

    private String seqid = "-1";
    private String source = "solid";
    private String type = "read";
    private int start = -1;
    private int end = -1;
    private double score = -1;
    private char strand = '.';
    private char phase = '.';
    private Map<String, Set<String>> attributes = new LinkedHashMap<String, Set<String>>();

    public Gff3Record() {}

    /** copy ctor */
    public Gff3Record(Gff3Record that) {
        this.seqid = that.seqid;
        this.source = that.source;
        this.type = that.type;
        this.start = that.start;
        this.end = that.end;
        this.score = that.score;
        this.strand = that.strand;
        this.phase = that.phase;
        // Each value set is copied too, so changing the copy's values leaves the original alone.
        for (Map.Entry<String, Set<String>> entry : that.attributes.entrySet()) {
            this.attributes.put(entry.getKey(), new LinkedHashSet<String>(entry.getValue()));
        }
    }

    public List<ReferenceDifference> getReferenceDifferences(){
        String r = getAttribute(ATTR_COLOR_DIFFS);
        if (r == null) {
            // This check never fires, because getAttribute returns "" rather than null; an absent
            // attribute reaches the parser and yields an empty list.
            return ReferenceDifference.NULL_LIST;
        }
        return ReferenceDifference.parseReferenceDifferences(r);
    }

    /**
     * @return the reference color sequence
     */
    public String getRefColors(List<ReferenceDifference> diffs) {
        StringBuilder ref = new StringBuilder(getColorSequence());
        for (ReferenceDifference diff : diffs) {
            // A position beyond the color sequence throws StringIndexOutOfBoundsException.
            ref.setCharAt(diff.getPosition(), diff.getColor());
        }
        return ref.toString();
    }

    /**
     * Retrieve a comma-delimited list of attribute values. if not found then
     * an empty string is returned.
     */
    public String getAttribute(String attributeName) {
        return getAttributeString(attributeName);

    }

    public Set<String> getAttributeValues(String attributeName) {
        Set<String> values = attributes.get(attributeName);

        // An absent key gives an immutable empty set, so callers must not add to it.
        return values == null ? Collections.<String> emptySet() : values;
    }

    public Set<String> removeAttribute(String attrbuteName) {
        return attributes.remove(attrbuteName);
    }

    private String getAttributeString(String key) {
        Set<String> values = getAttributeValues(key);
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for ( String value : values ) {
            builder.append(value);
            if ( ++count < values.size() ) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    public boolean removeAttributeValue(String attributeName, String value) {
        // Throws NullPointerException when the attribute is absent.
        return attributes.get(attributeName).remove(value);
    }

    public void setAttribute(String attributeName, String value) {
        if (attributeName != null && value != null) {
            if (attributes.containsKey(attributeName)) {
                // The existing set is cleared in place, so its first-insertion key order is kept
                // in toString output.
                attributes.get(attributeName).clear();
            }
            addAtributeValues(attributeName, value);
        }
    }

    public void addAttributeValue(String attributeName, String value) {
        if (!attributes.containsKey(attributeName)) {
            attributes.put(attributeName, new LinkedHashSet<String>());
        }
        attributes.get(attributeName).add(value);
    }

    public void addAtributeValues(String attributeName, String valuesString) {
        // Duplicate values collapse because they are stored in a set; an empty string is stored as
        // one empty value.
        String[] values = valuesString.split(",");
        for (String val : values) {
            addAttributeValue(attributeName, val);
        }
    }

    public String getBeadID() {

        String beadID = ColorCoder.MISSING_COLOR;
        if ( attributes.containsKey(ATTR_BEAD_ID) ) {
            beadID = getAttribute(ATTR_BEAD_ID);
        }
        return beadID;
    }

    /* ***********************************************************************************************
     * getters / setters
     * ***********************************************************************************************/

    public final int getStart() {
        return start;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    public final int getEnd() {
        return end;
    }

    public final void setEnd(int end) {
        this.end = end;
    }

    public final double getScore() {
        return score;
    }

    public final void setScore(double score) {
        this.score = score;
    }

    public final String getSeqid() {
        return seqid;
    }

    public final void setSeqid(String seqid) {
        this.seqid = seqid.trim();
    }

    public final String getSource() {
        return source;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final char getStrand() {
        return strand;
    }

    public final void setStrand(char strand) {
        this.strand = strand;
    }

    public final char getPhase() {
        return phase;
    }

    public final void setPhase(char phase) {
        this.phase = phase;
    }

    public void setColorSequence(String colorsequence) {
        setAttribute(ATTR_COLOR_SEQUENCE, colorsequence);
    }

    public int parseAttributes(String attributesString) throws ParseException {
        int numAttributes = 0;
        String[] key_values = StringUtils.split(attributesString, ';');
        for ( String key_value : key_values ) {
            int eqIndex = key_value.indexOf('=');
            if ( eqIndex < 0 ) {

                throw new ParseException(
                                String.format(
                                                "bad attribute: in attributes string %s in attribute @keyvalue %s the '=' is missing",
                                                attributesString, key_value),
                                attributesString.indexOf(key_value));
            }
            else {
                String key = key_value.substring(0, eqIndex);
                String val = key_value.substring(eqIndex + 1);
                // A repeated key replaces the earlier values. Only the first '=' splits key from
                // value, so the value may contain '='.
                setAttribute(key, val);
                numAttributes++;
            }
        }
        return numAttributes;
    }

    /**
     * calculate the mappability index for a given mismatch counts string and read length.
     *
     * @param mismatchCounts - from SOLiD GFF3 the mismatch counts (attribute codes ' u ') in order from 0,1,2,...
     * @param L - read length
     * @return the mappability, or -1 for a null or empty mismatchCounts or L < 1
     */
    public static double calcMappability(String mismatchCounts, int L) {
        if ( mismatchCounts == null || mismatchCounts.length() < 1 || L < 1 ) {
            return -1;
        }

        int m = 0;
        // Counts the leading "0," entries only. For example "0,0,3,1" gives m = 2 and "10,1" m = 0.
        for ( int fromIndex = 0; mismatchCounts.startsWith("0,", fromIndex); fromIndex += 2, m++ );
        String[] counts = StringUtils.split(mismatchCounts, ',');
        double mappability = 0;
        for ( int k = 0; k < counts.length; k++ ) {
            int Nk = Integer.parseInt(counts[k]);
            // L above 150 or more than 101 counts is out of the table bounds and throws.
            mappability += Nk / X_mappability[L][k];
        }
        // Scales by C(L,m) * 3^m, where m is the count found above.
        mappability *= X_mappability[L][m];

        return mappability;
    }


    /**
     * calculate the experimental accuracy of a single read or experiment
     *
     * @param colorSequenceQualityValues - comma separated quality values
     * @return -10 * log10 of the mean error probability over the positive quality values, or -1 if there are none
     */
    public static double calcScore(String colorSequenceQualityValues) {
        int n = 0;
        double mm = 0;
        String[] qvs = StringUtils.split(colorSequenceQualityValues, ',');
        for (String qv : qvs) {
            int q = Integer.parseInt(qv);
            if ( q > 0 ) {
                n++;
                mm += MM[q];
            }
        }
        // Averages the error probabilities first, then converts to a score. For example qualities
        // 10 and 20 give mean 0.055, about 12.6.
        return n > 0 ? -10 * Math.log10(mm / n) : -1;
    }

    @Override
    public String toString() {
        StringBuilder gff3 = new StringBuilder(seqid);
        gff3.append("\t" + source);
        gff3.append("\t" + type);
        gff3.append("\t" + start);
        gff3.append("\t" + end);
        gff3.append("\t" + NF1.format(score));
        gff3.append("\t" + strand);
        gff3.append("\t" + phase);
        Set<String> keys = attributes.keySet();
        // The attribute column is left out when there are no attributes, giving 8 fields.
        if (keys.size() > 0) {
            gff3.append("\t");
        }
        for (String key : keys) {
            gff3.append(key);
            gff3.append("=");
            gff3.append(getAttributeString(key));
            gff3.append(";");
        }
        // remove the trailing ;
        int last = gff3.length() - 1;
        // Only a ';' left by the attribute loop is removed; without attributes the last field is
        // phase, not ';'.
        if ( gff3.charAt(last) == ';' ) {
            gff3.deleteCharAt(last);
        }
        return gff3.toString();
    }

    public static Gff3Record valueOf(String gff3String) throws ParseException {
        Gff3Record record = new Gff3Record();
        // The split merges consecutive tabs, so an empty field shifts every later column left.
        String fields[] = StringUtils.split(gff3String, '\t');
        if (fields.length < 8) { 
            throw new ParseException("Invalid GFF3 entry: " + gff3String, 0);
        }
        record.setSeqid(fields[0]);
        record.setSource(fields[1]);
        record.setType(fields[2]);
        try {
            record.setStart(Integer.parseInt(fields[3]));
        }
        catch (NumberFormatException e) {
            throw new ParseException(String.format("Unable to parse the value of field <start> %s as an Integer. ",
                            fields[3]), gff3String.indexOf(fields[3]));
        }
        try {
            record.setEnd(Integer.parseInt(fields[4]));
        }
        catch (NumberFormatException e) {
            throw new ParseException(String.format("Unable to parse the value of field <end> %s as an Integer. ",
                            fields[4]), gff3String.indexOf(fields[4]));
        }
        try {
            record.setScore(Double.parseDouble(fields[5]));
        }
        catch (NumberFormatException e) {
            throw new ParseException(String.format("Unable to parse the value of field <Score> %s as a Double. ",
                            fields[5]), gff3String.indexOf(fields[5]));
        }
        record.setStrand(fields[6].charAt(0));
        record.setPhase(fields[7].charAt(0));
        if ( fields.length > 8 ) {
            // there is an attributes column
            try {
                record.parseAttributes(fields[8]);
            }
            catch (ParseException e) {
                // The error offset is moved from within the attribute column to within the whole
                // line.
                throw new ParseException(e.getMessage(),gff3String.indexOf(fields[8]) + e.getErrorOffset());
            }
        }
        return record;
    }

    public String getColorSequence() {
        return getAttribute(ATTR_COLOR_SEQUENCE);
    }

    public int getLength() {
        return end - start + 1;
    }

    /**
     * number of leading zero entries in the match counts attribute
     * @return the number of mismatches assuming read is correctly mapped
     */
    public int getMinNumMismatches() {
        String u = getAttribute(ATTR_MATCH_COUNTS);
        int numMismatches = 0;
        if (u != null) {
            // Counts only leading "0," entries. A lone "0" or a trailing "0" with no comma is not
            // counted.
            for (int toffset = 0; u.regionMatches(toffset, "0,", 0, 2); toffset += 2) {
                numMismatches++;
            }
        }
        return numMismatches;
    }


    public int getNumMismatches() {
        String refValues = getAttribute(ATTR_COLOR_DIFFS);
        int numRMismatches = 0;
        if ( refValues != null && refValues.length() > 0 ) {
            // Entries are comma-separated, so n commas mean n + 1 differences.
            numRMismatches = StringUtil.countCharInString(refValues, ',') + 1;
        }
        return numRMismatches;
    }

    public String getReadID() {
        String readType = getAttribute(ATTR_READ_TYPE);
        // Uses the same "." placeholder as a missing bead ID.
        if ( readType == null || readType.isEmpty() ) {
            readType = ColorCoder.MISSING_COLOR;
        }
        return getBeadID() + "_" + readType;
    }

    public int[] getQualityValues() {
        int [] qualityValues = null;
        String attribute = getAttribute(ATTR_QUALITY_VALUES);
        // getAttribute never returns null, so an absent attribute gives an empty array, not null.
        if (attribute != null) {
            String[] qvs = StringUtils.split(attribute, ',');
            int n = qvs.length;
            qualityValues = new int[n];
            for (int i = 0; i < n; i++) {
                qualityValues[i] = Integer.parseInt(qvs[i]);
            }
        }
        return qualityValues;
    }

    public int getOffset() {
        String offset = getAttribute(Gff3Record.ATTR_ALIGNMENT_START);
        // A missing offset gives -1; a non-numeric one throws NumberFormatException.
        return offset != null && !offset.isEmpty() ? Integer.parseInt(offset) : -1;
    }

    public void setLabel(String label) {
        setAttribute("zzz", label);
    }

    public String getRefBases() {
        String readSequence = getAttribute(ATTR_BASE_SEQUENCE);
        String rb = getAttribute(ATTR_BASE_DIFFS);
        if (rb == null) {
            rb = "";
        }
        String[] diffs = StringUtils.split(rb, ',');
        char[] chars = readSequence.toCharArray();
        for (String diff : diffs) {
            int len = diff.length();
            char refBase = diff.charAt(len - 1);
            // Each entry ends with a separator and the reference base; for example "12_A" puts 'A'
            // at 0-based index 11.
            String sPlace = diff.substring(0, len - 2);
            int place = Integer.parseInt(sPlace) - 1;
            chars[place] = refBase;
        }
        return new String(chars);
    }

}

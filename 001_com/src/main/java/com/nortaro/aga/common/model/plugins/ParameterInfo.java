/*
 * Describes one configurable parameter: a display name, a lookup key, an optional default, a typed
 * rule, a description, a hidden flag and a script. The rule's first character selects the value
 * type (w, z, b, i, l, f, n, s, S or M), and whatever follows its second character is that type's
 * argument, as in "S:a,b" or "i:[0,10]". checkValue, getRuleDescription, getDefaultGottaHaveIt and
 * getDropdownValues all switch on that letter. Numeric rules lazily build one cached Interval that
 * the bound checks, descriptions and min/max share. A default starting with '=' is resolved once
 * by getDefault and then overwritten with the result, and identity comes from the key alone.
 */
package com.nortaro.aga.common.model.plugins;

import com.nortaro.aga.common.lang.IParam;
import com.nortaro.aga.common.utils.FileUtil;
import com.thoughtworks.xstream.XStream;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Parameter information. Meant to be human consumable and organized.
 */
public class ParameterInfo {
    /**
     * Matches an interval written as an opening '[' or '(', a comma somewhere, and a closing ')'
     * or ']', such as "[1,100)".
     */
    @SuppressWarnings("ConstantConditions")
    public static final String BOUNDS_REGEX = "[\\[\\(].*,.*[\\)\\]]";
    /**
     * The ten rule type letters, matching the cases checkValue accepts.
     */
    public static final String XMLPARAMETERPREFIXES = "ilbfnsSMwz";
    /**
     * No default (null) makes this entry required, and its null rule makes checkValue accept any
     * value for it.
     */
    public static final ParameterInfo[] COMMON_PARAMETERS = new ParameterInfo[] {
            new ParameterInfo("Reference File", "reference.name", null, null, "What is the name of the reference file?", false, null)
    };
    private static String[] COMMON_KEY_ALIASES = new String[]{ "reference.de", "mutation.refSeq"};
    /**
     * Because equals and hashCode use only the key, these sets keep one entry per key.
     */
    static HashSet<ParameterInfo> sCommonParameters = new HashSet<>();
    static HashSet<String> sCommonKeyAliases = new HashSet<>();

    static {
        // Runs once at class load, copying the arrays into the sets that the static accessors
        // expose.
        sCommonParameters.addAll(Arrays.asList(COMMON_PARAMETERS));
        sCommonKeyAliases.addAll(Arrays.asList(COMMON_KEY_ALIASES));
    }

    /**
     * Matched exactly and case-sensitively, so "TRUE" or "yes" fails checkBoolean.
     */
    static final String[] BOOLEANS = new String[]{"0", "1", "true", "false"};
    static final String EXPLAIN_B = "a boolean (false or 0 or true or 1)";
    static final String EXPLAIN_N = "a single nucleotide, ACGTU";
    static final String EXPLAIN_REGEX = "text matching the regular expression ";
    static final String EXPLAIN_s = "any text";
    static final String EXPLAIN_S = "one of ";
    static final String EXPLAIN_M = "from amongst ";
    static final String EXPLAIN_w = "have file extension ";
    static final String EXPLAIN_z = "a directory";

    protected final String name;
    protected final String key;
    /**
     * Not final because getDefault replaces an '=' expression with its evaluated result.
     */
    protected String defaultValue;
    /**
     * Type letter at index 0; for most types the argument starts at index 2, so index 1 is a
     * separator such as ':'.
     */
    protected final String rule;
    protected final String description;
    protected final boolean hidden;
    protected final String script;

    /**
     * Transient, so XStream does not write it; it is built lazily and then reused by both
     * getInterval and getIntervalLong.
     */
    private transient Interval interval = null;

   public ParameterInfo(String name, String key, String defaultV, String rule, String description, boolean hidden, String script){
        this.name = name;
        this.key = key;
        this.defaultValue = defaultV;
        this.rule = rule;
        this.description = description;
        this.hidden = hidden;
        this.script = script;
    }

    /**
     * Unlike the seven-argument constructor, this one stores an empty script rather than whatever
     * is passed.
     */
    public ParameterInfo(String name, String key, String defaultV, String rule, String description){
        this.name = name;
        this.key = key;
        this.defaultValue = defaultV;
        this.rule = rule;
        this.description = description;
        hidden = false;
        script = "";
    }

    /**
     * An empty default, not null, so parameters made this way are never required.
     */
    public ParameterInfo(String name, String key,  String rule){
        this(name, key, "", rule, "", false,"");
    }


    /**
     * Returns the shared static set itself, so changes made by callers are seen by every later
     * caller.
     */
    public static Set< ParameterInfo > getCommonParameters() {
        return sCommonParameters;
    }

    /**
     * Changes the given instance and returns it for chaining; defaultValue is written under the
     * XML attribute name "default".
     */
    public static XStream customizeXStream(XStream xstream){
        xstream.useAttributeFor(ParameterInfo.class, "name");
        xstream.useAttributeFor(ParameterInfo.class, "key");
        xstream.useAttributeFor(ParameterInfo.class, "defaultValue");
        xstream.useAttributeFor(ParameterInfo.class, "rule");
        xstream.aliasAttribute(ParameterInfo.class, "defaultValue", "default");
        xstream.useAttributeFor(ParameterInfo.class, "description");
        xstream.useAttributeFor(ParameterInfo.class, "hidden");
        xstream.alias("script", String.class);
        return xstream;
    }

    public String getName() {
        return name != null ? name : key;
    }

    public String getKey() {
        return key;
    }

    /** For expression evaluation, the RPN symbols are inserted into the
     * defaultValue String. After the first chance for evaluation
     * we no longer need that info so we can convert defaultValue
     * to the result. Synchronized because defaultValue is replaced.
     */
    synchronized public String getDefault(IParam params) {
        // The '=' prefix is checked on every call, but a resolved value no longer starts with '=',
        // so the work happens at most once.
        if (null != defaultValue && defaultValue.startsWith("=")) {
            // Default starting with '=' is interpreted as a RPN calc
            String trimmed = defaultValue.substring(1).trim();
            // A space marks an RPN expression such as "= NB1 2 *", while a single token is treated
            // as the name of another parameter.
            if (trimmed.contains(" ")) {
                Number n = RPNOp.compileAndEval(trimmed, params);
                // The rule's type letter picks the result format: a result of 7.9 becomes "7" for
                // i or b (intValue truncates) and "7.9" for f; any other type throws.
                switch (rule.charAt(0)) {
                    case 'i':
                    case 'b':
                        defaultValue = Integer.toString(n.intValue());
                        break;
                    case 'l':
                        defaultValue = Long.toString(n.longValue());
                        break;
                    case 'f':
                        defaultValue = Double.toString(n.doubleValue());
                        break;
                    default:
                        throw new IllegalStateException();
                }
            } else if (null != params) {
                // if it's just a name, like = NB1 then pull the value from params
                defaultValue = params.getParamValue(trimmed);
            }
        }
        return defaultValue;
    }

    /**
     * Gets default value if provided. If there is no usable default, returns a default derived from the rule.
     *
     * @return default value if provided. Otherwise, some value from the rule.
     */
    public String getDefaultGottaHaveIt() {
        // With null params, a bare "=NAME" reference is not looked up and still starts with '=',
        // so the check below treats it as unusable.
        String value = getDefault(null);
        if (value == null || value.startsWith("=")) {
            if (rule == null || rule.isEmpty()) {
                value = "";
            } else {
                // Gives a type-appropriate fallback: numeric types get "0", and text-like types
                // get an empty string.
                switch (rule.charAt(0)) {
                case 'b':
                case 'i':
                case 'f':
                case 'l':
                    value = "0";
                    break;
                case 'n':
                case 's':
                case 'w':
                case 'z':
                    value = "";
                    break;
                case 'S':
                    // The first dropdown choice, so "S:low,high" yields "low".
                    value = getDropdownValues()[0];
                    break;
                case 'M':
                    // The first listed option, so "M:x,y" yields "x".
                    value = StringUtils.split(rule.substring(2), ',')[0];
                    break;
                default:
                    // An unknown type letter has no safe fallback, so it is reported instead.
                    throw new IllegalArgumentException(rule);
                }
            }
        } // else value is the default property
        return value;
    }

    public String getRule() {
        // Treats a null or empty rule as free text "s", the same way the description and check
        // methods do.
        return rule != null && rule.length() > 0 ? rule : "s";
    }

    public String getRuleDescription() {
        if (rule == null || rule.isEmpty()) {
            return EXPLAIN_s;
        }
        switch (rule.charAt(0)) {
        case 'w':
            // For example, "w:bam,sam" becomes "have file extension bam,sam".
            return EXPLAIN_w + rule.substring(2);
        case 'z':
            return EXPLAIN_z;
        case 'b':
            return EXPLAIN_B;
        case 'f':
            // Numeric types take their text from the cached Interval; l uses the long form.
            return getInterval().toString();
        case 'i':
            return getInterval().toString();
        case 'l':
            return getIntervalLong().toStringLong();
        case 'n':
            return EXPLAIN_N;
        case 's': {
            // A bare "s" or "s:" has no pattern, so it reads as any text.
            String rule2 = rule.length() > 2 ? rule.substring(2) : "";
            return rule2.isEmpty() ? EXPLAIN_s
                    : EXPLAIN_REGEX + rule2;
        }
        case 'S':
            return EXPLAIN_S + rule.substring(2);
        case 'M':
            return EXPLAIN_M + rule.substring(2);
        default:
            return ".";
        }
    }

    /**
     * If there is a closed set of values for this parameter -- i.e. a rule starting
     * with 'S' -- then returns this set, ordered.
     *
     * @return set of values for a parameter that can take only one
     * of a fixed, ordered set of discrete values, or null
     * if not an 'S' type of parameter
     */
    public String[] getDropdownValues() {
        // StringUtils.split drops empty tokens, so "S:a,,b" gives [a, b]; values are not trimmed
        // here, unlike in checkS.
        return rule == null || rule.isEmpty() || rule.charAt(0) != 'S' ? null
                : StringUtils.split(rule.substring(2), ',');
    }

    public String getDescription() {
        // Falls back to getName, which itself falls back to the key.
        return description != null ? description : getName();
    }

    public boolean isRequired() {
        // Only a null default makes a value required; an empty string counts as a default.
        return defaultValue == null;
    }

    public boolean isHidden() {return hidden;}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name);
        sb.append(" (" + key + ")");
        if(defaultValue != null) sb.append(" default=" + defaultValue);
        if(rule != null) sb.append(" rule=<" + rule + ">");
        if(description != null) sb.append(" " + description);
        return sb.toString();
    }

    /**
     * If this parameter has an associated rule or pattern, then the
     * patten is used to see if a supplied value adheres.
     *
     * If the value doesn't match the rule or pattern then a message describing the rule is returned,
     * and if there are no rules or patterns, then null is returned.
     *
     * @param value value to be checked for consistency with this parameter's rules.
     * @return if value is null, perhaps a message about the value being required,
     *     otherwise
     *     if value matches the rule or pattern, null otherwise a message describing the rule is returned.
     */
    public String checkValue(String value) {
        // With no rule, any value passes, including null.
        if(rule == null || rule.isEmpty()) return null;
        if (null == value) {
            return isRequired() ? "A value is required for " + name : null;
        }
        // A malformed rule such as a bare "S" makes substring(2) throw; the catch turns that into
        // a message instead of letting it escape.
        try {
            switch (rule.charAt(0)) {
                case 'w':
                    return checkFileExtension(value);
                case 'z':
                    return null;
                case 'b':
                    return checkBoolean(value);
                case 'i':
                    return checkBounds(value, true);
                case 'l' :
                    return checkBoundsLong(value, true);
                case 'f':
                    return checkBounds(value, false);
                case 'n':
                    return checkNucleotide(value);
                case 's':
                    return checkString(value);
                case 'S':
                    return checkS(value);
                case 'M':
                    return checkM(value);
                default:
                    return name + " rule " + rule + " must begin with w, z, b, f, i, l, n, s, S or M";
            }
        } catch (RuntimeException rte) {
            return name + " rule " + rule + " is invalid. " + rte.getMessage();
        }
    }

    private String checkFileExtension(String value) {
        if (value == null || value.isEmpty()) {
            return null; // if not required then it's okay to have nothing
        }
        // "w:bam,sam" splits into ["w", "bam,sam"]; a bare "w" yields one element and is rejected.
        final String[] expect = StringUtils.split(rule, ':');
        if (expect.length < 2) {
            return String.format("Invalid rule '%s' for key '%s': must have form 'w:string1,string2...' where 'stringN' is either a file extension or the wildcard *", rule, key);
        }
        // A wildcard is accepted only as the whole list, so "bam,*" is rejected.
        if (expect[1].contains("*")) {
            if (expect[1].equals("*")) { // any file extension will do
                return null;
            } else {
                return String.format("Invalid rule '%s' for key '%s': must have form 'w:string1,string2...' where 'stringN' is either a file extension or the wildcard *", rule, key);
            }
        }
        final String[] exts = expect[1].split(",");
        boolean matches = false;
        for (String ext : exts) {
            // Each listed extension is compared exactly with the extension FileUtil derives, so
            // case must match.
            if (ext.equals(FileUtil.getExtension(value))) {
                matches = true;
                break;
            }
        }
        if (matches) {
            return null;
        }
        return String.format("The file '%s' is an invalid value for key '%s'.%n" +
                "It may have the wrong file format. The file should have extension from amongst '%s'.",
                value, key, expect[1]);
    }

    protected String checkNucleotide(String value) {
        // Exactly one character from ACGTU in either case; "AC" fails on length.
        if (value.length() != 1 || "ACGTUacgtu".indexOf(value) == -1) {
            return name + " the value " + value + " must be " + EXPLAIN_N;
        }
        return null;
    }

    protected String checkBounds(String value, boolean intsOnly) {
        Interval interval;
        // A NumberFormatException from parsing is caught on the inside, so the outer
        // IllegalArgumentException catch handles only failures from building the interval out of a
        // malformed rule.
        try {
            interval = getInterval();
            double d;
            try {
                d = interval.parse(value);
            } catch (NumberFormatException nfe) {
                // An unparseable value becomes NaN and goes through the same contains test, rather
                // than surfacing as an exception.
                d = Double.NaN;
            }
            return interval.contains(d) ? null :
                    String.format("%s (%s): The value '%s' must be %s", name, key, value, interval.toString());
        } catch(IllegalArgumentException iae) {
            return String.format("%s (%s) : rule '%s' has an invalid format.", name, key, rule);
        }
    }

    protected String checkBoundsLong(String value, boolean intsOnly) {
        Interval interval;
        try {
            interval = getIntervalLong();
            double d;
            try {
                // The value is parsed as a long and then widened to double for the contains test.
                d = interval.parseLong(value);
            } catch (NumberFormatException nfe) {
                d = Double.NaN;
            }
            return interval.contains(d) ? null :
                    String.format("%s (%s): The value '%s' must be %s", name, key, value, interval.toStringLong());
        } catch(IllegalArgumentException iae) {
            return String.format("%s (%s) : rule '%s' has an invalid format.", name, key, rule);
        }
    }

    protected String checkBoolean(String value) {
        return ArrayUtils.contains(BOOLEANS, value) ? null :
                String.format("%s (%s): the value '%s' must be %s", name, key, value, EXPLAIN_B);
    }

    protected String checkString(String value) {
        final String regex = rule.length() > 2 ? rule.substring(2) : "";
        // String.matches requires the whole value to match, so "s:[0-9]+" rejects "12a".
        return regex.isEmpty() || value.matches(regex) ? null :
                String.format("%s (%s): the value '%s' must be %s '%s'", name, key, value, EXPLAIN_REGEX, regex);
    }

    protected String checkS(String value) {
        final String rule2 = rule.substring(2);
        // Both the options and the value are trimmed before comparing, so " b" matches "S:a, b".
        return arrayContains(StringUtils.split(rule2, ','), value) ? null
                : String.format("%s (%s): the value '%s' must be %s '%s'", name, key, value, EXPLAIN_S, rule2);
    }

    /**
     * Stops at the first match; an empty option array returns false.
     */
    private boolean arrayContains(String[] array, String value) {
        boolean found = false;
        for (String it : array) {
            found = it.trim().equals(value.trim());
            if (found) {
                break;
            }
        }
        return found;
    }

    protected String checkM(String value) {
        final String rule2 = rule.substring(2);
        String[] picked = StringUtils.split(value, ',');
        // An empty value is turned into one empty pick; because split drops empty options, that
        // pick is always rejected.
        if (value != null && value.length() == 0) {
            picked = new String[]{""};  // split of empty string results in array with no elements. That's misleading, we want one element.
        }
        String retVal = null;
        // Picks are compared exactly, without trimming, and the first one not found is reported:
        // "a,c" against "M:a,b" names 'c'.
        for (String pick: picked) {
            retVal = ArrayUtils.contains(StringUtils.split(rule2, ','), pick) ? null :
                    String.format("%s (%s): the value '%s' must be %s '%s'", name, key, pick, EXPLAIN_M, rule2);
            if (retVal != null) {
                break;
            }
        }
        return retVal;
    }

    // and identity is defined by the key
    @Override
    public boolean equals(Object other) {
        if (this == other) { return true; } // cutesey shortcut
        if (other instanceof ParameterInfo) {
            ParameterInfo o = (ParameterInfo) other;
            // Only the key is compared, so two entries with different names and rules but the same
            // key are equal.
            return key.equals(o.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    /**
     * Synchronized because it fills the shared cache on first use.
     */
    synchronized protected Interval getInterval() {
        if (rule == null) {
            return null;
        }
        // An l rule is sent to the long builder, so getMin and getMax also work for long
        // parameters.
        if (rule.startsWith("l")) {
            return getIntervalLong();
        }
        if (interval == null) {
            // For example, "i:[0,10]" builds new Interval("[0,10]", true), and a bare "i" uses the
            // shared ANY_INTEGER.
            String rule2 = rule.length() > 2 ? rule.substring(2) : "";
            boolean intsOnly = 'i' == rule.charAt(0);
            if (rule2.isEmpty()) {
                interval = intsOnly ? Interval.ANY_INTEGER : Interval.ANY_FLOAT;
            } else {
                interval = new Interval(rule2, intsOnly);
            }
        }
        return interval;
    }

    synchronized protected Interval getIntervalLong() {
        if (rule == null) {
            return null;
        }
        if (interval == null) {
            String rule2 = rule.length() > 2 ? rule.substring(2) : "";
            // intsOnly is true for any l rule; the third constructor argument selects long bounds.
            boolean intsOnly = 'l' == rule.charAt(0);
            if (rule2.isEmpty()) {
                interval = intsOnly ? Interval.ANY_LONG_INTEGER : Interval.ANY_FLOAT;
            } else {
                interval = new Interval(rule2, intsOnly, true);
            }
        }
        return interval;
    }

    /**
     * Goes through getInterval, which gives the long bounds for an "l" rule.
     */
    public Double getMin() {
        Interval i = getInterval();
        // Returns null when there is no rule; otherwise the bound comes from the shared cached
        // interval.
        return i != null ? i.getMin() : null;
    }

    public Double getMax() {
        Interval i = getInterval();
        return i != null ? i.getMax() : null;
    }

    /**
     * Gets defaultValue; may be null.
     *
     * @return the defaultValue (may be null)
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Builds a throwaway instance just to reuse getRuleDescription, then turns commas into '|', so
     * "S:a,b" gives "one of a|b".
     */
    public static String getRuleSimpleDefinition(String rule) {
        if(null == rule || rule.isEmpty()) {
            return "";
        }
        ParameterInfo pi = new ParameterInfo("", "", "", rule, "");
        return pi.getRuleDescription().replaceAll(",", "|");
    }

}
// *EOF*

/*
 * Numeric range used to check and describe allowed values. Each bound is a double, NaN marks that
 * side as open, and each end is inclusive or exclusive. intsOnly makes parsing read integers and
 * makes formatting drop decimals. Instances are built from raw values or from bracket text such as
 * "[0, 10)"; contains tests a value against the bounds, and toString and toStringLong build a
 * readable description once and cache it.
 */
package com.nortaro.aga.common.model.plugins;

import com.nortaro.aga.common.utils.MathUtils;

public class Interval {

    /**
     * String.matches must match the whole text, so it must start with [ or ( and end with ] or ),
     * with a comma between them; "(0, 1]" passes and "0,1" throws IllegalArgumentException.
     */
    public static final String BOUNDS_REGEX = "[\\[\\(].*,.*[\\)\\]]"; // syntax: ( a, b ] illegal chars not checked.
    final double min;
    final double max;
    final boolean minInclusive;
    final boolean maxInclusive;
    final boolean intsOnly;
    /**
     * Filled lazily on the first call. The bounds are final, so the cached text never goes stale.
     */
    private String toStringCache = null;
    private String toStringLongCache = null;


    /**
     * @param min          may by Double.NaN
     * @param max          may by Double.NaN
     * @param minInclusive end points of allowed range
     * @param maxInclusive end points of allowed range
     */
    public Interval(double min, double max, boolean minInclusive, boolean maxInclusive, boolean intsOnly) {
        this.min = min;
        this.max = max;
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
        this.intsOnly = intsOnly;
    }


    /**
     * Syntax: "( a, b ]" See constants ANY_... for more.
     *
     * @param expr    the string expression, must be non-null.
     */
    public Interval(String expr, boolean intOnly) {
        if (!expr.matches(BOUNDS_REGEX)) {
            throw new IllegalArgumentException(expr);
        }
        this.intsOnly = intOnly;
        // Only '[' makes the lower end inclusive and only ']' the upper end, so "[2,5)" gives min
        // 2 inclusive and max 5 exclusive.
        minInclusive = '[' == expr.charAt(0);
        maxInclusive = ']' == expr.charAt(expr.length() - 1);
        int comma = expr.indexOf(',');
        // The bound text lies between the bracket and the first comma, and a blank bound becomes
        // NaN, so "(,3]" gives an open lower side and max 3.
        min = parse(expr.substring(1, comma));
        max = parse(expr.substring(comma + 1, expr.length() - 1));
    }

    /**
     * Same parsing as the two-argument form, but integer bounds go through Long.parseLong, so
     * values beyond int range are accepted; they are still stored as doubles.
     */
    public Interval(String expr, boolean intOnly, boolean isLong) {
        if (!expr.matches(BOUNDS_REGEX)) {
            throw new IllegalArgumentException(expr);
        }
        this.intsOnly = intOnly;
        minInclusive = '[' == expr.charAt(0);
        maxInclusive = ']' == expr.charAt(expr.length() - 1);
        int comma = expr.indexOf(',');
        min = parseLong(expr.substring(1, comma));
        max = parseLong(expr.substring(comma + 1, expr.length() - 1));
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public boolean contains(double v) {
        // A NaN value is always rejected, and each non-NaN bound is checked with its own
        // inclusivity. Example: for "(0,10]", 10 is contained and 0 is not.
        boolean ok = !Double.isNaN(v);
        if (!Double.isNaN(min)) {
            ok = ok & (minInclusive ? v >= min : v > min);
        }
        if (!Double.isNaN(max)) {
            ok = ok & (maxInclusive ? v <= max : v < max);
        }
        return ok;
    }

    public String format(double d) {
        return MathUtils.format(d, intsOnly ? 0 : 4);
    }

    /**
     * With intsOnly, bounds are parsed as int and widened, so "2.5" throws NumberFormatException
     * instead of being rounded.
     */
    public double parse(String s) {
        // An empty or blank bound, such as " ", gives NaN.
        return (null == s || s.trim().isEmpty())
                ? Double.NaN
                : (intsOnly
                ? Integer.parseInt(s.trim())
                : Double.parseDouble(s.trim()));
    }

    public double parseLong(String s) {
        return (null == s || s.trim().isEmpty())
                ? Double.NaN
                : (intsOnly
                ? Long.parseLong(s.trim())
                : Double.parseDouble(s.trim()));
    }


    @Override
    public String toString() {
        // The text is cached; toStringLong keeps its own cache.
        if (this.toStringCache == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(intsOnly ? "an integer" : "a number");

            // Example: "(,5]" without intsOnly gives "a number less than or equal to " followed by
            // 5 formatted to four places; "[0,10]" with intsOnly gives "an integer between 0 and
            // 10".
            if (Double.isNaN(min)) {
                sb.append(maxInclusive ? " less than or equal to " : " less than ");
                sb.append(format(max));
            } else if (Double.isNaN(max)) {
                sb.append(minInclusive ? " greater than or equal to " : " greater than ");
                sb.append(format(min));
            } else {
                sb.append(" between " + format(min));
                sb.append(" and " + format(max));
            }
            toStringCache = sb.toString();
        }
        return toStringCache;

    }

    /**
     * Same text as toString but says "a long integer", and keeps its own cache so the two forms
     * never overwrite each other.
     */
    public String toStringLong() {
        if (this.toStringLongCache == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(intsOnly ? "a long integer" : "a number");

            if (Double.isNaN(min)) {
                sb.append(maxInclusive ? " less than or equal to " : " less than ");
                sb.append(format(max));
            } else if (Double.isNaN(max)) {
                sb.append(minInclusive ? " greater than or equal to " : " greater than ");
                sb.append(format(min));
            } else {
                sb.append(" between " + format(min));
                sb.append(" and " + format(max));
            }
            toStringLongCache = sb.toString();
        }
        return toStringLongCache;

    }


    /**
     * Unbounded on both sides, so contains accepts any value except NaN. The override gives the
     * short description directly instead of going through the bound branches.
     */
    static final Interval ANY_INTEGER = new Interval(Double.NaN, Double.NaN, true, true, true) {
        @Override
        public String toString() {
            return "an integer";
        }
    };

    static final Interval ANY_FLOAT = new Interval(Double.NaN, Double.NaN, true, true, false) {
        @Override
        public String toString() {
            return "a number";
        }
    };

    /**
     * Overrides only toStringLong, which is the form used for long-integer ranges.
     */
    static final Interval ANY_LONG_INTEGER = new Interval(Double.NaN, Double.NaN, true, true, true) {
        @Override
        public String toStringLong() {
            return "a long integer";
        }
    };

}

/*
 * Numeric helpers: percentages, relative-tolerance assertions, three-way comparison, locale number
 * formatting, the log of a factorial, and the index of the largest or smallest value in a range.
 * Formatting reuses shared cached formatters and synchronizes on each one.
 */
package com.nortaro.aga.common.utils;

import java.text.NumberFormat;

public class MathUtils {

    /**
     * Formatters for 0 through 6 decimal places, built once in the static block with the default
     * locale at class load. NumberFormat is not thread-safe, which is why format() locks each
     * cached formatter while using it.
     */
    static NumberFormat[] DECIMAL_FORMATTERS = new NumberFormat[7];

    static {
        for (int i = 0; i < DECIMAL_FORMATTERS.length; i++) {
            DECIMAL_FORMATTERS[i] = createNumberFormat(i);
        }
    }

    public static Integer getPercent(Integer numerator, Integer denominator) {
        // A null or zero denominator gives null. Otherwise the Double result is rounded: 1 of 3 is
        // 33.33 and becomes 33, and 2 of 3 is 66.67 and becomes 67.
        if (denominator == null || denominator == 0) {
            return null;
        } else {
            Double db = getPercent(Double.valueOf(numerator), Double.valueOf(denominator));
            if (db == null) {
                return null;
            } else {
                return new Integer(Math.round(db.floatValue()));
            }
        }
    }

    public static Double getPercent(Double numerator, Double denominator) {
        if (denominator == null || denominator == 0.0) {
            return null;
        }
        return (numerator / denominator) * 100.0;
    }

    public static void assertClose(double d1, double d2, double tolerance) {
        // The allowed difference is tolerance times |d1|, so 0.01 with an expected 200 permits up
        // to 2. The check runs only when assertions are enabled with -ea.
        double absDif = Math.abs(d1 - d2);
        double closeEnough = tolerance * Math.abs(d1);
        assert absDif < closeEnough : "expected " + d1 + " got " + d2;
    }

    public static void assertClose(double[] d1, double[] d2, double tolerance) {
        assert d1.length == d2.length : "unequal array lengths";
        for (int i = 0; i < d1.length; i++) {
            double absDif = Math.abs(d1[i] - d2[i]);
            double closeEnough = tolerance * Math.abs(d1[i]);
            assert absDif < closeEnough : "at index " + i + ", expected " + d1[i] + " got " + d2[i];
        }
    }

    public static int compare(int x, int y) {
        if (x == y) {
            return 0;
        }
        return x > y ? 1 : -1;
    }

    public static int compare(long x, long y) {
        if (x == y) {
            return 0;
        }
        return x > y ? 1 : -1;
    }

    public static String format(double d, int decimalPlaces) {
        // Negative places are clamped to 0. Seven or more build a fresh formatter on each call,
        // and the default locale also adds grouping, so 1234.5 with two places gives 1,234.5 in an
        // English locale.
        if (decimalPlaces < 0) {
            decimalPlaces = 0;
        }
        if (decimalPlaces < DECIMAL_FORMATTERS.length) {
            NumberFormat nf = DECIMAL_FORMATTERS[decimalPlaces];
            synchronized (nf) {
                return nf.format(d);
            }
        }
        return createNumberFormat(decimalPlaces).format(d);
    }

    public static NumberFormat createNumberFormat(int decimalPlaces) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(decimalPlaces);
        return nf;
    }

    /**
     * Returns the natural logarithm of n!.
     */
    public static double logNFactorial(final int n) {
        double result = 0.0;
        // Adds ln i for i from 2 to n; for example, n = 3 gives ln 2 + ln 3 = ln 6, about 1.79. An
        // n of 0 or 1 gives 0.
        for (int i = 2; i <= n; i++) {
            result += Math.log(i);
        }
        return result;
    }

    public static int argMax(int[] values, int start, int end) {
        // Searches the range from start up to but not including end, after clamping both to the
        // array. A tie keeps the earliest index, and an empty range returns start.
        if (start < 0) {
            start = 0;
        }
        if (end >= values.length) {
            end = values.length;
        }

        int argMax = start;
        for (int i = start + 1; i < end; i++) {
            if (values[i] > values[argMax]) {
                argMax = i;
            }
        }
        return argMax;
    }

    public static int argMax(double[] values, int start, int end) {
        if (start < 0) {
            start = 0;
        }
        if (end > values.length) {
            end = values.length;
        }

        int argMax = start;
        for (int i = start + 1; i < end; i++) {
            if (values[i] > values[argMax]) {
                argMax = i;
            }
        }
        return argMax;
    }

    public static int argMin(int[] values, int start, int end) {
        if (start < 0) {
            start = 0;
        }
        if (end >= values.length) {
            end = values.length;
        }

        int argMin = start;
        for (int i = start + 1; i < end; i++) {
            if (values[i] < values[argMin]) {
                argMin = i;
            }
        }
        return argMin;
    }

    public static int argMin(double[] values, int start, int end) {
        if (start < 0) {
            start = 0;
        }
        if (end > values.length) {
            end = values.length;
        }

        int argMin = start;
        for (int i = start + 1; i < end; i++) {
            if (values[i] < values[argMin]) {
                argMin = i;
            }
        }
        return argMin;
    }
}

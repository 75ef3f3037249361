package com.nortaro.aga.analysis.statistics;

import com.nortaro.aga.common.utils.LineWriter;
import com.nortaro.aga.common.utils.MathUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math.stat.descriptive.StorelessUnivariateStatistic;
import org.apache.commons.math.stat.descriptive.moment.Mean;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math.stat.descriptive.moment.Variance;
import org.apache.commons.math.stat.descriptive.rank.Max;
import org.apache.commons.math.stat.descriptive.rank.Min;
import org.apache.commons.math.stat.descriptive.summary.Sum;
import org.apache.commons.math.util.ResizableDoubleArray;

/**
 * Calculates a set of statistics. Callers must call #add
 * or #addAll before attempting to retrieve the results
 * so that there is something to calculate. Callers signal
 * there is no more data by calling #calculateStats which,
 * as the name implies, does the calculations for all of
 * the statistics and returns them in a Map.
 * <p>
 * By default, StatisticsMap includes the following
 * statistics:
 * <ul>
 * <li><b>{@value #KEY_MEAN}</b>. Using the formula for
 * determining the arithmetic mean
 * </li>
 * <li><b>{@value #KEY_MEDIAN}</b>. Using an unbiased,
 * linear estimate for the median of the data. Not included
 * by the no-argument constructor; may be added via
 * {@link #StatisticsMap(double)} or {@link #setImpl(String, StorelessUnivariateStatistic)}
 * </li>
 * <li><b>{@value #KEY_COUNT}</b>. The count of numbers
 * added to the set of statistics.
 * </li>
 * <li><b>{@value #KEY_VARIANCE}</b>. Using the formula for
 * best point estimate for the variance.
 * </li>
 * <li><b>{@value #KEY_SD}</b>. The standard deviation.
 * </li>
 * <li><b>{@value #KEY_MIN}</b>.
 * </li>
 * <li><b>{@value #KEY_MAX}</b>.
 * </li>
 * <li><b>{@value #KEY_SUM}</b>. The sum of all of the
 * numbers.
 * </li>
 * </ul>
 *
 */
public class StatisticsMap {

    public static final String KEY_COUNT    = "count";
    public static final String KEY_MAX      = "max";
    public static final String KEY_MEAN     = "mean";
    public static final String KEY_MEDIAN   = "median";
    public static final String KEY_MIN      = "min";
    public static final String KEY_SD       = "sd";
    public static final String KEY_SUM      = "sum";
    public static final String KEY_VARIANCE = "variance";

    /**
     * Order matters: standardImpl maps each key by its index in this array, so reordering keys
     * changes which statistic a key gets.
     */
    static final String [] ALL_KEYS = {
        KEY_COUNT, KEY_MIN,
        KEY_MAX, KEY_MEAN, KEY_MEDIAN, 
        KEY_SD, KEY_SUM, KEY_VARIANCE,
    };

    /**
     * Writes one "preface key=value" line per statistic, with keys sorted by comp; a null comp
     * sorts by natural String order. Values are formatted by a six-digit NumberFormat.
     */
    public static void writeStats(
        LineWriter pw, 
        Map<String,Double> stats, 
        Comparator<String> comp,
        String preface
    ) throws IOException {
        NumberFormat format = MathUtils.createNumberFormat(6);
        if (null == preface) preface = "";
        ArrayList<String> keys = new ArrayList<String>(stats.keySet());
        Collections.sort(keys, comp);
        for (String key : keys) {
            pw.println(
                preface +
                key + "=" +
                format.format(stats.get(key))
            );
        }
    }

    /**
     * When true, add drops NaN values; addAll ignores this flag and passes NaNs through.
     */
    protected boolean ignoreNaNs = false;

    protected final Map<String,StorelessUnivariateStatistic> suStatMap;

    /**
     * Calculates statistics
     */
    public StatisticsMap () {
        // Median is left out of the default set because StorelessWrapper keeps every value added,
        // unlike the other statistics.
        this.suStatMap = new HashMap<String,StorelessUnivariateStatistic>();
        for (String key : ALL_KEYS) {
            if (!KEY_MEDIAN.equals(key))
                this.suStatMap.put(
                    key,
                    standardImpl(key)
                );
        }
    }

    /**
     * Pass in true to ignore any NaNs passed in via #add during
     * the collection process. And, pass in one or more of the keys
     */
    public StatisticsMap (boolean ignoreNaNs, String... which) {
        this.ignoreNaNs = ignoreNaNs;
        this.suStatMap = new HashMap<String,StorelessUnivariateStatistic>();
        // Each key must be one of ALL_KEYS, or standardImpl throws IllegalArgumentException; a
        // duplicate key keeps a single entry.
        for (String key : which) {
            this.suStatMap.put(
                key,
                standardImpl(key)
            );
        }
    }

    /**
     * Calculates statistics, supports override of the percentile which
     * defaults to 50th percentile. Supply a negative percentile to not
     * calculate a median statistic.
     */
    public StatisticsMap (double percentile) {
        this();
        // A negative percentile removes the median; otherwise KEY_MEDIAN holds that percentile,
        // for example 90 gives the 90th percentile under the "median" key.
        if (percentile < 0) {
            this.suStatMap.remove(KEY_MEDIAN);
        } else {
            this.suStatMap.put(KEY_MEDIAN, new StorelessWrapper.Percentile(percentile));
        }
    }

    public void add (double d) {
        if (this.ignoreNaNs && Double.isNaN(d)) return;
        for (StorelessUnivariateStatistic sus : this.suStatMap.values()) {
            sus.increment(d);
        }
    }

    /**
     * A null or empty array leaves every statistic unchanged.
     */
    public void addAll (double[] data) {
        if (!ArrayUtils.isEmpty(data)) {
            for (StorelessUnivariateStatistic sus : this.suStatMap.values()) {
                sus.incrementAll(data);
            }
        }
    }

    /**
     * Calculates only the indicated statistic name.
     * <p>
     * One may set the statistic of a standard
     * StatisticsMap to something other than the standard
     * statistics using {@link #setImpl(String,StorelessUnivariateStatistic)}.
     */
    public double calculateStat (String name) {
        StorelessUnivariateStatistic sus = this.suStatMap.get(name);
        if (null == sus) {
            throw new IllegalArgumentException(
                name + " has not been calculated."
            );
        }
        // With no data added, the result is whatever the statistic returns when empty;
        // StorelessCount gives 0.
        return sus.getResult();
    }

    /**
     * Calculates all <i>known</i> values. The size of the
     * Map will be equal to the number of statistics
     * <em>configured</em> for this instance.
     * <p>
     * The primary benefit of using this is to
     * calculate all known statistics at one time, rather
     * than via multiple invocations of #calculateStat.
     */
    public Map<String,Double> calculateStats () {
        Map<String,Double> result = new HashMap<String,Double>();
        for (Map.Entry<String,StorelessUnivariateStatistic> entry : this.suStatMap.entrySet()) {
            result.put(entry.getKey(), entry.getValue().getResult());
        }
        return result;
    }

    /**
     * Calculates all <i>known</i> values.
     */
    public Map<String,Double> evaluate (double[] data) {
        // Throws NullPointerException for a null array because data.length is read.
        return this.evaluate(data, 0, data.length);
    }

    /**
     * Calculates all <i>known</i> values.
     */
    public Map<String,Double> evaluate (double[] data, int start, int length) {
        // Evaluates the slice directly and neither reads nor changes the values accumulated
        // through add.
        Map<String,Double> result = new HashMap<String,Double>();
        for (Map.Entry<String,StorelessUnivariateStatistic> entry : this.suStatMap.entrySet()) {
            result.put(entry.getKey(), entry.getValue().evaluate(data, start, length));
        }
        return result;
    }

    public Map<String,Double> evaluate (ResizableDoubleArray data) {
        // getElements() returns a copy that already begins at the first element
        return evaluate(
            data.getElements(),
            0,
            data.getNumElements()
        );
    }

    /**
     * Same as add, including skipping NaNs when ignoreNaNs is set.
     */
    public void increment (double d) {
        this.add(d);
    }

    public void incrementAll (double[] data) {
        this.addAll(data);
    }

    /**
     * Overrides the implementation for <i>key</i> with <i>sus</i>.
     * You must by yourself ensure that <i>sus</i>
     * is capable of calculating <i>key</i>.
     */
    public StorelessUnivariateStatistic setImpl (String key, StorelessUnivariateStatistic sus) {
        // Returns the implementation that was replaced, or null if the key was not configured; any
        // values already accumulated by the old one are discarded.
        return this.suStatMap.put(key, sus);
    }

    protected StorelessUnivariateStatistic standardImpl (String key) {
        // The index into ALL_KEYS picks the case below, so the case order must match ALL_KEYS.
        int index = ArrayUtils.indexOf(ALL_KEYS, key);
        switch (index) {
            case 0: return new StorelessCount();
            case 1: return new Min();
            case 2: return new Max();
            case 3: return new Mean();
            case 4: return new StorelessWrapper.Median();
            case 5: return new StandardDeviation();
            case 6: return new Sum();
            case 7: return new Variance();
            default :
                throw new IllegalArgumentException(key + " is not a standardImpl statistic");
        }
    }

    @Override
    public String toString () {
        StringWriter sw = new StringWriter();
        try {
            writeStats(
                new LineWriter(sw), this.calculateStats(), null, ""
            );
        } catch (IOException io) { /* can't get IO error */ }
        return sw.toString();
    }

    public void writeStats (LineWriter pw, Comparator<String> comp, String preface) throws IOException {
        writeStats(pw, this.calculateStats(), comp, preface);
    }
}

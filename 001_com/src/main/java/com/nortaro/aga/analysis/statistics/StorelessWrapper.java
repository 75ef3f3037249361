/*
 * Turns a commons-math UnivariateStatistic, such as the median or a percentile, into a storeless
 * statistic. It keeps every incremented value in a ResizableDoubleArray and runs the wrapped
 * statistic over that buffer each time getResult is called. Memory therefore grows with the number
 * of values added.
 */
package com.nortaro.aga.analysis.statistics;

import org.apache.commons.math.stat.descriptive.AbstractStorelessUnivariateStatistic;
import org.apache.commons.math.stat.descriptive.StorelessUnivariateStatistic;
import org.apache.commons.math.stat.descriptive.UnivariateStatistic;
import org.apache.commons.math.util.ResizableDoubleArray;

/**
 * Presents convenient, functional interface to the distingushed
 * statistics that are only available as a {@link UnivariateStatistic}
 * like median.
 *
 */
public class StorelessWrapper extends AbstractStorelessUnivariateStatistic {

    private static final long serialVersionUID = -4396538945030298727L;

    public static class Median extends StorelessWrapper {
        private static final long serialVersionUID = -2518462383894976004L;
        public Median () { super(new org.apache.commons.math.stat.descriptive.rank.Median()); }
    }
    public static class Percentile extends StorelessWrapper {
        private static final long serialVersionUID = -2073681127116623469L;
        public Percentile (double percentile) { super(new org.apache.commons.math.stat.descriptive.rank.Percentile(percentile)); }
    }

    ResizableDoubleArray data;
    public final UnivariateStatistic univariate;

    public StorelessWrapper (UnivariateStatistic stat) {
        this.univariate = stat;
        if (null != stat) {
            this.data = new ResizableDoubleArray();
        }
    }

    public void clear () { data.clear(); }

    public StorelessUnivariateStatistic copy () {
        return null;
    }

    public long getN () { return data.getNumElements(); }

    public double getResult () {
        // getValues returns the internal array, which may have room before start, so the start
        // offset and element count pick out only the live values; after three increments, it
        // evaluates three elements from start.
        return univariate.evaluate(data.getValues(), data.start(), data.getNumElements());
    }

    /**
     * Appends to the buffer; the base class incrementAll feeds values through here one at a time.
     */
    public void increment (double d) { data.addElement(d); }

    /**
     * Evaluates the slice alone and leaves the values already added in place.
     */
    public double evaluate (double[] values, int begin, int length) { return univariate.evaluate(values, begin, length); }
}

/*
 * Keeps a running count of values as a commons-math storeless statistic: increment adds one,
 * incrementAll adds the slice length, and getResult returns the count as a double.
 */
package com.nortaro.aga.analysis.statistics;

import org.apache.commons.math.stat.descriptive.AbstractStorelessUnivariateStatistic;
import org.apache.commons.math.stat.descriptive.StorelessUnivariateStatistic;

/** Counts the values it is given. */
class StorelessCount extends AbstractStorelessUnivariateStatistic {

  private static final long serialVersionUID = -2559502077776864095L;

  /** Number of values already seen. */
  long n = 0;

  public void clear()  { n = 0; }
  public StorelessUnivariateStatistic copy() { return null; }
  /**
   * Returns the slice length without reading the values, so NaNs count as well.
   */
  public double evaluate(double[] values, int begin, int length) { return length; }
  public long getN()   { return n; }
  public double getResult() { return n; }
  public void increment(final double d)   { ++n; }
  public void incrementAll(double[] values, int begin, int length) { n += length; }
}

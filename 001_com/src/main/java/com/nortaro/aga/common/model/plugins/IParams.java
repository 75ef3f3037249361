/*
 * Lookup of named parameters with typed getters that take one or more names as varargs. In the
 * getValue overloads the default comes first and its type selects the result type. putValue stores
 * a value under a name and returns a String.
 */
package com.nortaro.aga.common.model.plugins;

public interface IParams {

  public double getDouble(String... names);

  public int getInt(String... names);

  public int getInt(int dflt, String... names);

  public String getString(String... names);

  public boolean getValue(boolean defaultVal, String... names);

  public double getValue(double defaultVal, String... names);

  public int getValue(int defaultVal, String... names);

  public long getValue(long defaultVal, String... names);

  public String getValue(String defaultVal, String... names);

  public String getParamValue(String paramName);

  public String[] getValues(String[] names, String prefix, String suffix);

  public String putValue(String name, Object value);

  public int[] getIntValues(int[] ints, String name);

  public String getRequiredFile(String name);


} // interface

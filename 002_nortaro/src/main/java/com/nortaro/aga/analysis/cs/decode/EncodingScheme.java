package com.nortaro.aga.analysis.cs.decode;

/**
 * Each implementation maps a pentamer to one of the colors 0 to 3 and reports how many pentamers
 * share that color.
 */
public interface EncodingScheme {
  
  /**
   * Returns an integer color of the bin containing the given pentamer.  The
   * bin is determined by the first two bases of the pentamer and
   * its size is specified by getBinSize().
   * @return a color number
   * @throws IllegalArgumentException if pentamer cannot be found in any bin.
   */
  public int getColor(String pentamer) throws IllegalArgumentException;
  
  /**
   * Returns the size of the bin to which the given color belongs.
   * @param color
   * @return the number of pentamers in the bin
   */
  public int getBinSize(int color);
}

/*
 * Maps each five-letter pentamer over A, C, G, T to one of four colors chosen only by its first
 * two bases: with A=0, C=1, G=2, T=3, the color is the XOR of those two digits. A static
 * initializer fills four sorted sets once, each holding 256 pentamers (four base pairs times the
 * 64 possible trailing triples). After that, getColor and getBinSize only read these shared sets.
 */
package com.nortaro.aga.analysis.cs.decode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The classic color encoding using a two-base encoding, e.g, 2BE.
 *
 */
public class Classic2BE implements EncodingScheme {
    
  /**
   * The list index is the color number.
   */
  private static final List<Set<String>> bins = new ArrayList<Set<String>>();
  
  static {
    // The four empty sets must exist before the createBin methods fetch them by index.
    for (int i = 0; i < 4; ++i)
      bins.add(new TreeSet<String>());
    
    createBin0();
    createBin1();
    createBin2();
    createBin3();
  }
  
  /* (non-Javadoc)
   * @see com.nortaro.aga.analysis.cs.decode.EncodingScheme#getColor(java.lang.String)
   */
  public int getColor(String pentamer) 
    throws IllegalArgumentException 
  {
    if (pentamer.length() != 5) {
      String msg = "Pentamer [" + pentamer + "] must have exactly 5 bases.";
      throw new IllegalArgumentException(msg);
    }
    
    // The bins do not overlap, so at most one matches. For example, "CTAAA" has digits 1 and 3,
    // and 1 XOR 3 = 2, so it is found in bin 2. A string containing other letters matches no bin
    // and reaches the throw below.
    for (int i = 0; i < bins.size(); ++i) {
      if (bins.get(i).contains(pentamer))
        return i;
    }
    
    String msg = "No bin found for pentamer [" + pentamer + "].";
    throw new IllegalArgumentException(msg);
  }
  
  private static void createBin0() {
    Set<String> bin = bins.get(0);
    // Each pass sets both leading digits to the same base, so bin 0 receives the AA, CC, GG and TT
    // prefixes.
    for (int base = 0; base < 4; ++base) {
      int[] base4Numeral = {0, 0, 0, 0, 0};
      base4Numeral[1] = base;
      base4Numeral[0] = base;
      addSequences(base4Numeral, 64, bin);
    }
  }

  private static void createBin1() {
    Set<String> bin = bins.get(1);
    int[] base4Numeral = {0, 1, 0, 0, 0};
    addSequences(base4Numeral, 64, bin);

    // The array is reused, and the last add1 of the previous call carried into digit 1, so both
    // leading digits are reassigned before each call.
    base4Numeral[0] = 1;
    base4Numeral[1] = 0;
    addSequences(base4Numeral, 64, bin);

    base4Numeral[0] = 2;
    base4Numeral[1] = 3;
    addSequences(base4Numeral, 64, bin);

    base4Numeral[0] = 3;
    base4Numeral[1] = 2;
    addSequences(base4Numeral, 64, bin);
  }

  private static void createBin2() {
    Set<String> bin = bins.get(2);
    int[] base4Numeral = {0, 2, 0, 0, 0};
    addSequences(base4Numeral, 64, bin);

    base4Numeral[0] = 1;
    base4Numeral[1] = 3;
    addSequences(base4Numeral, 64, bin);

    base4Numeral[0] = 2;
    base4Numeral[1] = 0;
    addSequences(base4Numeral, 64, bin);

    base4Numeral[0] = 3;
    base4Numeral[1] = 1;
    addSequences(base4Numeral, 64, bin);
  }

  private static void createBin3() {
    Set<String> bin = bins.get(3);
    int[] base4Numeral = {0, 3, 0, 0, 0};
    addSequences(base4Numeral, 64, bin);

    base4Numeral[0] = 1;
    base4Numeral[1] = 2;
    addSequences(base4Numeral, 64, bin);

    base4Numeral[0] = 2;
    base4Numeral[1] = 1;
    addSequences(base4Numeral, 64, bin);

    base4Numeral[0] = 3;
    base4Numeral[1] = 0;
    addSequences(base4Numeral, 64, bin);
  }

  /**
   * Adds all pentamers to bin starting from numeral moving up to numeral +
   * n-1.
   *
   * @param numeral
   * @param n
   * @param bin
   */
  private static void addSequences(int[] numeral, int n, Set<String> bin) {
    // 64 = 4^3 increments run the last three digits through every value, so {0,1,0,0,0} yields
    // ACAAA up to ACTTT.
    for (int i = 0; i < n; ++i) {
      String s = PentamerDecoder.toBases(numeral);
      bin.add(s);
      PentamerDecoder.add1(numeral);
    }
  }

  /* (non-Javadoc)
   * @see com.nortaro.aga.analysis.cs.decode.EncodingScheme#getBinSize(int)
   */
  public int getBinSize(int color) {
    // Each bin holds 256 pentamers. A color outside 0..3 makes get throw
    // IndexOutOfBoundsException.
    return bins.get(color).size();
  }
  
  public static void main(String[] args) {
    // Each TreeSet iterates in lexicographic order.
    for (int color = 0; color < 4; ++color) {
      System.out.println("Color\t" + color);
      for (String s : bins.get(color)) {
        System.out.println(s);
      }
    }
  }
}

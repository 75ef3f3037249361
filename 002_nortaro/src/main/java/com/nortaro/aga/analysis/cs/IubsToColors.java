package com.nortaro.aga.analysis.cs;

import com.nortaro.aga.analysis.secondary.base.Function;
import com.nortaro.aga.analysis.secondary.base.Graph;
import com.nortaro.aga.common.utils.ColorCoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts from IUB degenerates to color sequence.
 *
 */
public class IubsToColors {
  
  private static ColorCoder colorCoder = ColorCoder.createDefaultCoder();
  static Character sourceBase = 'A'; // two-nuc sequence of length 1 for starting a dwell
  
  /**
   * Converts the IUB degenerates to color sequence.  The colors are
   * determined by using the first base of each code in refIubs.
   * @param refIubs the reference as IUB codes
   * @param readColors not used
   * @return an array of the corresponding color sequence
   */
  public static char[] extractColors(char[] refIubs, char[] readColors) {
    // Only the first base of each IUB code is used, so a degenerate position always colors as its
    // first listed base.
    char[] bases = selectFirstBases(refIubs);
    return colorCoder.encode(bases);
  }
  
  /**
   * Selects the first base for each IUB and return a new base string
   * @param iubs
   * @return the first stated base for each IUB code
   */
  public static char[] selectFirstBases(char[] iubs) {
    // The result has the same length as iubs; an empty input gives an empty array.
    char[] bases = new char[iubs.length];
    int n = 0;
    for (char iubCode : iubs)
      bases[n++] = DnaUtils.iubToBases(iubCode)[0];
    return bases;
  }
  
  /**
   * Builds a DAG from IUB codes whose paths from source to sink are the
   * possible haploid sequences.
   * @param iubs the reference as IUB codes.
   * @param unique reference to array that will receive the unique bases in a
   *   specific order.
   * @param positions the respective dwell positions of the unique bases in 
   * unique (with -1 corresponding to the sourceBase)
   * @return the DAG
   */
  public static Graph buildHaploDag(char[] iubs, List<Character> unique, 
    List<Integer> positions) {
    // Vertex 0 is the source; each IUB position then takes one fresh vertex per possible base,
    // numbered consecutively, and the sink is the last vertex.
    Graph dag = new Graph();
    int source = 0;
    // unique and positions are indexed by vertex number, so they must be empty on entry or the
    // indexes will not line up.
    unique.add(sourceBase);
    positions.add(-1); // -1 for the source
    int[] vValues = { source }; // possible values of v
    for (int p = 0; p < iubs.length; ++p) 
    {
      int[] uValues = vValues; // possible values of u
      char[] bases = DnaUtils.iubToBases(iubs[p]);
      final int n = bases.length;
      // The new vertices start after the highest vertex of the previous layer. For example, if the
      // source is 0 and the first code has two bases, the next layer is 1 and 2.
      int lastVertex = uValues[uValues.length-1];
      vValues = new int[n];
      for (int j = 0; j < n; ++j) {
        unique.add(bases[j]);
        positions.add(p);
        vValues[j] = lastVertex + 1 + j;
      }
      // Every base at position p connects to every base at position p+1, so each source-to-sink
      // path picks exactly one base per position.
      for (int u : uValues)
        for (int v : vValues)
          dag.setEdge(u, v);
    }// end of iubs
    // Add a sink
    int sink = vValues[vValues.length-1] + 1;
    for (int v : vValues)
      dag.setEdge(v, sink);
    return dag;
  } // end of buildHaploDag
  
  /**
   * This call temporarily overwrites readColors[0] and restores it before returning, so it is not
   * safe for concurrent use of the same array.
   */
  public static char[] selectHaploBases(char iubs[], char[] readColors) {
    ColorCoder coder = ColorCoder.createDefaultCoder();
    
    
    /*
     * Build the DAG and its weight function.  For convenience, we introduce the
     * sourceBase before any of the real IUB codes.  Dwell 0 corresponds to this
     * pseudo-IUB.  The color between the sourceBase and IUB[0] is compared with
     * readColors[0], and the color between IUB[i] and IUB[i+1] with
     * readColors[i+1], i >= 0.
     */
    final List<Character> uniqueBases = new ArrayList<Character>();
    final List<Integer> positions = new ArrayList<Integer>();
    
    // Make it consistent with buildHaploDag by adding the source
    final char c0 = readColors[0]; // readColors[0] holds the leading base
    // After this, readColors[k] is the color leaving dwell k-1, which lines up with
    // positions.get(u)+1 in the weight function.
    readColors[0] = coder.twoNucsToColor(sourceBase, c0); // color from the source to the leading base
    
    final Graph g = buildHaploDag(iubs, uniqueBases, positions);
    
    DagSingleSource solver = new DagSingleSource();
    final int source = 0;
    // This relies on buildHaploDag numbering the sink as the highest vertex.
    final int sink = g.getNumVertices()-1;
    Function w = new Function() {
      public double eval(int ... x) {
        final int u = x[0];
        final int v = x[1];
        if (v == sink)
          return 0;
        // Otherwise dwell color
        final char uBase = uniqueBases.get(u);
        final char vBase = uniqueBases.get(v);
        final int color = coder.twoNucsToColor(uBase, vBase);
        final int colorPosition = positions.get(u) + 1; // must match buildHaploDag
        // The weight counts color mismatches, so the shortest path is the haploid choice with the
        // fewest disagreements with the read.
        return color == readColors[colorPosition] ? 0 : 1;
      }
    };
    
    int[] preds = solver.findShortestPaths(g, w, 0);
    
    // Follow the preds from sink to source.
    char[] haploBases = new char[iubs.length];
    int v = sink;
    // Each step back from the sink gives one base per IUB position, and the walk stops before
    // reaching the source.
    for (int i = haploBases.length-1; i >= 0; --i) {
      v = preds[v];
      haploBases[i] = uniqueBases.get(v);
    }
    
    readColors[0] = c0; // restore
    return haploBases;
  }
  
}

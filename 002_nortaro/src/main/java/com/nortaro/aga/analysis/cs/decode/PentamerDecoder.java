package com.nortaro.aga.analysis.cs.decode;

import com.nortaro.aga.analysis.cs.DagSingleSource;
import com.nortaro.aga.analysis.secondary.base.Function;
import com.nortaro.aga.analysis.secondary.base.Graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A color decoder based on a dynamic programming algorithm using a DAG
 * with the tetramers as vertices constructed to reduce the number of
 * inputs.
 *
 */
public class PentamerDecoder {
  
  private static final char[] BASES = { 'A', 'C', 'G', 'T' };
  private static final int NUM_TETRAMERS = 256;

  /**
   * This list must stay sorted lexicographically because tetramerToIndex uses binary search on it.
   */
  private List<String> tetramers = new ArrayList<String>(NUM_TETRAMERS);
  Graph digraph;
  int source;
  int sink;
  /**
   * Pentamers are colored by their first two bases, as in Classic2BE.
   */
  EncodingScheme scheme = new Classic2BE();
  
  /**
   * Creates a decoder for colors from reads of length readLength.  
   * @param readLength the number of color values expected in the observed vector 
   *   created by the beadfinders.
   */
  public PentamerDecoder(int readLength) 
  {
    initialize(readLength);
  }
  
  /**
   * Given a list of p-vectors for a(n observed) read, determine the most
   * likely base sequence whose first base is primerBase.
   * @param pVectors the list should have readLength elements of length 4,
   *   one for each beadfinder event p[i] = {p_i(0), p_i(1), p_i(2), p_i(3) }
   *   or p_i = { p_c | c in 0..3 }.  That is, p_i is the vector of 4
   *   probabilities for the colors that the event i decode to one of the 4 colors
   * @param primerBase the first base of the decoded sequence.
   * @return the decoded bases
   */
  public String decode(List<double[]> pVectors, char primerBase) {
    Function w = makeWeightFunction(pVectors, primerBase);
    DagSingleSource pathFinder = new DagSingleSource();
    // Vertex 0 is the source, and the sink is the highest vertex, which extractBases relies on.
    int[] pred = pathFinder.findShortestPaths(digraph, w, 0);
    return extractBases(pred);
  }
  
  /**
   * Decodes using a combination of the p-vector and the reference.  The
   * probability of each pentamer is the product of its emission probability
   * from the p-vector (divided by the bin size of its color) and the fraction
   * of its bases that match the reference.
   * @param pVectors
   * @param primerBase
   * @param reference
   * @return the decoded bases
   */
  public String decode(List<double[]> pVectors, char primerBase, String reference) {
    Function w = makeWeightFunction(pVectors, primerBase, reference);
    DagSingleSource pathFinder = new DagSingleSource();
    int[] pred = pathFinder.findShortestPaths(digraph, w, 0);
    return extractBases(pred);
  }
  
  
  /**
   * Initializes data structures.
   *
   * @param readLength the number of dwells to decode
   */
  private void initialize(int readLength) {
    defineVertices(readLength);
    addEdges(readLength);
  }// end of initialize
  
  /**
   * Add all the edges including source and sink.
   * @param readLength
   */
  private void addEdges(int readLength) {
    addSource();
    // Column c holds vertices 256*(c-1)+1 through 256*c. Edges join column c to column c+1 for
    // each of the 4 bases appended to the tetramer.
    for (int column = 1; column <= readLength; ++column) {
      addIncomingEdges(column);
    }
    addSink(readLength);
  }//end of addEdges
  
  /**
   * Tetramers are arranged in lexicographic order within tetramers.  They are 
   * in lexicographic order within the column from top to bottom.
   *
   * @param column
   */
  private void addIncomingEdges(int column) {
    // For column 2, u1 = 257 and v1 = 513.
    final int u1 = NUM_TETRAMERS * (column - 1) + 1;
    final int v1 = u1 + NUM_TETRAMERS;
    final int n = tetramers.size();
    for (int i = 0; i < n; ++i) {
      for (int j = 0; j < BASES.length; ++j) {
        char base = BASES[j];
        String pentamer = tetramers.get(i) + base;
        // Appending a base and then dropping the first one gives the overlapping successor
        // tetramer, so each edge encodes exactly one pentamer.
        String vTetramer = pentamer.substring(1);
        int u = u1 + i;
        int v = v1 + tetramerToIndex(vTetramer);
        digraph.setEdge(u, v);
      }
    }
  }// end of addIncommingEdges
  
  private void addSink(int column) {
    // The last column is readLength+1, and the sink comes right after it at 256*(readLength+1)+1.
    int u1 = NUM_TETRAMERS * column + 1;
    final int n = tetramers.size();
    sink = u1 + n;
    for (int i = 0; i < n; ++i) {
      int u = u1 + i;
      digraph.setEdge(u, sink);
    }
  }//end addSink
  
  /**
   * Returns the index of the tetramer (within tetramers one column) of tetramer. 
   * If tetramer is not in tetramers, the result is undetermined.
   * @param tetramer
   * @return the index of tetramer within a column
   */
  private int tetramerToIndex(String tetramer) {
    return Collections.binarySearch(tetramers, tetramer);
  }//end tetramerToIndex
  
  /**
   * Returns the position of vertex v > 0 among the emissions.
   * @param v
   * @return the zero-based column of v
   */
  final int vertexToPosition(int v) {
    // Columns are 256 vertices wide, so vertices 1 to 256 are position 0 and vertex 257 is
    // position 1.
    return (v-1) / NUM_TETRAMERS; 
  }// end of vertexToPosition
  
  private void addSource() {
    source = 0;
    for (int v = 1; v <= NUM_TETRAMERS; ++v)
      digraph.setEdge(source, v);
  }//end addSource
  
  /**
   * Defines the vertices for the graph having readLength+1 columns.  Vertices
   * are numbered sequentially from top to bottom followed by the source and 
   * sink - numbered 0 and getNumVertices()-1.
   * @param readLength
   */
  private void defineVertices(int readLength) {
    digraph = new Graph();
    makeTetramers();
  }// end of defineVertices
  
  /**
   * Constructs the vertex tetramers in lexicographic order: 
   * tetramers.get((v-1) % NUM_TETRAMERS) is the tetramer corresponding to vertex v
   */
  private void makeTetramers() {
    int[] base4Numeral = { 0, 0, 0, 0 };
    for (int i = 0; i < NUM_TETRAMERS; ++i) {
      String s = toBases(base4Numeral);
      tetramers.add(s);
      // Counting in base 4 from 0000 produces the tetramers in lexicographic order because
      // A<C<G<T.
      add1(base4Numeral);
    }
  }
  
  /**
   * Returns the character representation of numeral: 0 is an A, 1 is a C,
   * 2 is a G, and 3 is a T.
   * @param numeral
   * @return the bases
   */
  static String toBases(int[] numeral) {
    char[] bases = new char[numeral.length];
    for (int i = 0; i < numeral.length; ++i) {
      bases[i] = BASES[numeral[i]];
    }
    return new String(bases);
  }

  /**
   * Adds 1 to the 4-base numeral.  Sets all digits to 0 if numeral was all 3s.
   * @param numeral
   * @return numeral
   */
  static int[] add1(int[] numeral) {
    for (int i = numeral.length - 1; i >= 0; --i) {
      // The last digit is the least significant. A carry resets each digit that is at 3 and moves
      // left.
      if (numeral[i] < 3) {
        ++numeral[i];
        break;
      }
      numeral[i] = 0;
    }
    return numeral;
  }
  
  /**
   * Returns the probability that b[i: i+5] is correct given P(X|base) where u
   * is a vertex in column i+1 and v its successor.  This probability is the
   * emission probability divided by the bin size of the resulting color.
   * The primerBase isn't needed here; the weight function puts an infinite
   * weight on the first column if its tetramer's first base isn't the
   * primerBase.
   * @param pVectors emission probabilities for each event in the feature
   * @param primerBase the first base of the decoded sequence
   * @param u
   * @param v
   * @return P(b[i:i+5] | X=e_{i+1})
   */
  double getPeGivenXBase(List<double[]> pVectors, char primerBase, int u, int v) {
    final String pentamer = getPentamer(u, v);
    final int c = scheme.getColor(pentamer);
    final int i = vertexToPosition(u); // position of previous tetramer in u
    // The color of the edge from a column-i vertex is scored with pVectors.get(i). A zero
    // probability gives an infinite weight, and a list with fewer than readLength entries throws.
    final double p_ic = pVectors.get(i)[c];
    final double pCorrect = p_ic / scheme.getBinSize(c);
    return pCorrect;
  }

  /**
   * Returns the fraction of bases in u and v's pentamer that match the reference.
   * The observed pentamer is of the form u.p0 v where u, v are the tetramers 
   * of the vertices and p0 is u's primary base.   The reference context is 5 bases 
   * starting at the position of u.
   * @param u -  > 0 (not the source)
   * @param v
   * @param reference
   * @return P(b[i:i+5] | Y = r_{i..i+5} )
   */
  protected double getPeGivenRef(int u, int v, String reference) {
    final String pentamer = getPentamer(u, v);
    final int i = vertexToPosition(u); // position of u within emissions (reads)
    // The reference must cover readLength+4 characters, otherwise substring throws at the last
    // columns.
    final String context = reference.substring(i, i + 5); // reference pentamer
    // Substitution distance assumes alignment.  For decoding, we'd just like to know
    // the number of decoded bases that match the reference.
    final int numMatches = countMatches(pentamer, context);
    
    // This fraction is being used as a min avg fraction.
    final double fraction = (double) numMatches / pentamer.length();
    
    // Return the fraction directly as a probability.
    return fraction;
  }// end of getPeGivenRef
  
  /**
   * Returns the pentamer in bases from the given vertices.  The pentamer
   * is defined by the first base of u concatenated with v.
   * @param u
   * @param v
   * @return the pentamer
   */
  public String getPentamer(int u, int v) {
    String uTetramer = getTetramer(u);
    String vTetramer = getTetramer(v);
    // For example, u = ACGT and v = CGTA give the pentamer ACGTA.
    return uTetramer.charAt(0) + vTetramer;
  } // end of getPentamer
  
  /**
   * Returns the base string corresponding to vertex u.  Handles the sink,
   * which maps to the first tetramer.
   * @param u > 0
   * @return the tetramer of u
   */
  protected String getTetramer(int u) {
    // The modulo maps every column back to the same 256-tetramer list.
    return tetramers.get((u-1) % NUM_TETRAMERS);
  }// end of getTetramer
  
  private String extractBases(int[] pred) {
    StringBuffer sb = new StringBuffer();
    final int n = pred.length;
    assert n-1 == sink;
    // The source and sink contribute no base, and each column vertex on the path contributes its
    // first base.
    int v = pred[sink];
    while (v > source) {
      sb.append(getTetramer(v).charAt(0));
      v = pred[v];
    }
    return sb.reverse().toString();
  }//end extractBases
  
  private String extractColors(int[] pred) {
    StringBuffer sb = new StringBuffer();
    final int n = pred.length;
    assert n-1 == sink;
    int v = pred[sink];
    int u;
    while ( (u = pred[v]) > source) {
      String pentamer = getPentamer(u, v);
      int color = scheme.getColor(pentamer);
      sb.append(color);

      v = u;
    }
    return sb.reverse().toString();
  }// end extractColors
  
  /**
   * Returns the weight function for the DAG constructed in initialize.  Bases
   * are only between vertices on consecutive columns and it is specific to the
   * pVectors given.
   * @param pVectors
   * @param primerBase
   * @return the weight function
   */
  Function makeWeightFunction(final List<double[]> pVectors, final char primerBase) {
    return new Function() {
    public double eval(int ... x) {
    	
    	double pCorrect;
    	double weight;

      final int u = x[0];
      final int v = x[1];
      
      assert source <= u && u < sink;
      assert source < v && v <= sink;
      
      if (u == source) {
        // Only keep paths that start with the primer base
        String tetramer = getTetramer(v);
        // Infinite weight shuts out any start tetramer whose first base is not primerBase.
        return tetramer.charAt(0) == primerBase ? 0 : Double.POSITIVE_INFINITY;
      }
      if (v == sink)
        return 0.0;
      final String pentamer = getPentamer(u, v);
      final int c = scheme.getColor(pentamer);
      final int i = vertexToPosition(u);
      final double p_ic = pVectors.get(i)[c];
      pCorrect = p_ic / scheme.getBinSize(c);
      // Summing -log of the probabilities minimizes the negative log-likelihood, so the shortest
      // path is the most probable sequence.
      weight = -Math.log(pCorrect);
      return weight;
    }};
  } // end of makeWeightFunction
  
  private Function makeWeightFunction(final List<double[]> pVectors, 
    final char primerBase, final String reference) 
  {
    return new Function() {
      public double eval(int ... x) {
        
        double pXCorrect;  // prob of target pentamer given decoded pentamer
        double pRCorrect;  // prob of target pentamer given reference
        double pXAndY;     // joint probability of X and Y
        double pCorrect;   // probability that the pentamer is correct
        double weight;
        
        final int u = x[0];
        final int v = x[1];
        
        assert source <= u && u < sink;
        assert source < v && v <= sink;
        
        if (u == source) {
          // Only keep paths that start with the primer base
          String tetramer = getTetramer(v);
          return tetramer.charAt(0) == primerBase ? 0 : Double.POSITIVE_INFINITY;
        }
        if (v == sink)
          return 0.0;
        
        pXCorrect = getPeGivenXBase(pVectors, primerBase, u, v);
        pRCorrect = getPeGivenRef(u, v, reference);
        pXAndY = pXCorrect * pRCorrect;
        // If a pentamer has zero matches, the probability is 0 and the weight is infinite, so that
        // edge is never chosen.
        pCorrect = pXAndY ;
        weight = -Math.log(pCorrect);
        return weight;
      }
    };
  }// end of makeWeightFunction
    
  /** Returns # of pairs (i, s[i] == t[i]) for each i in 0..s.length()-1. */
  private int countMatches(String s, String t) {
    assert s.length() == t.length();
    int numMatches = 0;
    for (int i = 0; i < s.length(); ++i) {
      if (s.charAt(i) == t.charAt(i))
        ++numMatches;
    }
    return numMatches;
  }// end of countMatches
  
  

  
}// End of PentamerDecoder

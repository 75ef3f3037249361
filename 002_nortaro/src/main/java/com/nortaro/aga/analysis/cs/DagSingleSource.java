package com.nortaro.aga.analysis.cs;

import com.nortaro.aga.analysis.secondary.base.Function;
import com.nortaro.aga.analysis.secondary.base.Graph;

import java.util.List;

/**
 * Finds the single-source shortest-paths in an edge-weighted
 * directed acyclic graph whose vertices are numbered in topological order.
 * The edge weights can be positive, negative, or zero.
 */

public class DagSingleSource {

    private int[] pred; // pred[v] = previous vertex on shortest s->v path
    private double[] d;  // d[v]  = distance  of shortest s->v path

    /**
     * Computes a shortest-paths tree from {@code s} to every other vertex in
     * the directed acyclic graph {@code G}.
     *
     * @param G the acyclic digraph
     * @param w the edge weight function
     * @param s the source vertex
     * @return predecessor of each vertex, -1 if none
     */
    public int[] findShortestPaths(Graph G, Function w, int s) {

        //Initialize
        initialize(G, s);

        int n = G.getNumVertices();

        for (int u=0; u<n; u++) {

            List<Integer> adj = G.getAdj(u);

            // Relax all edges from current node
            for (int v : adj) {
                // Unreachable vertices keep infinite distance, and infinity plus any finite weight
                // never lowers d[v], so their edges change nothing.
                relax(u, v, w);
            }

        }

        return pred;
    }

    /// relax edge u->v and update distance and predecessor if shorter
    private void relax(int u, int v, Function w) {
            if (d[v] > d[u] + w.eval(new int[]{u, v})) {
                d[v] = d[u] + w.eval(new int[]{u, v});
                pred[v] = u;
            }
    }

    private void initialize(Graph G, int s) {
        int n = G.getNumVertices();
        d = new double[n];
        pred = new int[n];
        for (int v = 0; v < n; v++)
            d[v] = Double.POSITIVE_INFINITY;
        for (int v = 0; v < n; v++)
            pred[v] = -1;
        // Only the source starts at zero; every other vertex stays unreachable until an edge
        // reaches it.
        d[s] = 0.0;
    }
}

package com.nortaro.aga.analysis.secondary.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple implementation of a graph
 *
 */
public class Graph {
    private List<List<Integer>> adj = new ArrayList<List<Integer>>();

    /**
     * @return number of nodes in graph.
     */
    public int getNumVertices() {
        return adj.size();
    }

    /**
     * Retrieve adjacency list for a given vertex.
     *
     * @param u the vertex to get the adjacency list of
     *
     * @return the adjacency list
     */
    public List<Integer> getAdj(final int u) {
        // This throws IndexOutOfBoundsException for a vertex past the highest one passed to
        // setEdge.
        return adj.get(u);
    }

    /**
     * Connect vertex u to v.
     *
     * @param u vertex originating the edge
     * @param v vertex ending edge
     */
    public void setEdge(final int u, final int v) {
        // guarantee adjacency has at least enough vertices
        int n = adj.size();
        // This grows the list until both u and v are valid indices, so setEdge(5, 2) on an empty
        // graph creates vertices 0 through 5.
        for (; n <= u || n <= v; ++n) {
            adj.add(new ArrayList<Integer>());
        }

        List<Integer> neighbors = adj.get(u);
        // Duplicate edges are ignored; the contains call makes each insertion linear in the
        // vertex's degree.
        if (!neighbors.contains(v)) {
            neighbors.add(v);
        }
    }
}

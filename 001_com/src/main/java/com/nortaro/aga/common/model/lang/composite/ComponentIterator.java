package com.nortaro.aga.common.model.lang.composite;

import java.util.HashSet;
import java.util.Set;

/**
 * The visited set is shared by every nested iterator. Each node is returned at most once, and
 * cycles stop rather than loop.
 */
public abstract class ComponentIterator<COMP> {
    protected COMP node;
    protected Set<COMP> visited = new HashSet<>();

    /**
     * Stores the caller's set itself, replacing the field's initial empty set.
     */
    public ComponentIterator(COMP node, Set<COMP> visited) {
        this.node = node;
        this.visited = visited;
    }

    public abstract int depth();  // useful for indenting

    /*
     * Note, a component iterator behaves like a stack or queue.
     * Each call to next() "peeks" at the next node in the stack/queue.
     * Therefore hasNext() will EITHER be a call to next() OR it will
     * use some lookahead method. Thus, when implementing this class
     * it is best to forcibly make all calls to hasNext() are at least
     * 1 element deep, (i.e. clear the lookahead stack). A good technique
     * is to initiate a call to next() with a member variable that is
     * the lookahead (peek) node.
     */

    public abstract boolean hasNext();

    public abstract COMP next(); // returns the next node (type COMP), or null if none are remaining


}

package com.nortaro.aga.common.model.lang.composite;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Pre-order walk: the node itself first, then each child's subtree in collection order.
 */
public class CompositeIterator<COMP> extends ComponentIterator<COMP> {

    protected Iterator<COMP> children;
    protected ComponentIterator<COMP> subiterator;
    protected COMP peek;

    /**
     * Null components means a leaf with no children.
     */
    public CompositeIterator(COMP node, Collection<COMP> components, Set<COMP> visited) {
        super(node, visited);
        if (components != null) {
            children = components.iterator();
        }
    }

    @Override
    public int depth() {
        if(subiterator != null) {
            return subiterator.depth() + 1;
        } else {
            return 0;
        }
    }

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
    @Override
    public boolean hasNext() {
        if(peek == null) {
            // trigger a lookahead to the end of the component tree recursively
            peek = next();
        }
        return peek != null; // null means end of iteration reached
    }

    @Override
    public COMP next() {
        // Hands out the node hasNext already fetched, so hasNext followed by next returns the same
        // node.
        if(peek != null) {
            COMP next = peek;
            peek = null;
            return next;
        }
        // Adding to visited here is what marks the node as returned.
        if (!visited.contains(node)) { // self first
            visited.add(node);
            return node;
        } else {
            return nextDescendant();
        }
    }

    private COMP nextDescendant(){
        for(;;) {
            if (subiterator != null) {
                if(subiterator.hasNext()) {
                    return subiterator.next();
                }
            }
            if (children != null) {
                // Every child must implement this package's Iterable, or the cast fails.
                for(Iterable<COMP> child; children.hasNext(); ) {
                    child = (Iterable<COMP>)children.next();
                    // A child already returned is skipped along with its whole subtree.
                    if(visited.contains(child)) {
                        continue; // skip if already visited
                    } else {
                        subiterator = child.iterator(visited); // recursive descent into the child
                        // A child with nothing left to give falls through to the next child.
                        if (subiterator.hasNext()) {
                            return subiterator.next();
                        }
                    }
                }
            }
            return null; // nothing left
        }
    }


}

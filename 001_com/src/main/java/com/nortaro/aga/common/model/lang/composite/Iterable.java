/*
 * Lets a composite node create a ComponentIterator over itself and its descendants.
 */
package com.nortaro.aga.common.model.lang.composite;

import java.util.Set;

public interface Iterable<COMP> {
    /**
     * CompositeIterator passes its shared visited set here, so nodes already returned are skipped
     * during recursive descent.
     */
    ComponentIterator<COMP> iterator(Set<COMP> visited);
    ComponentIterator<COMP> iterator();
}

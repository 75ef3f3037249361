package com.nortaro.aga.analysis.secondary.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utility class to make an array out of each of the bases.
 */
public class BaseMap<T> {
    /**
     * Slots 0 to 3 hold A, C, G and T; slot 4 is shared by every other character.
     */
    private static int INDEX_OF_UNKNOWN_BASE = 4;

    private Object[] table = new Object[5];

    private T nullObject;

    /**
     * Construct empty table until filled by calls to put().
     */
    public BaseMap() {
    }

    /**
     * Construct table whose unknown-base entry is set to nullObject.
     *
     * @param nullObject the null object
     */
    public BaseMap(final T nullObject) {
        this.nullObject = nullObject;
        table[INDEX_OF_UNKNOWN_BASE] = nullObject;
    }

    /**
     * Set a base's map value.
     *
     * @param base  the base
     * @param object the object to be saved
     */
    public void put(final char base, final T object) {
        int index = toIndex(base);
        // A key that is not A/C/G/T writes the null object instead of the given value, so put
        // cannot change the unknown-base slot.
        table[index] = index < INDEX_OF_UNKNOWN_BASE ? object : nullObject;
    }

    /**
     * Convert input to an index in 0,...,4 maps to A,C,G,T for first four, ? for unknown bases
     *
     * @param base the base to get at
     *
     * @return index the number ranging from 0 to 4.
     */
    private int toIndex(char base) {
        switch (base) {
            case 'a':
            case 'A':
                return 0;
            case 'c':
            case 'C':
                return 1;
            case 'g':
            case 'G':
                return 2;
            case 't':
            case 'T':
                return 3;
        }

        // Any character other than a, c, g or t in either case, including 'N' and '-', lands in
        // slot 4.
        return INDEX_OF_UNKNOWN_BASE;
    }

    /**
     * Retrieve object associated with this base.
     *
     * @param base the base to retrieve.
     * @return some object associated with the base.
     */
    public T get(final char base) {
        // This cast is unchecked, but only put, the constructor and setNullObject write to the
        // table, so every entry is a T or null.
        return (T) table[toIndex(base)];
    }

    /**
     * Set all unknown bases to map to this object -- also replaces exists unknown-base map if exists.
     *
     * @param nullObject null object
     */
    public void setNullObject(final T nullObject) {
        this.nullObject = nullObject;
        table[INDEX_OF_UNKNOWN_BASE] = nullObject;
    }

    /**
     * @return the keys of this set of maps from bases.
     */
    public char[] keys() {
        // Only the four known bases are returned; the unknown-base slot has no key.
        return "ACGT".toCharArray();
    }
    
    /**
     * @return the values of the map including the unknown-base entry; unset entries are null (be careful)
     */
    public Collection<T> values() {
        List<T> list = new ArrayList<T>();
        for (Object o : table) {
            list.add((T) o);
        }
        
        return list;
    }
}

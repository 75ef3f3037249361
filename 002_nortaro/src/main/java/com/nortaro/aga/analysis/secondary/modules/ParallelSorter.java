/*
 * Copies the list to an array, sorts the array in parallel with the comparator and writes the
 * items back in order, so the list object itself ends up sorted.
 */
package com.nortaro.aga.analysis.secondary.modules;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * Sorts a list in place, using the common fork/join pool for large lists.
 */
public class ParallelSorter<T> {
    private final List<T> list;
    private final Comparator<T> comparator;

    public ParallelSorter(List<T> list, Comparator<T> comparator) {
        this.list = list;
        this.comparator = comparator;
    }

    @SuppressWarnings("unchecked")
    public void sort() {
        T[] items = (T[]) list.toArray();
        // Arrays.parallelSort with a comparator is stable, so equal items keep their relative
        // order.
        Arrays.parallelSort(items, comparator);
        // Writing back through a ListIterator keeps the same list object and avoids index lookups
        // on linked lists; the list must support set.
        ListIterator<T> it = list.listIterator();
        for (T item : items) {
            it.next();
            it.set(item);
        }
    }
}

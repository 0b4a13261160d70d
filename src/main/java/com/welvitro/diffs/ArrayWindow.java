/*
 * Views a range [start, end) of a list so a diff can shrink it from both ends and look up its
 * elements; every index is a position in the underlying list. A lazily built map, from elements
 * that occur once in the window to their position, serves indexOf and getUniques. trim drops that
 * map so it is rebuilt for the new range. Sub-windows share the same list but get their own cache.
 */
package com.welvitro.diffs;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A window over a list of elements, providing map and prefix/suffix trim functionality.
 *
 * @param <T> element type
 */
final class ArrayWindow<T> {

    final List<T> array;
    int start;
    int end; // exclusive
    transient int size;
    private transient Map<T, Integer> indexMap = null;

    private ArrayWindow(List<T> array, int start, int end) {
        assert array != null;
        assert start >= 0;
        assert end >= start;
        assert end <= array.size();

        this.array = array;
        this.start = start;
        this.end = end;
        this.size = end - start;
        this.indexMap = null;
    }

    public ArrayWindow(List<T> array) {
        this(array, 0, array.size());
    }

    private Map<T, Integer> getIndexMap() {
        if (indexMap != null)
            return indexMap;
        indexMap = calculateIndexMap(array, start, end);
        return indexMap;
    }

    /**
     * Map unique objects in range [start, end) to their index in the array.
     */
    private static <T> Map<T, Integer> calculateIndexMap(List<T> array, int start, int end) {
        if (start == end)
            return Collections.emptyMap();
        HashSet<T> dups = new HashSet<>((end-start)/10);
        HashMap<T,Integer> indexMap = new HashMap<>(end-start);

        for(int i = start; i < end; i++) {
            T obj = array.get(i);
            // dups keeps an element's third and later occurrences from coming back: in [a, b, a,
            // a] the second a removes a's entry and the third is skipped, leaving {b=1}.
            if(dups.contains(obj))
                continue;
            else if(indexMap.put(obj, i) != null) {
                dups.add(obj);
                indexMap.remove(obj);
            }
        }
        return indexMap;
    }

    /**
     * @return the length of common prefix shared with other
     */
    public int sharedPrefixLength(ArrayWindow<T> other, int max) {
        int len = 0;
        // Both indexes advance inside the condition, and max bounds the walk so neither window is
        // read past its end; equals is called on the other window's element.
        for(int index = start, otherIndex = other.start;
            len < max && other.array.get(otherIndex++).equals(array.get(index++));
            len++
        );
        return len;
    }

    /**
     * @return the length of common suffix shared with other
     */
    public int sharedSuffixLength(ArrayWindow<T> other, int max) {
        int len = 0;
        for(int index = end - 1, otherIndex = other.end - 1;
            len < max && other.array.get(otherIndex--).equals(array.get(index--));
            len++
       );
        return len;
    }

    /**
     * Trim common prefixes and suffixes off of windows.
     *
     * @param other other window to trim prefixes / suffixes off of.
     */
    public void trimCommonEnds(ArrayWindow<T> other) {
        int max = Math.min(size, other.size);
        int prefix = sharedPrefixLength(other, max);
        // Capping the suffix at max - prefix keeps the two trimmed ends from overlapping: for [a,
        // b, a] against [a, a] the prefix is 1 and the suffix is capped at 1, which leaves [b] and
        // an empty window.
        int suffix = sharedSuffixLength(other, max-prefix);
        this.trim(prefix,  suffix);
        other.trim(prefix,  suffix);
    }

    /**
     * Gets the element at an index of the underlying array, which must lie within the window.
     */
    public T get(int index) {
        // index is a position in the underlying list, not an offset from start.
        if(index >= start && index < end)
            return array.get(index);
        throw new IndexOutOfBoundsException(String.format("%d not in range [%d, %d)", index, start, end));
    }

    public T getFromFirst(int index) {
        return get(start + index);
    }

    public T getFromLast(int index) {
        // getFromLast(0) returns the window's last element.
        return get(end - index - 1);
    }

    public int indexOf(T o) {
        Integer f = this.getIndexMap().get(o);
        if(f != null)
            return f.intValue();
        // Elements seen more than once are not in the map, so the scan returns their first
        // occurrence; -1 means the element is absent.
        return slowIndexOf(o);
    }

    private int slowIndexOf(T o) {
        for(int i = start; i < end; i++) {
            if(o.equals(this.get(i)))
                return i;
        }
        return -1;
    }

    public Set<T> getUniques() {
        return getIndexMap().keySet();
    }

    public void trim(int prefix, int suffix) {
        assert prefix >= 0;
        assert suffix >= 0;
        assert prefix + suffix <= size;
        start += prefix;
        end -= suffix;
        size = end - start;
        // The cached map described the old range, so it is cleared here and rebuilt on the next
        // lookup.
        indexMap = null;
    }

    public ArrayWindow<T> subWindow(int start, int end) {
        assert start >= this.start;
        assert end <= this.end;
        return new ArrayWindow<>(array, start, end);
    }

        @Override
    public boolean equals(Object o) {
        // Transient fields are skipped by default, so equality and hashing rest only on the list,
        // start and end.
        return EqualsBuilder.reflectionEquals(this,o);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }




}

/*
 * Views the range [start, end) of an object array, so sequences can be compared without copying.
 * trimCommonEnds narrows two windows past their shared ends; indexOf and getUniques use a lazily
 * built map from each element occurring once in the range to its absolute index.
 */
package com.welvitro.diffs;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

final class ArrayWindow {
	private final Object array[];
	int start, end;
	transient int size;

	/**
	 * Null until first needed, and reset by trim so it is rebuilt for the new range.
	 */
	private transient Map<Object, Integer> indexMap = null;

	private ArrayWindow(Object array[], int start, int end) {
		assert array != null;
		assert start >= 0;
		assert end >= start;
		assert end <= array.length;
		this.array = array;
		this.start = start;
		this.end = end;
		this.size = end - start;
		indexMap = null;
	}

	public ArrayWindow(Object[] array) {
		this(array, 0, array.length);
	}

	private Map<Object, Integer> getIndexMap() {
		if (indexMap != null) {
			return indexMap;
		}
		indexMap = calculateIndexMap(array, start, end);
		return indexMap;
	}

	private static Map<Object, Integer> calculateIndexMap(Object[] array, int start, int end) {
		if (start == end)
			return Collections.emptyMap();
		// A rough estimate - 10% dupes. Correct as needed
		HashSet<Object> dups = new HashSet<Object>(((end - start) / 10));
		HashMap<Object, Integer> indexMap = new HashMap<Object, Integer>((end - start));
		for (int i = start; i < end; i++) {
			Object obj = array[i];
			// A second put returns the earlier index, so the element moves to dups and leaves the
			// map, and later sightings are skipped. E.g. [a, b, a, a] leaves only b.
			if (!dups.contains(obj) && indexMap.put(obj, i) != null) {
				dups.add(obj);
				indexMap.remove(obj);
			}
		}
		return indexMap;
	}

	public int sharedPrefixLength(ArrayWindow other, int max) {
		int len = 0, index = this.start, otherIndex = other.start;
		while (len < max && other.array[otherIndex++].equals(array[index++])) {
			len++;
		}
		return len;
	}

	public int sharedSuffixLength(ArrayWindow other, int max) {
		int len = 0, index = this.end - 1, otherIndex = other.end - 1;
		while (len < max && other.array[otherIndex--].equals(this.array[index--])) {
			len++;
		}
		return len;
	}

	public void trimCommonEnds(ArrayWindow other) {
		int max = Math.min(this.size, other.size);
		int prefix = sharedPrefixLength(other, max);
		// The suffix is capped at what the prefix left, so the two never overlap. E.g. [x, y, x]
		// against [x, x] gives prefix 1, then suffix 1 of max 1, leaving [y] and an empty window.
		int suffix = sharedSuffixLength(other, max - prefix);
		this.trim(prefix, suffix);
		other.trim(prefix, suffix);
	}

	public Object get(int index) {
		if (index < start || index >= end) {
			throw new IndexOutOfBoundsException(String.format("%d not in range [%d, %d)", index, start, end));
		} else {
			return array[index];
		}
	}

	/**
	 * The index is relative to start, while get takes an absolute array index.
	 */
	public Object getFromFirst(int index) {
		return get(start + index);
	}

	public Object getFromLast(int index) {
		return get(end - index - 1);
	}

	public int indexOf(Object o) {
		Integer f = getIndexMap().get(o);
		if (f != null) {
			return f;
		} else {
			// Duplicated elements are absent from the map, so they fall back to a scan giving the
			// first absolute index; absent elements give -1.
			return slowIndexOf(o);
		}
	}

	private int slowIndexOf(Object o) {
		for (int i = start; i < end; i++) {
			if (o.equals(get(i))) {
				return i;
			}
		}
		return -1;
	}

	public Set<Object> getUniques() {
		return getIndexMap().keySet();
	}

	public void trim(int prefix, int suffix) {
		assert (prefix >= 0);
		assert (suffix >= 0);
		assert ((prefix + suffix) <= this.size);
		this.start += prefix;
		this.end -= suffix;
		this.size = this.end - this.start;
		indexMap = null;
	}

	public ArrayWindow subWindow(int start, int end) {
		assert (start >= this.start);
		assert (end <= this.end);
		return new ArrayWindow(array, start, end);
	}

	@Override
	public boolean equals(Object o) {
		return (EqualsBuilder.reflectionEquals(this, o));
	}

	@Override
	public int hashCode() {
		return (HashCodeBuilder.reflectionHashCode(this));
	}
}

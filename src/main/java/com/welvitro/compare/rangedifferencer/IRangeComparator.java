package com.welvitro.compare.rangedifferencer;

/**
 * An object to compare the elements of ranges. Two ranges are considered
 * equal if they have the same number of elements and the corresponding
 * elements are equal.
 */
public interface IRangeComparator {

    /**
     * Returns whether the entry at thisIndex equals the entry at otherIndex of the other comparator.
     * @param thisIndex The index of the current line
     * @param otherIndex The index of the other line
     * @param other The other {@link IRangeComparator} being checked
     * @return True if the lines are equal
     */
    boolean rangesEqual(int thisIndex, IRangeComparator other, int otherIndex);

    /**
     * Return <code>true</code> if some optimizations to skip some of the range comparisons
     * may be made. This is useful to speed up the comparison. When this method returns false,
     * it should always be assumed that {@link #rangesEqual(int, IRangeComparator, int)}
     * should be used.
     *
     * @param rangeLength The length of the range for which optimizations could be skipped
     * @param maxLength The maximum range length
     * @param other The range comparator containing the other range.
     *
     * @return Return <code>true</code> if some of the range comparison optimizations
     *  may be skipped.
     */
    boolean skipRangeComparison(int rangeLength, int maxLength, IRangeComparator other);

    /**
     * Returns the number of entries (lines, elements, etc.) in this range.
     * @return The count of lines
     */
    int getRangeCount();
}

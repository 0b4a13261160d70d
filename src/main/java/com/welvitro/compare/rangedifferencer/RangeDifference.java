package com.welvitro.compare.rangedifferencer;

/**
 * A range of elements on the left side that differs from a range on the right side (0-based).
 */
public class RangeDifference {

    private final int leftStart;
    private final int leftLength;
    private final int rightStart;
    private final int rightLength;

    /**
     * Only RangeDifferencer creates these. A length of 0 on one side marks a pure insertion or
     * deletion at that start.
     */
    RangeDifference(int leftStart, int leftLength, int rightStart, int rightLength) {
        this.leftStart = leftStart;
        this.leftLength = leftLength;
        this.rightStart = rightStart;
        this.rightLength = rightLength;
    }

    public int leftStart() {
        return leftStart;
    }

    public int leftLength() {
        return leftLength;
    }

    public int rightStart() {
        return rightStart;
    }

    public int rightLength() {
        return rightLength;
    }
}

/*
 * Adapts RangeDifferencer to the IDifferencer interface by turning each RangeDifference into a
 * Diff, with the range's left side describing the previous list and its right side the current
 * list.
 */
package com.welvitro.diffs;

import com.welvitro.compare.rangedifferencer.RangeDifference;
import com.welvitro.compare.rangedifferencer.RangeDifferencer;

import java.util.List;

/**
 * Computes differences using the RangeDifferencer.
 */
public class StandardDifferencer<T> implements IDifferencer<T> {
    public Diff[] computeDifferences(List<T> previous, List<T> current) {
        // Two empty lists return an empty array at once, without calling RangeDifferencer.
        if (previous.size() == 0 && current.size() == 0) {
            // both lists empty: no differences
            return new Diff[0];
        }

        RangeDifference[] differences = RangeDifferencer.findDifferences(previous, current);
        Diff[] diffs = new Diff[differences.length];
        for (int i = 0; i < differences.length; i++) {
            // Left maps to previous and right to current, matching the argument order passed to
            // findDifferences. Result index i corresponds to differences[i].
            diffs[i] = new Diff(differences[i].leftStart(), differences[i].leftLength(), differences[i].rightStart(),
                    differences[i].rightLength());
        }
        return diffs;
    }
}

package com.welvitro.diffs;

import com.welvitro.compare.rangedifferencer.RangeDifference;
import com.welvitro.compare.rangedifferencer.RangeDifferencer;

import java.util.List;

/**
 * Computes differences using the RangeDifferencer.
 */
public class StandardDifferencer<T> implements IDifferencer<T> {
    public Diff[] computeDifferences(List<T> previous0, List<T> current0) {
        if (previous0.size() == 0 && current0.size() == 0) {
            // both lists empty: no differences
            return new Diff[0];
        }

        RangeDifference[] differences = RangeDifferencer.findDifferences(previous0, current0);
        Diff[] diffs = new Diff[differences.length];
        for (int i = 0; i < differences.length; i++) {
            diffs[i] = new Diff(differences[i].leftStart(), differences[i].leftLength(), differences[i].rightStart(),
                    differences[i].rightLength());
        }
        return diffs;
    }
}

package com.welvitro.diffs;

import com.welvitro.util.CompareUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

/**
 * A Patience Diff algorithm.
 * <p/>
 * Lines that are unique in both lists are matched up using patience sorting (longest increasing
 * subsequence), and the chunks between these matches are diffed recursively.
 */
public class PatienceDifferencer<T> implements IDifferencer<T> {

    public Diff[] computeDifferences(List<T> previous, List<T> current) {
        List<Diff> diffAccum = new ArrayList<Diff>();
        // Sub-windows keep absolute positions, so every Diff holds indices into the full lists.
        computeDifferences(new ArrayWindow<T>(previous), new ArrayWindow<T>(current), diffAccum);
        return diffAccum.toArray(new Diff[diffAccum.size()]);
    }

    /**
     * Calculate diffs recursively; use Patience algorithm to split into manageable chunks
     */
    static <T> void computeDifferences(ArrayWindow<T> prev, ArrayWindow<T> curr, Collection<Diff> diffAccum) {
        if (prev.size == 0 && curr.size == 0) {
            return; // weird case; just a zero-length calc
        }

        // strip identical lines at beginning and end
        prev.trimCommonEnds(curr);
        if (prev.size == 0 && curr.size == 0) {
            return; // nothing left
        }

        // if either prev or curr is empty but not both, then we know the diff
        if (prev.size == 0 || curr.size == 0) {
            // With one side empty, the rest of the other side is one pure insertion or deletion.
            diffAccum.add(new Diff(prev.start, prev.size, curr.start, curr.size));
            return;
        }

        // do the actual patience magic
        int[] patienceIndices = getPatienceIndices(prev, curr);

        if (patienceIndices.length > 0) {
            // chunk up into smaller diffs and recurse

            int currLastIdx, prevLastIdx;
            currLastIdx = curr.start;
            prevLastIdx = prev.start;
            int currIdx, prevIdx;
            int k = 0;
            // Patience indices are positions in curr. The line is unique in both windows, so
            // indexOf finds its one match in prev.
            currIdx = patienceIndices[k++];
            prevIdx = prev.indexOf(curr.get(currIdx)); // inefficient, but fine

            // calculate diffs leading up to the first patience index
            computeDifferences(prev.subWindow(prevLastIdx, prevIdx), curr.subWindow(currLastIdx, currIdx),
                    diffAccum);
            // The matched line is equal on both sides, so the next gap starts just past it and it
            // yields no Diff.
            currLastIdx = currIdx + 1;
            prevLastIdx = prevIdx + 1;

            // The indices rise in both curr and prev, so every gap between consecutive matches
            // forms a valid pair of windows.
            while (k < patienceIndices.length) {
                // there are potential patience indices remaining
                currIdx = patienceIndices[k++];
                prevIdx = prev.indexOf(curr.get(currIdx)); // inefficient, but fine
                if (prevIdx != prevLastIdx || currIdx != currLastIdx) {
                    // there is a gap between this patience index and the previous one
                    computeDifferences(prev.subWindow(prevLastIdx, prevIdx), curr.subWindow(currLastIdx, currIdx),
                            diffAccum);
                }
                currLastIdx = currIdx + 1;
                prevLastIdx = prevIdx + 1;
            }
            // calculate the diffs following the last patience index
            computeDifferences(prev.subWindow(prevLastIdx, prev.end), curr.subWindow(currLastIdx, curr.end),
                    diffAccum);
        } else {
            // no more patience differences to be had
            diffAccum.add(new Diff(prev.start, prev.size, curr.start, curr.size));
        }
    }

    static <T> int[] getPatienceIndices(ArrayWindow<T> prev, ArrayWindow<T> curr) {
        return patience(getSharedUniqueIndices(prev, curr));
    }

    /**
     * Returns the longest increasing subsequence of the given values, found with patience sorting.
     * <p/>
     * Each value is placed on the leftmost stack whose top is greater than it (or on a new stack),
     * and is linked to the top of the stack to its left. Following the links from the top of the
     * last stack yields the subsequence in reverse order.
     */
    static int[] patience(int[] sequence) {
        if (sequence.length == 0) {
            return ArrayUtils.EMPTY_INT_ARRAY;
        }

        ArrayList<PatienceNode> stackedNodes = new ArrayList<PatienceNode>(1000);
        int stacks = 0;

        int value;
        PatienceNode curr, lastPatienceNode;
        for (int x = 0; x < sequence.length; x++) {
            value = sequence[x];
            curr = new PatienceNode(value);
            int insertionIndex = 0; // used as-is when there are no stacks yet
            if (stacks > 0) {
                lastPatienceNode = stackedNodes.get(stacks - 1);
                // Fast path: a value larger than the last stack's top starts a new stack without a
                // binary search.
                if (lastPatienceNode.value < value) {
                    curr.setNext(lastPatienceNode);
                    insertionIndex = stacks;
                } else {
                    // binarySearch returns -(insertion point) - 1 for an absent value, so ~ yields
                    // the leftmost stack whose top is greater. Values are curr indices of distinct
                    // lines, so the search never finds an equal one.
                    insertionIndex = ~Collections.binarySearch(stackedNodes, curr);
                    if (insertionIndex > 0) {
                        // Links to the top of the stack on the left, which is smaller and came
                        // earlier in the sequence.
                        curr.setNext(stackedNodes.get(insertionIndex - 1));
                    }
                }
            }

            if (insertionIndex == stacks) {
                stackedNodes.add(curr); // new node
                stacks++;
            } else {
                // Replacing a top with a smaller value keeps the tops ascending, which the binary
                // search relies on. Older nodes stay reachable through next links.
                stackedNodes.set(insertionIndex, curr); // replace existing node
            }
        }

        // The last stack's top ends a longest chain and its count is the chain length. E.g. [3, 1,
        // 2, 5, 4] leaves tops [1, 2, 4] and yields [1, 2, 4].
        PatienceNode node = stackedNodes.get(stackedNodes.size() - 1);
        int[] result = new int[node.count];
        int k = node.count;
        while (node != null) {
            --k;
            result[k] = node.value;
            node = node.next;
        }
        assert k == 0;

        return result;
    }

    /**
     * Returns the index in `curr` of unique, identical lines from `prev` and `curr`.
     */
    static <T> int[] getSharedUniqueIndices(ArrayWindow<T> prev, ArrayWindow<T> curr) {
        // Which lines count as shared depends on equals and hashCode of T.
        Set<T> sharedUniques = new HashSet<T>(prev.getUniques());
        sharedUniques.retainAll(curr.getUniques());

        if (sharedUniques.isEmpty()) {
            return ArrayUtils.EMPTY_INT_ARRAY;
        }

        int[] sharedUniqueIndices = new int[sharedUniques.size()];

        int k = 0;
        // Walking prev in order gives curr indices listed in prev order, so an increasing
        // subsequence is in order on both sides.
        for (int i = prev.start; i < prev.end; i++) {
            T obj = prev.get(i);
            if (sharedUniques.contains(obj)) {
                sharedUniqueIndices[k++] = curr.indexOf(obj);
            }
        }
        assert k == sharedUniqueIndices.length;

        return sharedUniqueIndices;
    }

    /**
     * A card of patience sorting. count is the length of the chain from this node back through
     * next; ordering uses value only.
     */
    private static class PatienceNode implements Comparable<PatienceNode> {
        final int value;
        int count = 1;
        PatienceNode next = null;

        public PatienceNode(int value) {
            this.value = value;
        }

        public void setNext(PatienceNode next) {
            this.next = next;
            // count must be set here; the result array in patience() is sized from it.
            this.count = next == null ? 1 : next.count + 1;
        }

        @Override
        public String toString() {
            return "[value:" + value + " count:" + count + "]";
        }

        public int compareTo(PatienceNode o) {
            return CompareUtils.compare(value, o.value);
        }
    }
}

/*
 * Diffs two lists recursively. Each call trims the common ends of two windows and finds anchors:
 * pairs of positions whose surrounding n-gram hash is unique in both windows and appears in the
 * same order on both sides. It then diffs the gaps between anchors in turn. A gap with one side
 * empty, or a window pair with no anchor, becomes a single Diff spanning both windows. Anchors
 * come from patience sorting, a longest increasing subsequence over current-side positions listed
 * in previous-side order.
 */
package com.welvitro.diffs;

import com.welvitro.util.CompareUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Computes the differences between two sequences of objects, using a patience
 * diff over n-gram hashes of the elements.
 *
 * @param <T> type of objects to difference
 */
public class ContextualDifferencer<T> implements IDifferencer<T> {

    /**
     * Find differences between previous and current lists.
     */
    @Override
    public Diff[] computeDifferences(List<T> previous, List<T> current) {
        List<Diff> diffAccum = new ArrayList<>();
        computeDifferences(new ArrayWindow<>(previous), new ArrayWindow<>(current), diffAccum);
        return diffAccum.toArray(new Diff[diffAccum.size()]);
    }

    static <T> void computeDifferences(ArrayWindow<T> prev, ArrayWindow<T> curr, Collection<Diff> diffAccum) {
        if(prev.size == 0 && curr.size == 0) { return; } // Nothing to do
        prev.trimCommonEnds(curr);
        if(prev.size == 0 && curr.size == 0) { return; } // Nothing to do
        if(prev.size == 0 || curr.size == 0) { // one side is empty, so the rest is a single change.
            diffAccum.add(new Diff(prev.start, prev.size, curr.start, curr.size));
            return;
        }
        int[] patienceIndices = getPatienceIndices(prev, curr);
        if(patienceIndices.length > 0) {
            int lastCurrIdx = curr.start;
            int lastPrevIdx = prev.start;
            int k = 0;
            // Pairs come as (curr index, prev index); the gap before the first anchor is always
            // recursed, and an empty gap returns at once.
            int currIdx = patienceIndices[k++];
            int prevIdx = patienceIndices[k++];
            // Compute differences up to first match:
            computeDifferences(prev.subWindow(lastPrevIdx, prevIdx), curr.subWindow(lastCurrIdx, currIdx), diffAccum);
            // The +1 steps past the anchor itself, so each recursive call works on strictly
            // smaller windows.
            lastCurrIdx = currIdx + 1;
            lastPrevIdx = prevIdx + 1;
            while(k < patienceIndices.length) {
                currIdx = patienceIndices[k++];
                prevIdx = patienceIndices[k++];
                // Adjacent anchors leave an empty gap on both sides, so no call is made for it.
                if(prevIdx != lastPrevIdx || currIdx != lastCurrIdx) {
                    computeDifferences(prev.subWindow(lastPrevIdx, prevIdx), curr.subWindow(lastCurrIdx, currIdx), diffAccum);
                }
                lastCurrIdx = currIdx + 1;
                lastPrevIdx = prevIdx + 1;
            }
            // Compute differences after last match:
            computeDifferences(prev.subWindow(lastPrevIdx, prev.end), curr.subWindow(lastCurrIdx, curr.end), diffAccum);
        } else { // no patience indices, so just add one big modification.
            diffAccum.add(new Diff(prev.start, prev.size, curr.start, curr.size));
        }
    }

    // Returns pairs (curr index, prev index) of matching n-grams that are unique in both windows,
    // forming an increasing sequence. If none are shared, retries with smaller n-gram widths.
    static <T> int[] getPatienceIndices(ArrayWindow<T> prev, ArrayWindow<T> curr) {
        int width = 8;
        LinkedHashMap<Integer,Integer> prevMap, currMap;
        do {
            // Widths 7 down to 1 are tried, narrowing the context until some n-gram is unique in
            // both windows; width 1 hashes the element alone.
            width--; // decrement initially.
            prevMap = uniqueIndex(prev, width);
            currMap = uniqueIndex(curr, width);
            currMap.keySet().retainAll(prevMap.keySet());
        } while(currMap.isEmpty() && width > 1);
        int[] sharedIndices = new int[currMap.size()];
        int k = 0;
        // prevMap keeps insertion order, so sharedIndices lists current positions ordered by
        // previous position; every key left in currMap is also in prevMap, so the array is filled
        // exactly.
        for(Object o: prevMap.keySet()) {
            if(currMap.containsKey(o)) {
                sharedIndices[k++] = currMap.get(o);
            }
        }

        int[] curr_indices = patience(sharedIndices);
        int[] both_indices = new int[curr_indices.length*2];
        for(int i = 0; i < curr_indices.length; i++) {
            both_indices[2*i + 0] = curr_indices[i];
            // Recomputing the hash at the current position gives the shared key, which maps back
            // to the previous-side position.
            both_indices[2*i + 1] = prevMap.get(ngramHash(curr, curr_indices[i], width));
        }

        return both_indices;
    }

    /** compute ngram hash */
    static <T> int ngramHash(ArrayWindow<T> w, int index, int width) {
        int hash = 0xcafebabe;
        // The n-gram covers [index - width/2, index + width - width/2), so width 7 spans index-3
        // to index+3. It may reach past the window for context, and positions outside the list
        // contribute -1.
        int before = width/2, after = width - before;
        int stopat = index + after;
        for(int i = index - before; i < stopat; i++) {
            int val = (i < 0) ? -1 : ((i >= w.array.size()) ? -1 : w.array.get(i).hashCode());
            hash = (hash * 31) + val;
        }
        return hash;
    }

    static int[] patience(int[] sequence) {
        if(sequence.length == 0)
            return ArrayUtils.EMPTY_INT_ARRAY;
        ArrayList<PatienceNode> stackedNodes = new ArrayList<>(1000);
        int stacks = 0;
        for(int value: sequence) {
            PatienceNode curr = new PatienceNode(value);
            int insertionIndex = 0;

            if(stacks > 0) {
                PatienceNode lastPatienceNode = stackedNodes.get(stacks - 1);
                if(lastPatienceNode.value < value) {
                    curr.setNext(lastPatienceNode);
                    insertionIndex = stacks;
                } else {
                    // Stack tops stay in ascending order, which keeps binarySearch valid. The
                    // values are distinct, so no match is found, and ~ gives the first stack whose
                    // top is larger. For [3, 1, 4, 2, 5] the tops go [3], [1], [1, 4], [1, 2], [1,
                    // 2, 5].
                    insertionIndex = ~Collections.binarySearch(stackedNodes, curr);
                    if(insertionIndex > 0)
                        curr.setNext(stackedNodes.get(insertionIndex - 1));
                }
            }
            if(insertionIndex == stacks) {
                stackedNodes.add(curr);
                stacks++;
            } else {
                stackedNodes.set(insertionIndex, curr);
            }
        }

        // Backtrack
        PatienceNode node = stackedNodes.get(stackedNodes.size()-1);
        // The last stack's top ends the longest chain; following next back from 5 gives 2 and then
        // 1, filled in from the end, so the result is [1, 2, 5].
        int[] result = new int[node.count];
        int k = node.count;
        for(; node != null; node = node.next) {
            result[--k] = node.value;
        }
        assert(k == 0);
        return result;
    }

    static <T> LinkedHashMap<Integer,Integer> uniqueIndex(ArrayWindow<T> window, int width) {
        LinkedHashMap<Integer,Integer> index = new LinkedHashMap<>();
        for(int i = window.start; i < window.end; i++) {
            Integer hash = ngramHash(window, i, width);
            Integer val = index.put(hash, i);
            if(val != null) {
                // A repeated hash is marked -1 and removed afterwards; -1 cannot be a real
                // position because window positions are never negative.
                index.put(hash, -1);
            }
        }
        index.values().removeAll(Collections.singleton(-1));
        return index;
    }

    /**
     * Links a value to the node before it in its increasing chain; count holds the chain's length.
     */
    private static class PatienceNode implements Comparable<PatienceNode> {
        final int value;
        int count;
        PatienceNode next;

        public PatienceNode(int value) {
            this.next = null;
            this.count = 1;
            this.value = value;
        }

        public void setNext(PatienceNode next) {
            this.next = next;
            this.count = next == null ? 1 : next.count + 1;
        }

        @Override
        public String toString() {
             return "[value:" + value + " count:" + count + "]";
        }

        @Override
        public int compareTo(PatienceNode o) {
            return CompareUtils.compare(value, o.value);
        }
    }




}

/*
 * Compares two lists element by element and returns the runs where they differ. It fills a
 * longest-common-subsequence table from the ends of both lists, then walks both lists from the
 * start. Along the way it skips equal elements and gathers each stretch up to the next equal pair
 * into one RangeDifference. The list entry point compares elements with equals, where null matches
 * null. Time and memory grow with the product of the two lengths.
 */
package com.welvitro.compare.rangedifferencer;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a minimal set of differing ranges between two ranges, from their longest common subsequence.
 */
public final class RangeDifferencer {

    private RangeDifferencer() {
    }

    public static RangeDifference[] findDifferences(List<?> left, List<?> right) {
        return findDifferences(new ListRangeComparator(left), new ListRangeComparator(right));
    }

    static RangeDifference[] findDifferences(IRangeComparator left, IRangeComparator right) {
        int leftCount = left.getRangeCount();
        int rightCount = right.getRangeCount();
        // common[i][j]: length of the longest common subsequence of left[i..] and right[j..]
        int[][] common = new int[leftCount + 1][rightCount + 1];
        // Filling from the back lets each cell use the cell below it and the cell to its right;
        // the extra last row and column stay zero.
        for (int i = leftCount - 1; i >= 0; i--) {
            for (int j = rightCount - 1; j >= 0; j--) {
                common[i][j] = left.rangesEqual(i, right, j) ? common[i + 1][j + 1] + 1
                        : Math.max(common[i + 1][j], common[i][j + 1]);
            }
        }

        List<RangeDifference> differences = new ArrayList<RangeDifference>();
        int i = 0, j = 0;
        while (i < leftCount || j < rightCount) {
            if (i < leftCount && j < rightCount && left.rangesEqual(i, right, j)) {
                i++;
                j++;
                continue;
            }
            int leftStart = i, rightStart = j;
            while (i < leftCount || j < rightCount) {
                if (i < leftCount && j < rightCount && left.rangesEqual(i, right, j)) {
                    break;
                } else if (j == rightCount || (i < leftCount && common[i + 1][j] >= common[i][j + 1])) {
                    i++;
                } else {
                    j++;
                }
            }
            // For left [a,b,c] and right [a,x,c]: a matches; at b and x, common[2][1]=1 >=
            // common[1][2]=1, so i moves to 2. At c and x, common[3][1]=0 < common[2][2]=1, so j
            // moves to 2. c then matches, which gives (1,1,1,1).
            differences.add(new RangeDifference(leftStart, i - leftStart, rightStart, j - rightStart));
        }
        return differences.toArray(new RangeDifference[differences.size()]);
    }

    private static final class ListRangeComparator implements IRangeComparator {
        private final List<?> elements;

        ListRangeComparator(List<?> elements) {
            this.elements = elements;
        }

        public boolean rangesEqual(int thisIndex, IRangeComparator other, int otherIndex) {
            Object element = elements.get(thisIndex);
            // Both sides must be ListRangeComparator for this cast.
            Object otherElement = ((ListRangeComparator) other).elements.get(otherIndex);
            return element == null ? otherElement == null : element.equals(otherElement);
        }

        public boolean skipRangeComparison(int rangeLength, int maxLength, IRangeComparator other) {
            return false;
        }

        public int getRangeCount() {
            return elements.size();
        }
    }
}

/*
 * Runs the standard, patience and contextual differencers and DiffUtils on one pair of line lists
 * and requires identical results, then checks that the standard differencer's result is minimal by
 * summing the changed lines.
 */
package com.welvitro.diffs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DifferencersTest {

	static final List<String> PREV = Arrays.asList("a", "b", "c", "d", "x", "y");
	static final List<String> CURR = Arrays.asList("a", "B", "c", "d", "y", "e", "f");
	/**
	 * Each Diff reads as zero-based previous start and count, then current start and count: b to B
	 * at index 1, x removed at 4, e and f inserted at current 5 after the previous end 6.
	 */
	static final Diff[] EXPECTED = { new Diff(1, 1, 1, 1), new Diff(4, 1, 4, 0), new Diff(6, 0, 5, 2) };

	@Test
	public void differencersAgreeOnTheSameLines() {
		assertArrayEquals(EXPECTED, new StandardDifferencer<String>().computeDifferences(PREV, CURR));
		assertArrayEquals(EXPECTED, new PatienceDifferencer<String>().computeDifferences(PREV, CURR));
		assertArrayEquals(EXPECTED, new ContextualDifferencer<String>().computeDifferences(PREV, CURR));
		assertArrayEquals(EXPECTED, DiffUtils.computeDifferences(PREV.toArray(new String[0]), CURR.toArray(new String[0])));
	}

	@Test
	public void standardDifferencerFindsAMinimalDifference() {
		List<String> prev = Arrays.asList("a", "b", "a", "b", "c");
		List<String> curr = Arrays.asList("b", "a", "c", "a");
		Diff[] diffs = new StandardDifferencer<String>().computeDifferences(prev, curr);
		int changed = 0;
		for (Diff d : diffs) {
			changed += d.prevCount + d.currCount;
		}
		// the longest common subsequence (b a c) leaves 2 removed and 1 added
		assertEquals(3, changed);
	}
}

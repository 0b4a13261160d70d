package com.welvitro.diffs;

import java.util.List;

/**
 * Computes the differences between two sequences of objects.
 *
 * @param <T> type of objects to difference
 */
public interface IDifferencer<T> {

	/**
	 * Each Diff pairs a start and a length in previous with a start and a length in current.
	 */
	Diff[] computeDifferences(List<T> previous, List<T> current);
}

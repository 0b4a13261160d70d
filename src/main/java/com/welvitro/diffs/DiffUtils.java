package com.welvitro.diffs;

import java.util.Arrays;

public final class DiffUtils {

	private DiffUtils() {
	}

	/**
	 * @return the differences between the previous and the current lines
	 */
	public static Diff[] computeDifferences(String[] previous, String[] current) {
		// Arrays.asList wraps the arrays as fixed-size list views without copying them.
		return new StandardDifferencer<String>().computeDifferences(Arrays.asList(previous), Arrays.asList(current));
	}
}

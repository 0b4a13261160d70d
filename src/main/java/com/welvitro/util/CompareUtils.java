package com.welvitro.util;

public final class CompareUtils {

	private CompareUtils() {
	}

	/**
	 * @return a negative number, zero or a positive number as a is less than, equal to or greater than b
	 */
	public static int compare(int a, int b) {
		// Returns exactly -1, 0 or 1; comparing instead of subtracting cannot overflow.
		return a < b ? -1 : (a == b ? 0 : 1);
	}
}

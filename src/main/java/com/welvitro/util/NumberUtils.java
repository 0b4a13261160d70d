package com.welvitro.util;

public final class NumberUtils {

	private NumberUtils() {
	}

	/**
	 * @return the integer the text holds (surrounding blanks ignored), or the default for null or other text
	 */
	public static int parseInteger(String text, int defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			// Example: " 42 " gives 42; "4.2", or a value beyond int range, gives the default.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}

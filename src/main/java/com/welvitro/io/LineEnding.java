package com.welvitro.io;

/**
 * Helpers for lines that keep their line terminator.
 */
public final class LineEnding {

	private LineEnding() {
	}

	/**
	 * @return true for null and for a line that holds nothing but its terminator
	 */
	public static boolean isEmptyLine(String line) {
		// A line of only spaces is not empty.
		return line == null || removeLineEnding(line).length() == 0;
	}

	/**
	 * @return the line without its trailing "\n", "\r\n" or "\r"
	 */
	public static String removeLineEnding(String line) {
		// Strips at most one terminator: "a\r\n" gives "a", "a\n\n" gives "a\n".
		int end = line.length();
		if (end > 0 && line.charAt(end - 1) == '\n') {
			end--;
		}
		if (end > 0 && line.charAt(end - 1) == '\r') {
			end--;
		}
		return line.substring(0, end);
	}
}

package com.welvitro.diffs;

import com.welvitro.util.NumberUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A command of the GNU normal diff format, such as "3c3", "5a6,7" or "2,3d1".
 * Line ranges are 1-based, their ends exclusive.
 */
final class GnuDiff {

	/**
	 * Groups: 1 and 2 are the prev first and optional last line, 3 the action, 4 and 5 the next
	 * first and optional last line.
	 */
	private static final String COMMAND = "(\\d+)(?:,(\\d+))?([acd])(\\d+)(?:,(\\d+))?";
	/**
	 * Used with matches(), so the whole line must be a command; only trailing line-ending
	 * characters may follow it.
	 */
	private static final Pattern COMMAND_LINE = Pattern.compile(COMMAND + "[\r\n]*");
	private static final Pattern COMMAND_AT_END = Pattern.compile(COMMAND + "[\r\n]*$");

	private final char action;
	private final int prevLineStart;
	private final int prevLineEnd;
	private final int nextLineStart;
	private final int nextLineEnd;

	private GnuDiff(Matcher m) {
		action = m.group(3).charAt(0);
		// A missing last line defaults to the first, so "3c3" covers prev [3,4) and next [3,4).
		int prevFirst = NumberUtils.parseInteger(m.group(1), 0);
		int prevLast = NumberUtils.parseInteger(m.group(2), prevFirst);
		int nextFirst = NumberUtils.parseInteger(m.group(4), 0);
		int nextLast = NumberUtils.parseInteger(m.group(5), nextFirst);
		// an add names the prev line it follows, a delete the next line it follows
		prevLineStart = action == 'a' ? prevFirst + 1 : prevFirst;
		prevLineEnd = action == 'a' ? prevLineStart : prevLast + 1;
		nextLineStart = action == 'd' ? nextFirst + 1 : nextFirst;
		nextLineEnd = action == 'd' ? nextLineStart : nextLast + 1;
	}

	/**
	 * @return the command the line holds, or null when it holds none
	 */
	public static GnuDiff parse(String line) {
		Matcher m = COMMAND_LINE.matcher(line);
		return m.matches() ? new GnuDiff(m) : null;
	}

	public static boolean isValid(String line) {
		return parse(line) != null;
	}

	/**
	 * @return the text before a command that ends the line, or null when the line ends in none
	 */
	public static String removeGnuCommandFromLine(String line) {
		Matcher m = COMMAND_AT_END.matcher(line);
		// Uses find(), so text may come before the command, e.g. "foo 3c3" gives "foo ".
		return m.find() ? line.substring(0, m.start()) : null;
	}

	public boolean isChange() {
		return action == 'c';
	}

	public int getPrevLineStart() {
		return prevLineStart;
	}

	public int getPrevLineEnd() {
		return prevLineEnd;
	}

	public int getNextLineStart() {
		return nextLineStart;
	}

	public int getNextLineEnd() {
		return nextLineEnd;
	}
}

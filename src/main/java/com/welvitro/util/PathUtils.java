package com.welvitro.util;

import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers for paths given as text, with '/' or '\' as separators.
 */
public final class PathUtils {

	private PathUtils() {
	}

	/**
	 * @return the path up to its last separator, or "" when it has none
	 */
	public static String getParentPath(String path) {
		// Either separator counts: "a/b\c" gives "a/b", and "/x" gives "".
		int last = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return last < 0 ? "" : path.substring(0, last);
	}

	/**
	 * Joins two paths with one separator between them.
	 */
	public static String joinPaths(String first, String second, char separator) {
		if (StringUtils.isEmpty(first)) {
			return second;
		}
		if (StringUtils.isEmpty(second)) {
			return first;
		}
		// Surplus separators at the join are stripped: "a/" and "/b" with '/' give "a/b".
		return StringUtils.stripEnd(first, "/\\") + separator + StringUtils.stripStart(second, "/\\");
	}

	/**
	 * Joins the parts of a path with the separator.
	 */
	public static String joinPaths(String[] parts, String separator) {
		String result = "";
		for (String part : parts) {
			// Only the first character of separator is used; empty parts are skipped by the
			// two-path join.
			result = joinPaths(result, part, separator.charAt(0));
		}
		return result;
	}

	/**
	 * Removes "." parts and resolves ".." parts against the part before them.
	 */
	public static String resolvePathDots(String path) {
		// Backslash is kept only for paths with backslashes and no slashes.
		char separator = path.indexOf('\\') >= 0 && path.indexOf('/') < 0 ? '\\' : '/';
		LinkedList<String> parts = new LinkedList<String>();
		// The -1 limit keeps empty parts, so leading and trailing separators survive.
		for (String part : path.split("[/\\\\]", -1)) {
			// A ".." with nothing to cancel, after another "..", or right after a root stays:
			// "a/../../b" gives "../b"; "a/./b/../c" gives "a/c".
			if (part.equals("..") && !parts.isEmpty() && !parts.getLast().equals("..")
					&& !parts.getLast().isEmpty()) {
				parts.removeLast();
			} else if (!part.equals(".")) {
				parts.add(part);
			}
		}
		return StringUtils.join(parts, separator);
	}

	/**
	 * @return the path with '/' separators and dots resolved, lower case when ignoreCase is set
	 */
	public static String normalize(String path, boolean ignoreCase) {
		String normalized = resolvePathDots(path.replace('\\', '/'));
		return ignoreCase ? normalized.toLowerCase() : normalized;
	}
}

package com.welvitro.diffs;

import java.io.IOException;

/**
 * Thrown when the input is not in the diff format a parser reads.
 */
public class DiffParsingException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * As an IOException it can pass through methods that declare only IOException.
	 */
	public DiffParsingException(String message) {
		super(message);
	}
}

/*
 * Recognizes the Perforce per-file header line, e.g. "==== //depot/a.c#3 (text) - /ws/a.c#3 (text)
 * ====", and leaves the parsing of each file's diff to the multi-file base class. Group 3 of the
 * header match, the second file path without its revision, is what parseFileSeparator returns.
 */
package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiffParserPerforce extends AbstractDiffParserMultifile
{
	/**
	 * The lazy file name stops before an optional "#number" or "#none" revision, which is captured
	 * in a separate group.
	 */
	private static final String PATTERN_FILE = "(.+?)(#(?:\\d+|none))?";
	private static final String PATTERN_TYPE = "(?:\\([^\\)]+\\))?";
	private static final String PATTERN_FILE_AND_TYPE = "\\s+" + PATTERN_FILE + "\\s*" + PATTERN_TYPE + "\\s+";

	public DiffParserPerforce(BufferedTypedInputStream<String> lineReader)
	{
		super(lineReader);
	}
	
	@Override
	public String getFormatName() {
		return "Perforce-style";
	}

	@Override
	protected String parseFileSeparator(BufferedTypedInputStream<String> stream) throws IOException
	{
		// The line is consumed even when it is not a header, in which case null is returned.
		Matcher matcher = getFileHeaderMatcher(stream.read());
		if (matcher == null)
			return null;

		return matcher.group(3);
	}
	
	@Override
	protected boolean isAtFileSeparator(BufferedTypedInputStream<String> stream) throws IOException
	{
		return getFileHeaderMatcher(stream.peek()) != null;
	}

	static Matcher getFileHeaderMatcher(String line)
	{
		if (line == null)
			return null;
		
		final Matcher m = patternFileHeader.matcher(line);
		
		if (m.matches())
			return m;

		return null;
	}
	
	/**
	 * Groups are: 1 and 2 first path and revision, 3 and 4 second path and revision, 5 an optional
	 * word after the closing "====". A line ending is required at the end.
	 */
	private static final Pattern patternFileHeader = 
			Pattern.compile("====" + PATTERN_FILE_AND_TYPE + "\\-" + PATTERN_FILE_AND_TYPE + "====(?:\\s+(\\w+))?[\n\r]+");
}

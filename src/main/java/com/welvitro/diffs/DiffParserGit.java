/*
 * Parses git diffs with the flexible unified parser, and adds the two blob hashes from a git
 * "index" line to each chunk as file descriptors. Any leading "a/" or "b/" is also removed from
 * file names.
 */
package com.welvitro.diffs;

import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class DiffParserGit extends DiffParserUnifiedFlexible
{
	public DiffParserGit(ITypedInputStream<String> reader) {
		this( reader, null, null, false);
	}

	public DiffParserGit(ITypedInputStream<String> reader,
			String knownPrevFilename, String knownNextFilename, boolean acceptsContinuationLines)
	{
		super( reader, knownPrevFilename, knownNextFilename, acceptsContinuationLines);
	}

	@Override
	protected void handleSkippedLine(String line) {
		// Example: "index 1a2b..3c4d 100644" sets prev to "1a2b" and next to "3c4d"; lines that do
		// not match leave both fields unchanged.
		Matcher match = indexLinePattern.matcher( line);
		if(match.matches()) {
			indexLinePrev = match.group(1);
			indexLineNext = match.group(2);
		}
	}

	@Override
	public DiffChunk read() throws IOException, DiffParsingException
	{
		DiffChunk parentResult = super.read();
		if(parentResult == null)
			return parentResult;

		// Each chunk is copied into a factory so the descriptors and stripped names can be set
		// before a new chunk is built.
		DiffChunk.Factory result = new DiffChunk.Factory().fromDiffChunk( parentResult);
		if(StringUtils.isNotBlank( indexLineNext)) {
			result.setNextFileDesc( indexLineNext);
		}
		if(StringUtils.isNotBlank( indexLinePrev)) {
			result.setPrevFileDesc( indexLinePrev);
		}
		if(StringUtils.isNotBlank( parentResult.prevFileName))
			result.setPrevFileName( removePrefix( parentResult.prevFileName) );
		if(StringUtils.isNotBlank( parentResult.nextFileName))
			result.setNextFileName( removePrefix( parentResult.nextFileName) );

		return result.build();
	}

	private String removePrefix(String file) {
		if( file.startsWith( "a/") ||
 			file.startsWith( "b/") ) {
			file = file.substring( 2);
		}
		return file;
	}

	/**
	 * These keep the last matched index line and apply to every later chunk until another index
	 * line is seen.
	 */
	String indexLinePrev;
	String indexLineNext;
	/**
	 * The dots between the hashes may be any number, and the rest of the line, including mode and
	 * line ending, is ignored.
	 */
	static final Pattern indexLinePattern = Pattern.compile( "^index\\s+([0-9a-fA-F]+)\\.+([0-9a-fA-F]+)(?:.|[\r\n])*");
}

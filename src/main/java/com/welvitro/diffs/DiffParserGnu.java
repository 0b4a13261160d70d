/*
 * Parses normal GNU diff output: a command line, then "< " lines for the previous version, a "---"
 * delimiter for changes, then "> " lines for the next version. With a context marker, runs of
 * lines indented by two spaces are also returned as chunks whose previous and next lines are the
 * same. A shared buffered reader with pushBack lets each step stop exactly at the next command,
 * separator or context line. The last chunk built is kept so a context run with no command after
 * it can be placed just after the previous chunk.
 */
package com.welvitro.diffs;

import com.welvitro.io.LineEnding;
import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Diff parser for the GNU diff format. Optionally reads context lines that
 * start with a context marker.
 */
public class DiffParserGnu extends AbstractDiffParser
{
	public DiffParserGnu(ITypedInputStream<String> reader) {
		this( reader, null, null, false, null );
	}

	public DiffParserGnu(ITypedInputStream<String> reader, String knownPrevFilename, String knownNextFilename, boolean acceptsContinuationLines)
	{
		this( reader, knownPrevFilename, knownNextFilename, acceptsContinuationLines, null );
	}

	public DiffParserGnu(ITypedInputStream<String> reader, String knownPrevFilename, String knownNextFilename, String contextMarker)
	{
		this( reader, knownPrevFilename, knownNextFilename, false, contextMarker );
	}

	private DiffParserGnu(ITypedInputStream<String> reader, String knownPrevFilename, String knownNextFilename,
			boolean acceptsContinuationLines, String contextMarker)
	{
		super(reader, knownPrevFilename, knownNextFilename, acceptsContinuationLines);
		// Wraps the reader with pushBack support; all reading in this class goes through this
		// buffer.
		bufferedReader = BufferedTypedInputStream.createBuffered(reader);
		this.contextMarker = contextMarker;
		// A non-empty marker creates the buffer, and usingContext tests for its presence.
		if(StringUtils.isNotEmpty( contextMarker ))
			contextBuffer = new ArrayList<String>( 30 );
	}

	final BufferedTypedInputStream<String> bufferedReader;

	List<String> contextBuffer;

	DiffChunk lastChunk;

	@Override
	public DiffChunk read() throws IOException, DiffParsingException
	{
		String line = bufferedReader.read();
		if (line == null)
			return null;
		// An empty line ends this parser's input just like end of stream.
		if (LineEnding.isEmptyLine(line))
			return null;

		int prevLineNumber;
		int nextLineNumber;

		GnuDiff diff = GnuDiff.parse(line);

		int prevLineCount;
		int nextLineCount;

		String[] prevLines =  null;
		String[] nextLines = null;
		if (diff == null)
		{
			// Without context mode, any line that is not a GNU command is an error.
			if (!usingContext())
				throw new DiffParsingException("Unrecognized Gnu diff command: " + line);

			contextBuffer.clear();

			while (true)
			{
				// Marker lines before any context are skipped; a marker after context lines ends
				// the current run.
				if (isContextMarker(line))
				{
					if (contextBuffer.size() > 0)
					{
						break;
					}
					else
					{
						line = bufferedReader.read();
					}
				}
				else if (isContextLine(line))
				{
					contextBuffer.add(line.substring(2));
					line = bufferedReader.read();
				}
				else
				{
					boolean foundCorruptedLine = false;
					if( !contextBuffer.isEmpty()) {
						// maybe we find a GNU diff command in the last context line
						String prevLine = contextBuffer.remove(contextBuffer.size() - 1);
						String corruptedLine = GnuDiff.removeGnuCommandFromLine( prevLine);
						if(corruptedLine != null) {
							foundCorruptedLine = true;
							contextBuffer.add( corruptedLine );
							bufferedReader.pushBack( line ); // diff command
							line = prevLine.substring( corruptedLine.length() );
						}
					}

					if( !foundCorruptedLine) {
						throw new DiffParsingException("Expected context line to start with 2 spaces: " + line);
					}
				}

				if (line != null)
				{
					diff = GnuDiff.parse(line);
					if (diff != null)
					{
						// The command is pushed back so the next read() parses it as its own
						// chunk.
						bufferedReader.pushBack(line);
						break;
					}
				}
				else
					break;

			}
			
			String[] codeLines = contextBuffer.toArray( new String[contextBuffer.size()]);
			
			if(codeLines.length == 0)
				throw new DiffParsingException( "Unable to find expected context lines");

			prevLines = nextLines = codeLines;
			
			prevLineCount = nextLineCount = codeLines.length;
			if(diff != null)
			{
				// Context lines sit directly before the command, so they start that many lines
				// earlier; e.g. a command starting at 10 after 3 context lines gives 7.
				prevLineNumber = diff.getPrevLineStart() - prevLineCount;
				nextLineNumber = diff.getNextLineStart() - nextLineCount;
			}
			else if(lastChunk != null)
			{
				// With no command after the run, it is placed right after the previous chunk, or
				// at 0 before any chunk.
				prevLineNumber = lastChunk.prevLineNumber + lastChunk.prevLineCount;
				nextLineNumber = lastChunk.nextLineNumber + lastChunk.nextLineCount;
			}
			else
			{
				prevLineNumber = 0;
				nextLineNumber = 0;
			}
		}
		else
		{
			prevLineNumber = diff.getPrevLineStart();
			nextLineNumber = diff.getNextLineStart();

			// The count is the difference between the end and start values reported by GnuDiff.
			prevLineCount = diff.getPrevLineEnd() - diff.getPrevLineStart();
			nextLineCount = diff.getNextLineEnd() - diff.getNextLineStart();

			if (prevLineCount > 0)
			{
				prevLines = readCodeLines(prevLineCount);
				if (prevLineCount != prevLines.length)
					throw new DiffParsingException("Expected " + prevLineCount + " lines in previous version.  Got " + prevLines.length + '.');
			}
			// A change has a delimiter line between the two sections, which is read and discarded
			// here.
			if (diff.isChange())
				line = bufferedReader.read(); // ignore delimiter between
												// sections
			if (nextLineCount > 0)
			{
				nextLines = readCodeLines(nextLineCount);
				if (nextLineCount != nextLines.length)
					throw new DiffParsingException("Expected " + nextLineCount + " lines in next version.  Got " + nextLines.length + '.');
			}
		}

		DiffChunk.Factory chunkFactory = new DiffChunk.Factory();
		chunkFactory.setPrevLineNumber(prevLineNumber).setNextLineNumber(nextLineNumber)
				.setPrevLineCount(prevLineCount).setNextLineCount(nextLineCount).setPrevLines(prevLines)
				.setNextLines(nextLines).setPrevFileName(knownPrevFilename).setNextFileName(knownNextFilename);
		
		lastChunk = chunkFactory.build();
		return lastChunk;
	}

	private final String contextMarker;
	private static final String GNU_DIFF_SEPARATOR = "---";
	

	private static final Log LOG = LogFactory.getLog( DiffParserGnu.class);
	/**
	 * Reads lines until a stop line rather than a fixed number of lines, so the caller compares
	 * the result with the expected count; every stop line except the no-newline marker is pushed
	 * back for the caller.
	 */
	private String[] readCodeLines(int lineCount) throws IOException, DiffParsingException
	{
		ArrayList<String> lines = new ArrayList<String>( lineCount);
		String currentLine;
		GnuDiffPrefix prefix;
		GnuDiffPrefix originalPrefix = null;

		while( (currentLine = bufferedReader.read()) != null) {

			prefix = getRegularCodeLinePrefix(currentLine);
			if( prefix != null) {
				if( originalPrefix == null)
					originalPrefix = prefix;
				else if(!originalPrefix.equals( prefix)) {
					// A switch from "< " to "> " with no delimiter means "---" was glued onto the
					// last previous line; it is removed there, and the current line and a new
					// separator are pushed back so read() still finds its delimiter.
					String line = repairBadlyFormedSeparatorLine(lines.get( lines.size() -1));
					if(line != null)
						lines.set( lines.size() - 1, line);
					bufferedReader.pushBack(currentLine);
					bufferedReader.pushBack(GNU_DIFF_SEPARATOR + '\n');
					return lines.toArray(new String[lines.size()]);
				}
				lines.add( currentLine.substring( 2));
			}
			else if(isSeparatorLine(currentLine)) {
				bufferedReader.pushBack(currentLine);
				break;
			}
			else if(GnuDiff.isValid( currentLine)) {
				bufferedReader.pushBack(currentLine);
				break;
			}
			else if(isContextLine(currentLine) || (usingContext() && isContextMarker(currentLine))) {
				bufferedReader.pushBack(currentLine);
				break;
			}
			else if(isNoNewlineIndicator( currentLine)) {
				// A "\ No newline" marker removes the line ending from the last line read and ends
				// the section.
				lines.set( lines.size() - 1, LineEnding.removeLineEnding( lines.get( lines.size() - 1)));
				break;
			}
			else if(lines.size() > 0 && acceptsContinuationLines) {
				// non-GNU diff line; this could break something
				LOG.warn( "Unexpected line in diff: " + currentLine + "\nTreating as a content line.");
				// Only with continuation lines accepted: an unknown line is appended to the
				// previous line and a warning is logged.
				lines.set( lines.size() - 1, lines.get( lines.size() - 1) + currentLine);
			}
			else {
				throw new DiffParsingException("Unexpected line in diff: " + currentLine);
			}
		}

		return lines.toArray(new String[lines.size()]);
	}

	private boolean isSeparatorLine(String line) {
		return line.startsWith( GNU_DIFF_SEPARATOR);
	}

	private boolean isContextLine(String line) {
		return line.startsWith("  ");
	}

	private String repairBadlyFormedSeparatorLine(String line) {
		String chomp = LineEnding.removeLineEnding( line);
		if( !StringUtils.isEmpty( chomp) && chomp.endsWith(GNU_DIFF_SEPARATOR)) {
			// Example: "foo---\n" becomes "foo\n", keeping the original line ending.
			return StringUtils.left( chomp, chomp.length() - GNU_DIFF_SEPARATOR.length())
					 + StringUtils.substring( line, chomp.length());
		}
		
		return null;
	}

	private boolean isNoNewlineIndicator(String line) {
		return line.startsWith( "\\ No newline");
	}

	private GnuDiffPrefix getRegularCodeLinePrefix(String line) {
		if(line.startsWith( "< "))
			return GnuDiffPrefix.PREVIOUS;
		else if(line.startsWith( "> "))
			return GnuDiffPrefix.NEXT;
		return null;
	}

	private enum GnuDiffPrefix {
		PREVIOUS,
		NEXT
	}

	private boolean usingContext() {
		return contextBuffer != null;
	}

	private boolean isContextMarker(String line)
	{
		return line.startsWith( contextMarker);
	}
}

package com.welvitro.diffs;

import com.welvitro.io.LineEnding;
import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;
import com.welvitro.util.NumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Diff parser for one file's unified diff: optional "--- " and "+++ " lines, then "@@ -a,b +c,d @@" hunks.
 * Gives a copy chunk for each run of context lines and a deletion or insertion chunk for each run
 * of '-' or '+' lines; an insertion right after a deletion carries the deletion's prev line number.
 */
public class DiffParserUnified extends AbstractDiffParser {

	public DiffParserUnified(ITypedInputStream<String> reader, String knownPrevFilename, String knownNextFilename,
			boolean acceptsContinuationLines) {
		super(reader, knownPrevFilename, knownNextFilename, acceptsContinuationLines);
		bufferedReader = BufferedTypedInputStream.createBuffered(reader);
		prevFileName = knownPrevFilename;
		nextFileName = knownNextFilename;
	}

	private final BufferedTypedInputStream<String> bufferedReader;
	private String prevFileName;
	private String nextFileName;

	/** Line numbers of the next prev and next lines, and the lines the current hunk still holds. */
	private int prevLine, nextLine, prevLinesLeft, nextLinesLeft;
	private DiffChunk lastChunk;

	@Override
	public DiffChunk read() throws IOException, DiffParsingException {
		char runType = 0;
		int runPrevLine = 0, runNextLine = 0;
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = bufferedReader.read()) != null) {
			char type = line.charAt(0);
			// Body lines are accepted only while the hunk counts say lines remain. Otherwise the
			// next file's "--- " line would be read as a deletion.
			if ((prevLinesLeft > 0 || nextLinesLeft > 0) && (type == ' ' || type == '-' || type == '+')) {
				if (runType != 0 && type != runType) {
					// The pushed-back line starts the next call's run.
					bufferedReader.pushBack(line);
					break;
				}
				if (runType == 0) {
					runType = type;
					runPrevLine = prevLine;
					runNextLine = nextLine;
				}
				lines.add(line.substring(1));
				if (type != '+') {
					prevLine++;
					prevLinesLeft--;
				}
				if (type != '-') {
					nextLine++;
					nextLinesLeft--;
				}
			} else if (type == '\\' && !lines.isEmpty()) {
				// "\ No newline at end of file" removes the ending from the preceding line.
				lines.set(lines.size() - 1, LineEnding.removeLineEnding(lines.get(lines.size() - 1)));
			} else if (runType != 0 && acceptsContinuationLines && !LineEnding.isEmptyLine(line)
					&& " -+\\@".indexOf(type) < 0) {
				// Continuation: a line without a diff marker is appended to the previous line.
				lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line);
			} else if (runType != 0) {
				// Any other line ends the run and is left for the next call.
				bufferedReader.pushBack(line);
				break;
			} else if (LineEnding.isEmptyLine(line)) {
				// An empty line before any run ends the diff.
				return null;
			} else if (line.startsWith("--- ")) {
				String nextHeader = bufferedReader.read();
				if (nextHeader == null || !nextHeader.startsWith("+++ ")) {
					throw new DiffParsingException("Unified: expected '+++ ' after: " + line);
				}
				// Names passed in take precedence over the header names.
				prevFileName = knownPrevFilename != null ? knownPrevFilename : parseFileName(line);
				nextFileName = knownNextFilename != null ? knownNextFilename : parseFileName(nextHeader);
			} else {
				Matcher m = patternHunk.matcher(line);
				if (!m.matches()) {
					throw new DiffParsingException("Unified: unexpected line: " + line);
				}
				// A missing count means 1, as in "@@ -5 +5 @@".
				prevLinesLeft = NumberUtils.parseInteger(m.group(2), 1);
				nextLinesLeft = NumberUtils.parseInteger(m.group(4), 1);
				// a range of no lines names the line before it
				prevLine = NumberUtils.parseInteger(m.group(1), 0) + (prevLinesLeft == 0 ? 1 : 0);
				nextLine = NumberUtils.parseInteger(m.group(3), 0) + (nextLinesLeft == 0 ? 1 : 0);
			}
		}
		if (runType == 0) {
			return null;
		}

		String[] runLines = lines.toArray(new String[lines.size()]);
		DiffChunk.Factory chunkFactory = new DiffChunk.Factory();
		if (runType == ' ') {
			chunkFactory.setPrevLineNumber(runPrevLine).setNextLineNumber(runNextLine).setPrevLineCount(runLines.length)
					.setNextLineCount(runLines.length).setPrevLines(runLines).setNextLines(runLines);
		} else if (runType == '-') {
			chunkFactory.createDeletion(runPrevLine, runNextLine, runLines);
		} else {
			boolean afterDeletion = lastChunk != null && lastChunk.isDeletion()
					&& lastChunk.prevLineNumber + lastChunk.prevLineCount == runPrevLine;
			chunkFactory.createInsertion(afterDeletion ? lastChunk.prevLineNumber : runPrevLine, runNextLine, runLines);
		}
		chunkFactory.setPrevFileName(prevFileName).setNextFileName(nextFileName);
		lastChunk = chunkFactory.build();
		return lastChunk;
	}

	/** @return the file name of a "--- " or "+++ " line: the text before a tab */
	private static String parseFileName(String headerLine) {
		// Example: "--- a/x.c\tstamp" gives "a/x.c".
		return LineEnding.removeLineEnding(headerLine.substring(4)).split("\t")[0].trim();
	}

	private static final Pattern patternHunk = Pattern.compile("@@ -(\\d+)(?:,(\\d+))? \\+(\\d+)(?:,(\\d+))? @@.*",
			Pattern.DOTALL);
}

package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Reads unified diffs of several files, as written by "diff -ruN" or "git diff": each file's
 * "--- " and "+++ " lines and hunks are read by {@link DiffParserUnified}; every other line is
 * handed to {@link #handleSkippedLine(String)}.
 */
public class DiffParserUnifiedFlexible implements IMultiFileDiffChunkReader {

	public DiffParserUnifiedFlexible(BufferedTypedInputStream<String> lineReader) {
		this(lineReader, null, null, false);
	}

	public DiffParserUnifiedFlexible(ITypedInputStream<String> reader, String knownPrevFilename,
			String knownNextFilename, boolean acceptsContinuationLines) {
		this.lineReader = BufferedTypedInputStream.createBuffered(reader);
		this.knownPrevFilename = knownPrevFilename;
		this.knownNextFilename = knownNextFilename;
		this.acceptsContinuationLines = acceptsContinuationLines;
	}

	private final BufferedTypedInputStream<String> lineReader;
	private final String knownPrevFilename;
	private final String knownNextFilename;
	private final boolean acceptsContinuationLines;
	private DiffParserUnified fileReader;

	@Override
	public String getFormatName() {
		return "Unified-style";
	}

	@Override
	public boolean isMyFormat(BufferedTypedInputStream<String> reader) throws IOException {
		int peekLevel = 1;
		String line;
		// Skips "diff", "index" and git extended header lines, then requires a "--- " line
		// followed by a "+++ " line.
		while ((line = reader.peek(peekLevel)) != null && patternHeaderLine.matcher(line).matches()) {
			peekLevel++;
		}
		return isAtFileHeader(reader, peekLevel);
	}

	/**
	 * Called with each line that lies outside a file's header and hunks.
	 */
	protected void handleSkippedLine(String line) {
	}

	@Override
	public DiffChunk read() throws IOException, DiffParsingException {
		while (fileReader == null) {
			// Lines between file sections go to handleSkippedLine. Input that ends there gives
			// null.
			while (!isAtFileHeader(lineReader, 1)) {
				String line = lineReader.read();
				if (line == null) {
					return null;
				}
				handleSkippedLine(line);
			}
			// A fresh parser per file restarts its hunk counters and the deletion it remembers.
			fileReader = new DiffParserUnified(new FileSectionReader(), knownPrevFilename, knownNextFilename,
					acceptsContinuationLines);
		}
		DiffChunk chunk = fileReader.read();
		if (chunk == null) {
			// The section is exhausted, so read on to the next file.
			fileReader = null;
			return read();
		}
		return chunk;
	}

	@Override
	public void close() throws IOException {
		lineReader.close();
	}

	private static boolean isAtFileHeader(BufferedTypedInputStream<String> reader, int peekLevel) throws IOException {
		String line = reader.peek(peekLevel);
		String nextLine = reader.peek(peekLevel + 1);
		return line != null && nextLine != null && line.startsWith("--- ") && nextLine.startsWith("+++ ");
	}

	/** Reads one file's header and hunks: ends before a line that can't belong to them or the next file's header. */
	private class FileSectionReader implements ITypedInputStream<String> {
		private boolean inHeader = true;

		@Override
		public String read() throws IOException {
			String line = lineReader.peek();
			// The section ends at a line with no diff marker, or at the next file header once this
			// section's "+++ " line is past.
			if (line == null || " -+\\@".indexOf(line.charAt(0)) < 0 || (!inHeader && isAtFileHeader(lineReader, 1))) {
				return null;
			}
			// Until its own "+++ " line is read, this section's "--- " line does not count as the
			// next header.
			inHeader = inHeader && !line.startsWith("+++ ");
			return lineReader.read();
		}

		@Override
		public void close() {
		}
	}

	/** Lines that may stand before a file's "--- " line: diff commands and git's extended headers. */
	private static final Pattern patternHeaderLine = Pattern.compile(
			"(?:diff |index |(?:new|deleted) file mode |old mode |new mode |similarity index |rename from |rename to |copy from |copy to ).*",
			Pattern.DOTALL);
}

package com.welvitro.diffs;

import com.welvitro.io.LineEnding;
import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;

/**
 * Reads the Unix-format output of Visual SourceSafe's "ss diff": each file opens with
 * "Diffing: prev" and "Against: next" lines; its body is in the normal diff format, with
 * optional blocks of context lines opened by a context marker line.
 */
public class DiffParserVss implements IMultiFileDiffChunkReader {

	private static final String DIFFING = "Diffing:";
	private static final String AGAINST = "Against:";
	private static final String CONTEXT_MARKER = "********";

	public DiffParserVss(BufferedTypedInputStream<String> lineReader) {
		this.lineReader = lineReader;
	}

	private final BufferedTypedInputStream<String> lineReader;
	private ITypedInputStream<DiffChunk> fileReader;

	@Override
	public String getFormatName() {
		return "VSS-style";
	}

	@Override
	public boolean isMyFormat(BufferedTypedInputStream<String> reader) throws IOException {
		// Starts at the first line of lookahead and skips blank lines without consuming them, so
		// blank lines before the first header do not hide the format.
		int peekLevel = 1;
		while (reader.peek(peekLevel) != null && LineEnding.isEmptyLine(reader.peek(peekLevel))) {
			peekLevel++;
		}
		String first = reader.peek(peekLevel);
		String second = reader.peek(peekLevel + 1);
		return first != null && second != null && first.startsWith(DIFFING) && second.startsWith(AGAINST);
	}

	@Override
	public DiffChunk read() throws IOException, DiffParsingException {
		// Lines before a "Diffing:" line are discarded; running out of input while looking for one
		// ends the whole read with null.
		while (fileReader == null) {
			String line;
			do {
				line = lineReader.read();
				if (line == null) {
					return null;
				}
			} while (!line.startsWith(DIFFING));
			String prevFilename = parseFileName(line, DIFFING);
			line = lineReader.read();
			if (line == null || !line.startsWith(AGAINST)) {
				throw new DiffParsingException("VSS: expected '" + AGAINST + "' after: " + prevFilename);
			}
			String nextFilename = parseFileName(line, AGAINST);
			// Blank lines after the header are consumed here because FileBodyReader stops at the
			// first blank line, which would otherwise end this file's body at once.
			while (lineReader.peek() != null && LineEnding.isEmptyLine(lineReader.peek())) {
				lineReader.read();
			}
			fileReader = new DiffParserGnu(new FileBodyReader(), prevFilename, nextFilename, CONTEXT_MARKER);
		}
		DiffChunk chunk = fileReader.read();
		// When a file's body is used up, its reader is dropped and the next file's header is
		// searched for; null comes back only at end of input.
		if (chunk == null) {
			fileReader = null;
			return read();
		}
		return chunk;
	}

	@Override
	public void close() throws IOException {
		lineReader.close();
	}

	/**
	 * Drops the label and surrounding whitespace, e.g. "Against: b.c" gives "b.c".
	 */
	private static String parseFileName(String line, String label) {
		return LineEnding.removeLineEnding(line).substring(label.length()).trim();
	}

	/** Reads a file's body: ends before a blank line or the next file's "Diffing:" line. */
	private class FileBodyReader implements ITypedInputStream<String> {
		@Override
		public String read() throws IOException {
			// Peeks first, so the blank or "Diffing:" line that ends a body stays in lineReader
			// for the next header search.
			String line = lineReader.peek();
			if (line == null || LineEnding.isEmptyLine(line) || line.startsWith(DIFFING)) {
				return null;
			}
			return lineReader.read();
		}

		@Override
		public void close() {
		}
	}
}

/*
 * Reads input that holds diffs for several files, where each section starts with a file separator
 * that subclasses detect and parse. read skips lines up to a separator and takes the file name
 * from it. It then parses that section with an auto-detecting parser, fed by an inner reader that
 * stops at the next separator, and moves on when the section runs out of chunks. Both readers
 * share one buffered line stream, so the next separator stays unread for the outer loop.
 */
package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;

/**
 * Parser for input holding the diffs of several files, each introduced by a file separator.
 *
 */
public abstract class AbstractDiffParserMultifile implements IMultiFileDiffChunkReader {
	private final BufferedTypedInputStream<String> lineReader;
	private ITypedInputStream<DiffChunk> diffReader;
	private String filename;
	
	protected abstract boolean isAtFileSeparator(BufferedTypedInputStream<String> reader) throws IOException;
	protected abstract String parseFileSeparator(BufferedTypedInputStream<String> reader) throws IOException;
	
	protected boolean acceptsContinuationLines() {
		return false;
	}

	public AbstractDiffParserMultifile(BufferedTypedInputStream<String> lineReader) {
		this.lineReader = lineReader;
	}

	@Override
	public final DiffChunk read() throws IOException, DiffParsingException {

		while (diffReader == null) {
			// Skip garbage line
			while (!isAtFileSeparator(lineReader)) {
				if (lineReader.read() == null)
					return null;
			}
			filename = parseFileSeparator(lineReader);
			// A separator at the end of input, or directly followed by another separator, opens an
			// empty section, so no parser is built for it.
			if (lineReader.isAtEnd()) {
				return null;
			} else if (isAtFileSeparator(lineReader)) {
				continue;
			}
			// Auto-detect the diff format of this file's section.
			diffReader = new DiffParserAutoDetect(new NonIndexFileReader(), filename, filename, acceptsContinuationLines());
		}

		final DiffChunk chunk = diffReader.read();
		if (chunk == null) {
			diffReader = null;
			return read();
		}
		return chunk;
	}

	@Override
	public final void close() throws IOException {
		lineReader.close();
	}
	
	@Override
	public boolean isMyFormat(BufferedTypedInputStream<String> reader) throws IOException {
		return isAtFileSeparator(reader);
	}

    /** Helper class: reads lines until the next file separator is encountered. */
	private class NonIndexFileReader implements ITypedInputStream<String> {
		public NonIndexFileReader() {}
		public void close() throws IOException {}

		@Override
		public String read() throws IOException {
			if (isAtFileSeparator(lineReader)) {
				return null;
			}
			return lineReader.read();
		}
	}
}

package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;

public abstract class AbstractDiffParserMultifile implements IMultiFileDiffChunkReader {

	public AbstractDiffParserMultifile(BufferedTypedInputStream<String> lineReader) {
		this.lineReader = lineReader;
	}

	private final BufferedTypedInputStream<String> lineReader;

	private ITypedInputStream<DiffChunk> diffReader;

	private String filename;

	protected boolean acceptsContinuationLines() {
		return false;
	}

	/**
	 * Check if the stream is positioned directly BEFORE a file separator
	 * 
	 * @param in
	 *            The line / file stream
	 * @return true if the stream is at a file separator; false otherwise
	 * @throws IOException
	 */
	protected abstract boolean isAtFileSeparator(BufferedTypedInputStream<String> in) throws IOException;

	/**
	 * Attempt to parse a file separator as the next token in the stream.
	 * Assumes that isAtFileSeparator returns true. Leaves the stream AFTER the
	 * separator so the next call to readLine after this returns the line
	 * AFTER the separator.
	 * 
	 * @param in
	 *            The line / file stream
	 * @return The new filename parsed out of the separator
	 * @throws IOException
	 */
	protected abstract String parseFileSeparator(BufferedTypedInputStream<String> in) throws IOException;

	/**
	 * Ends, returning null, at the next file separator without consuming it, so one file's diff is
	 * parsed alone. Its close does nothing because lineReader belongs to the outer reader.
	 */
	private class NonIndexFileReader implements ITypedInputStream<String> {

		public NonIndexFileReader() {
		}

		public void close() throws IOException {
		}

		public String read() throws IOException {
			if (isAtFileSeparator(lineReader))
				return null;
			return lineReader.read();
		}

	}

	public final DiffChunk read() throws IOException, DiffParsingException {
		while (diffReader == null) {
			// Lines before a separator are skipped; end of input here means no more files.
			while (!isAtFileSeparator(lineReader)) {
				if (lineReader.read() != null)
					continue;
				else
					return null;
			}
			filename = parseFileSeparator(lineReader);
			// A separator at the very end of input yields no chunks.
			if (lineReader.isAtEnd()) {
				return null;
			}
			// A separator directly after another means an empty file body, so the next separator
			// is parsed instead.
			if (isAtFileSeparator(lineReader))
				continue;
			// The single parsed filename is used for both sides.
			diffReader = new DiffParserAutoDetect(new NonIndexFileReader(), filename, filename,
					acceptsContinuationLines());
		}
		DiffChunk chunk = diffReader.read();
		if (chunk == null) {
			// Recurses to find the next file; each finished file adds one stack frame before the
			// next chunk is returned.
			diffReader = null;
			return read();
		}
		return chunk;
	}

	public final void close() throws IOException {
		lineReader.close();
	}

	public boolean isMyFormat(BufferedTypedInputStream<String> reader) throws IOException {
		return isAtFileSeparator(reader);
	}

}

/*
 * Rebuilds one side of a diffed file line by line, pulling chunks from a chunk stream on demand.
 * Subclasses pick the side by giving a chunk's start line, line count and line text, and may drop
 * deletion or insertion chunks. Lines falling between chunks come back as the placeholder line.
 */
package com.welvitro.diffs;

import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;

public abstract class AbstractReconstructedFileReader {

	public AbstractReconstructedFileReader(ITypedInputStream<DiffChunk> chunkReader, String unknownContentLine) {
		this.chunkReader = chunkReader;
		this.unknownContentLine = unknownContentLine;
	}

	private final ITypedInputStream<DiffChunk> chunkReader;
	
	private final String unknownContentLine;

	private DiffChunk currChunk;
	
	public final void close() throws IOException {
		chunkReader.close();
	}

	protected abstract int getLineNumber(DiffChunk chunk);
	
	protected abstract int getLineCount(DiffChunk chunk);
	
	protected abstract String getLine(DiffChunk chunk, int offset);
	
	protected abstract boolean skipDeletions();
	
	protected abstract boolean skipInsertions();

	/**
	 * Next one-based line to return; set to -1 when the chunk stream ends, so later calls return
	 * null without reading.
	 */
	private int lineNumber = 1;

	public final String readLine() throws IOException, DiffParsingException {
		if (lineNumber < 0) {
			return null;
		}
		while ((currChunk == null) || (lineNumber >= (getLineNumber(currChunk) + getLineCount(currChunk)))) {
			currChunk = chunkReader.read();
			if (currChunk == null) {
				lineNumber = -1;
				return null;
			} else if (currChunk.isDeletion() && skipDeletions()) {
				currChunk = null;
			} else if (currChunk.isInsertion() && skipInsertions()) {
				currChunk = null;
			}
		}
		if (lineNumber < getLineNumber(currChunk)) {
			lineNumber++;
			return unknownContentLine;
		} else {
			return getLine(currChunk, lineNumber++ - getLineNumber(currChunk));
		}
	}

}

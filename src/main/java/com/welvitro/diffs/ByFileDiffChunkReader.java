/*
 * Groups consecutive chunks with the same previous and next file names into one list per call,
 * using pushBack to return the next file's first chunk to the stream. Returns null once no chunks
 * remain.
 */
package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ByFileDiffChunkReader {

	public ByFileDiffChunkReader(BufferedTypedInputStream<DiffChunk> reader) {
		this.inner = reader;
	}

	private final BufferedTypedInputStream<DiffChunk> inner;

	public void close() throws IOException {
		inner.close();
	}

	public List<DiffChunk> readFileChunks() throws IOException, DiffParsingException {
		DiffChunk first = inner.read();
		if (first == null) {
			return null;
		}
		ArrayList<DiffChunk> results = new ArrayList<DiffChunk>(30);
		results.add(first);
		DiffChunk chunk;
		while ((chunk = inner.read()) != null) {
			// StringUtils.equals treats two null names as equal, so chunks without file names
			// group together.
			if (!(StringUtils.equals(chunk.prevFileName, first.prevFileName) && StringUtils.equals(chunk.nextFileName,
					first.nextFileName))) {
				inner.pushBack(chunk);
				break;
			}			
			results.add(chunk);
		}
		return results;
	}

}

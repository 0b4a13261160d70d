/*
 * Filters a chunk stream, skipping copy chunks, whose two line arrays are the same non-null array,
 * and passing every other chunk through.
 */
package com.welvitro.diffs;

import com.welvitro.streams.AbstractWrappedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;

public class ChangesOnlyDiffChunkReader extends AbstractWrappedTypedInputStream<DiffChunk> {

	public ChangesOnlyDiffChunkReader(ITypedInputStream<DiffChunk> inner) {
		super(inner);
	}

	@Override
	public DiffChunk read() throws IOException, DiffParsingException {
		DiffChunk chunk;
		while ((chunk = inner.read()) != null) {
			if (!chunk.isCopy()) {
				return chunk;
			}
		}
		return null;
	}

}

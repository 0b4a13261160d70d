/*
 * Pull-style source of diff chunks that a caller reads one at a time, then closes.
 */
package com.welvitro.diffs;

import java.io.IOException;

public interface IDiffChunkReader
{
	public DiffChunk readChunk() throws IOException, DiffParsingException;
	public void close() throws IOException;
}

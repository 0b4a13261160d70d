/*
 * Delegating base for chunk readers that wrap another `IDiffChunkReader`: both reads and close
 * pass straight through to the wrapped reader, so subclasses override only what they change.
 */
package com.welvitro.diffs;

import java.io.IOException;

public class AbstractDiffChunkFilter implements IDiffChunkReader
{
	protected final IDiffChunkReader inner;

	public AbstractDiffChunkFilter( IDiffChunkReader inner )
	{
		this.inner = inner;
	}

	public void close() throws IOException
	{
		inner.close();
	}

	public DiffChunk readChunk() throws IOException, DiffParsingException
	{
		return inner.readChunk();
	}
}

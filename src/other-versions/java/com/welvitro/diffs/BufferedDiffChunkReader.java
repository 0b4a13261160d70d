/*
 * Adds pushback to a chunk reader: chunks that a caller pushes back are returned, last pushed
 * first, before any further chunk is read from the wrapped reader. `peek` is built on this by
 * reading a chunk and pushing it back.
 */
package com.welvitro.diffs;

import com.welvitro.util.ArrayListStack;

import java.io.IOException;

public class BufferedDiffChunkReader extends AbstractDiffChunkFilter
{
	private final ArrayListStack pushbackBuffer = new ArrayListStack();

	public BufferedDiffChunkReader( IDiffChunkReader inner )
	{
		super( inner );
	}

	public DiffChunk readChunk() throws IOException, DiffParsingException
	{
		if( pushbackBuffer.size() > 0 )
			return ( DiffChunk )pushbackBuffer.pop();
		else
			return inner.readChunk();
	}

	public void pushBack( DiffChunk chunk )
	{
		pushbackBuffer.push( chunk );
	}

	public DiffChunk peek() throws IOException, DiffParsingException
	{
		if( pushbackBuffer.size() > 0 )
			return ( DiffChunk )pushbackBuffer.peek();
		else
		{
			DiffChunk result = readChunk();
			// A null end-of-stream is not buffered, so each `peek` at the end asks the wrapped
			// reader again.
			if( result != null )
				pushBack( result );
			return result;
		}
	}
}

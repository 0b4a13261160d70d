/*
 * Adapts an in-memory collection or iterator of `DiffChunk` objects to the chunk-reader interface,
 * handing them out in iteration order; closing does nothing.
 */
package com.welvitro.diffs;

import java.util.Collection;
import java.util.Iterator;

public class CollectionDiffChunkReader implements IDiffChunkReader
{
	private final Iterator chunkIterator;
	
	public CollectionDiffChunkReader( Collection chunks )
	{
		this.chunkIterator = chunks.iterator();
	}

	public CollectionDiffChunkReader( Iterator chunks )
	{
		this.chunkIterator = chunks;
	}

	public DiffChunk readChunk()
	{
		// An exhausted iterator yields null, the same end-of-stream signal the interface's other
		// readers return.
		if( !chunkIterator.hasNext() )
			return null;
		
		// The cast throws `ClassCastException` if the source holds anything other than `DiffChunk`
		// objects.
		return ( DiffChunk )chunkIterator.next();
	}

	public void close()
	{
	}
}

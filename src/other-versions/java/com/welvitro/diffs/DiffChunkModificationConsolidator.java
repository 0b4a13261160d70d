package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;

/**
 * This class wraps a DiffChunk reader and consolidates sequential
 * insertion/deletion of the same line to a single modification
 * diff chunk. Consumers can see either an insertion/deletion or
 * modification depending on their needs.
 *
 * The implementation operates by peeking at the next chunk and
 * determining if we should merge (insertion/deletion at the same
 * prev line number), i.e. it performs one chunk of lookahead.
 */
public class DiffChunkModificationConsolidator implements ITypedInputStream<DiffChunk> {

	public DiffChunkModificationConsolidator(BufferedTypedInputStream<DiffChunk> inner) {
		this.inner = inner;
	}

	/**
	 * DiffChunk source
	 */
	private final BufferedTypedInputStream<DiffChunk> inner;

	public void close() throws IOException {
		inner.close();
	}

	public DiffChunk read() throws IOException, DiffParsingException {
		DiffChunk curr = inner.read(), next;
		if (curr == null) {
			return null;
		}
		next = inner.peek();
		if (next == null) {
			return curr;
		} else {
			// Merges only a deletion and insertion at the same prev line, in either order.
			// Otherwise the peeked chunk stays queued for the next call.
			if (curr.prevLineNumber == next.prevLineNumber && curr.isDeletion() && next.isInsertion()) {
				// deletion followed by insertion
				inner.read(); // discard next, we just peeked it
				return merge(curr, next);
			} else if (curr.prevLineNumber == next.prevLineNumber && curr.isInsertion() && next.isDeletion()) {
				// insertion followed by deletion
				inner.read(); // discard next, we just peeked it
				// Arguments are swapped so merge always gets the deletion first.
				return merge(next, curr);
			}
			// emit un-merged DiffChunk
			return curr;
		}
	}

	/**
	 * Combines a deletion and an insertion into a single modification chunk.
	 */
	private static DiffChunk merge(DiffChunk deletion, DiffChunk insertion) {
		// Positions come from the insertion, prev lines and count from the deletion. File
		// descriptions are not copied, so both are null. Example: deletion [5,2] and insertion at
		// prev 5, next 5 with 3 lines give [5,2],[5,3].
		DiffChunk change = new DiffChunk.Factory().setPrevLineNumber(insertion.prevLineNumber)
				.setNextLineNumber(insertion.nextLineNumber).setPrevLineCount(deletion.prevLineCount)
				.setNextLineCount(insertion.nextLineCount).setPrevLines(deletion.prevLines)
				.setNextLines(insertion.nextLines).setPrevFileName(insertion.prevFileName)
				.setNextFileName(insertion.nextFileName).build();
		return change;
	}

}

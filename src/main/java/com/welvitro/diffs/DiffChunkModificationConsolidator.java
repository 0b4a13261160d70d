package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Wraps a {@link BufferedTypedInputStream} for {@link DiffChunk} and coalesces
 * contiguous deleted/inserted lines together into a single change.
 * </p>
 */
public class DiffChunkModificationConsolidator implements
		ITypedInputStream<DiffChunk> {

	private final BufferedTypedInputStream<DiffChunk> inner;
	
	/**
	 * Constructs a new instance of the DiffChunkModificationConsolidator
	 * @param inner The inner {@link BufferedTypedInputStream} to read
	 */
	public DiffChunkModificationConsolidator(
			BufferedTypedInputStream<DiffChunk> inner) {
		this.inner = inner;
	}
	
	@Override
	public void close() throws IOException {
		inner.close();
	}

	@Override
	public DiffChunk read() throws IOException, DiffParsingException {
		DiffChunk curr = inner.read();
		
		if (curr == null) return null;
		
		// peek does not consume, so a next chunk that is not merged is returned by the following
		// read.
		DiffChunk next = inner.peek();
		
		// Only chunks for the same file pair are merged; StringUtils.equals treats two nulls as
		// equal.
		if (next == null || !(StringUtils.equals(curr.prevFileName, next.prevFileName)
				&& StringUtils.equals(curr.nextFileName, next.nextFileName))) return curr;
		
		if (curr.prevLineNumber == next.prevLineNumber && curr.isDeletion() && next.isInsertion()) {
			// The peeked chunk is consumed here because it becomes part of the merged result.
			inner.read();
			return merge(curr, next);
		} else if (curr.prevLineNumber == next.prevLineNumber && curr.isInsertion() && next.isDeletion()) {
			inner.read();
			// With the insertion first, the arguments are swapped so the deletion still supplies
			// the previous lines.
			return merge(next, curr);
		} else {
			return curr;
		}
	}
	
	/**
	 * Merges an insertion and deletion chunk together
	 * @param deletion The deletion to merge
	 * @param insertion The insertion to merge with
	 * @return A merged DiffChunk
	 */
	private static DiffChunk merge(DiffChunk deletion, DiffChunk insertion) {
		// Only pairs merge; a third chunk at the same line is returned on its own. Line numbers
		// come from the insertion, and lines and counts from each side.
		return new DiffChunk.Factory()
				.setPrevLineNumber(insertion.prevLineNumber)
				.setNextLineNumber(insertion.nextLineNumber)
				
				.setPrevLineCount(deletion.prevLineCount)
				.setNextLineCount(insertion.nextLineCount)
				
				.setPrevLines(deletion.prevLines)
				.setNextLines(insertion.nextLines)
				
				.setPrevFileName(insertion.prevFileName)
				.setNextFileName(insertion.nextFileName)
				.build();
	}

}

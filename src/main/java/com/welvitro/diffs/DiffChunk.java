package com.welvitro.diffs;

/**
 * A description of a contiguous chunk of difference between a 
 * prev and next version of a file, in a format suitable for use
 * with the GUI diff viewer.
 * 
 * This class is immutable, and uses public final fields for quick
 * access speed (as most methods will need to access members - a 
 * representation in JavaBeans would be of little use)
 */
public final class DiffChunk {
	
	/**
	 * One-based line number of begin (in the prev version)
	 */
	public final int prevLineNumber;
	/**
	 * One-based line number of begin (in the next version)
	 */
	public final int nextLineNumber;
	
	/**
	 * Count of lines (in prev version)
	 */
	public final int prevLineCount;
	/**
	 * Count of lines (in next version)
	 */
	public final int nextLineCount;
	
	/**
	 * Line arrays need not match the counts; createDeletion(int) leaves them empty. A copy chunk
	 * shares one array for both sides.
	 */
	public final String prevLines[];
	public final String nextLines[];
	
	
	/**
	 * ByFileDiffChunkReader groups chunks by both names with null-safe equality.
	 */
	public final String prevFileName;
	public final String nextFileName;

	public final String prevFileDesc;
	public final String nextFileDesc;
	
	/**
	 * @return true if this chunk is an insertion (insertion of lines in RHS)
	 */
	public boolean isInsertion() {
		return (prevLineCount == 0);
	}
	
	/**
	 * @return if this chunk is a deletion (removal of lines in RHS) 
	 */
	public boolean isDeletion() {
		return (nextLineCount == 0);
	}
	
	/**
	 * @return if this chunk is a copy (file copied - no changed lines)
	 */
	public boolean isCopy() {
		// A copy is detected by reference identity, not by contents. Two distinct arrays with
		// equal lines never count as a copy.
		return ((prevLines == nextLines) && (prevLines != null));
	}

	/**
	 * @return if this chunk is a modification (change region - both LHS and RHS lines)
	 */
	public boolean isModification() {
		// The copy check is needed because a copy has lines on both sides.
		return ((prevLineCount > 0) && (nextLineCount > 0)) && (!isCopy());
	}
	
	
	/**
	 * Construct a DiffChunk via a field by field copy
	 */
	private DiffChunk(final int prevLineNumber, final int nextLineNumber, 
					  final int prevLineCount, final int nextLineCount,
					  final String[] prevLines, final String[] nextLines,
					  final String prevFileName, final String nextFileName,
					  final String prevFileDesc, final String nextFileDesc) {
		this.prevLineNumber = prevLineNumber;
		this.nextLineNumber = nextLineNumber;
		this.prevLineCount = prevLineCount;
		this.nextLineCount = nextLineCount;
		this.nextLines = nextLines;
		this.prevLines = prevLines;
		this.prevFileName = prevFileName;
		this.nextFileName = nextFileName;
		this.prevFileDesc = prevFileDesc;
		this.nextFileDesc = nextFileDesc;
	}
	
	
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(30);
		// Markers are not exclusive. A chunk with both counts zero prints "+-".
		if (isInsertion()) {
			result.append('+');
		}
		if (isDeletion()) {
			result.append('-');
		}
		if (isModification()) {
			result.append('*');
		}
		if (isCopy()) {
			result.append('#');
		}
		result.append('[').append(prevLineNumber).append(',').append(prevLineCount);
		result.append("],[");
		result.append(nextLineNumber).append(',').append(nextLineCount);
		result.append(']');
		return result.toString();
	}
	
	/**
	 * Mutable, chainable builder. Fields persist across build calls, so a reused Factory carries
	 * over earlier values, such as file names.
	 */
	public static class Factory {
		
		private int prevLineNumber;
		private int nextLineNumber;
		private int prevLineCount;
		private int nextLineCount;
		private String[] prevLines;
		private String[] nextLines;
		private String prevFileName;
		private String nextFileName;
		private String prevFileDesc;
		private String nextFileDesc;

		public Factory setPrevLineNumber(int prevLineNumber) {
			this.prevLineNumber = prevLineNumber;
			return this;
		}

		public Factory setNextFileName(String nextFileName) {
			this.nextFileName = nextFileName;
			return this;
		}

		public Factory setNextFileDesc(String nextFileDesc) {
			this.nextFileDesc = nextFileDesc;
			return this;
		}

		public Factory setNextLineCount(int nextLineCount) {
			this.nextLineCount = nextLineCount;
			return this;
		}

		public Factory setNextLineNumber(int nextLineNumber) {
			this.nextLineNumber = nextLineNumber;
			return this;
		}

		/**
		 * Stores the caller's array as is; setNextLinesFrom clones it instead.
		 */
		public Factory setNextLines(String[] nextLines) {
			this.nextLines = nextLines;
			return this;
		}

		/**
		 * The clone keeps later changes to the caller's array out of the chunk. A null argument
		 * throws NullPointerException.
		 */
		public Factory setNextLinesFrom(String[] nextData) {
			this.nextLines = nextData.clone();
			return this;
		}

		public Factory setPrevFileName(String prevFileName) {
			this.prevFileName = prevFileName;
			return this;
		}

		public Factory setPrevFileDesc(String prevFileDesc) {
			this.prevFileDesc = prevFileDesc;
			return this;
		}

		public Factory setPrevLineCount(int prevLineCount) {
			this.prevLineCount = prevLineCount;
			return this;
		}

		public Factory setPrevLines(String[] prevLines) {
			this.prevLines = prevLines;
			return this;
		}

		public Factory setPrevLinesFrom(String[] prevData) {
			this.prevLines = prevData.clone();
			return this;
		}

		public DiffChunk build() {
			return new DiffChunk(this.prevLineNumber, this.nextLineNumber, 
								 this.prevLineCount, this.nextLineCount, 
								 this.prevLines, this.nextLines,
								 this.prevFileName, this.nextFileName,
								 this.prevFileDesc, this.nextFileDesc);			
		}

		/**
		 * Counts come from lines.length. File names and descriptions keep whatever was set before.
		 */
		public Factory createInsertion(int prevLineNumber, int nextLineNumber, String[] lines) {
			this.prevLineNumber = prevLineNumber;
			this.nextLineNumber = nextLineNumber;
			this.nextLineCount = lines.length;
			this.prevLineCount = 0;
			this.nextLines = lines;
			// A fresh empty array keeps isCopy false, unless lines itself is that same instance.
			this.prevLines = new String[0];
			return this;
		}
		
		public Factory createDeletion(int prevLineNumber, int nextLineNumber, String[] lines) {
			this.prevLineNumber = prevLineNumber;
			this.nextLineNumber = nextLineNumber;
			this.prevLineCount = lines.length;
			this.nextLineCount = 0;
			this.prevLines = lines;
			this.nextLines = new String[0];
			return this;
		}

		/**
		 * Only the count is recorded; both arrays are empty, so prevLines.length is 0 while
		 * prevLineCount is numLines.
		 */
		public Factory createDeletion(int prevLineNumber, int nextLineNumber, int numLines) {
			this.prevLineNumber = prevLineNumber;
			this.nextLineNumber = nextLineNumber;
			this.prevLineCount = numLines;
			this.nextLineCount = 0;
			this.prevLines = new String[0];
			this.nextLines = new String[0];
			return this;
		}
		
		/**
		 * Both arrays are cloned, so the result is never a copy, even if the same array is passed
		 * for both sides. File names are left unchanged.
		 */
		public Factory fromDiff(Diff d, String[] prevData, String[] nextData) {
			this.prevLineNumber = d.prevStartIdx;
			this.nextLineNumber = d.currStartIdx;
			this.prevLineCount = d.prevCount;
			this.nextLineCount = d.currCount;			
			this.setPrevLinesFrom(prevData);
			this.setNextLinesFrom(nextData);
			return this;
		}
		
		/**
		 * Arrays are shared by reference, so a copy chunk stays a copy.
		 */
		public Factory fromDiffChunk(DiffChunk d) {
			this.prevLineNumber = d.prevLineNumber;
			this.nextLineNumber = d.nextLineNumber;
			this.prevLineCount = d.prevLineCount;
			this.nextLineCount = d.nextLineCount;
			this.prevLines = d.prevLines;
			this.nextLines = d.nextLines;
			this.prevFileName = d.prevFileName;
			this.nextFileName = d.nextFileName;
			this.prevFileDesc = d.prevFileDesc;
			this.nextFileDesc = d.nextFileDesc;
			return this;
		}
	}

}

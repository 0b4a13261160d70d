package com.welvitro.diffs;

import com.welvitro.util.CompareUtils;

/**
 * Represents a transform from prevText to currText as detected by a diff engine.
 */
public final class Diff implements Comparable<Diff> {
	
	/** 1-based start index for LHS (original) */
	public int prevStartIdx;
	/** 1-based start index for RHS (current) */
	public int currStartIdx;
	
	/** Count of previous lines */
	public int prevCount;
	/** Count of new lines */
	public int currCount;
	
	/**
	 * Construct a new Diff object with the specified start indices and counts
	 */
	public Diff(int prevStartIdx, int prevCount, int currStartIdx, int currCount) {
		this.prevStartIdx = prevStartIdx;
		this.currStartIdx = currStartIdx;
		this.prevCount = prevCount;
		this.currCount = currCount;
	}
	
	
	public boolean isInsertion() {
		return (prevCount == 0);
	}
	
	public boolean isDeletion() {
		return (currCount == 0);
	}
	
	/**
	 * Only a modification needs both sides non-empty. A diff with both counts zero counts as both
	 * an insertion and a deletion.
	 */
	public boolean isModification() {
		return (currCount != 0 && prevCount != 0);
	}
	
	
	public int getLinesInserted() {
		return currCount;
	}
	public int getLinesDeleted() {
		return prevCount;
	}
	
	/**
	 * Get the diff required to transform currText into prevText.
	 * This is trivial (swap LHS with RHS) but semantically
	 * makes sense (since this is the "natural" operation of 
	 * applying a diff.) and may be more convenient and
	 * readable in context.
	 * 
	 * @return Reverse Diff object
	 */
	public Diff getReverse() {
		// Constructor arguments are start then count for each side, unlike the field order.
		return new Diff(  currStartIdx ,  currCount,
						  prevStartIdx ,  prevCount);
	}


	/**
	 * Indicates whether some other Diff object is "equal to" this one.
	 * The definition of "equality" for Diff is that all field values
	 * must be the same 
	 */
	@Override
	public boolean equals(Object x) {
		if (!(x instanceof Diff)) {
			return false;
		}
		Diff d = (Diff) x;
		return ((d.prevStartIdx == prevStartIdx) && (d.currStartIdx == currStartIdx) && 
				(d.prevCount ==  prevCount) && (d.currCount == currCount));
	}
	
	@Override
	public int hashCode() {
		// Shift-and-xor over the same four fields equals compares, so equal diffs always hash
		// alike.
		return ( (((currCount << 8 ^ prevCount) << 8) ^ prevStartIdx) << 8) ^ currStartIdx;
	}


	@Override
	public String toString() {
		return "[@" + prevStartIdx + ":" + prevCount + "]/[@" + currStartIdx + ":" + currCount + "]";
	}
	
	
	/**
	 * Allows sorting of a collection of Diff objects in RHS doc order
	 */
	public int compareTo(Diff o) {
		// Counts are ignored, so two diffs that differ only in counts compare as 0 even though
		// equals is false.
		int currCompare = CompareUtils.compare(currStartIdx, o.currStartIdx);
		if (currCompare != 0) {
			return currCompare;
		} else {
			return CompareUtils.compare(prevStartIdx, o.prevStartIdx);
		}
	}
}

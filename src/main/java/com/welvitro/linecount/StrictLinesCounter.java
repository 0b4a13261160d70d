/*
 * Each count starts from getCountedLines, a per-line mask of the lines that count, which
 * subclasses narrow. Single-content counts sum the mask. Two-content counts sum it within each
 * diff range on either side, then split the result into modified, added and removed.
 */
package com.welvitro.linecount;

import com.welvitro.diffs.Diff;
import com.welvitro.filetypes.coloring.IContentSource;

import java.util.Arrays;

/**
 * Counts all lines of content; between two contents, the lines added, removed and modified.
 */
public class StrictLinesCounter implements ITextLinesCounter
{
    protected final IContentSourceLineSplitter lineSplitter;
    private final IContentSourceDifferencer differencer;

    public StrictLinesCounter( IContentSourceLineSplitter lineSplitter, IContentSourceDifferencer differencer )
    {
        this.lineSplitter = lineSplitter;
        this.differencer = differencer;
    }

    /**
     * @return for each line of the content, whether this counter counts it
     */
    protected boolean[] getCountedLines( IContentSource source )
    {
        // The mask has one entry per line, all set, so every line counts.
        boolean[] counted = new boolean[LineCountUtils.getLineCount( source.getContent(), lineSplitter.getLines( source ) )];
        Arrays.fill( counted, true );
        return counted;
    }

    @Override
    public Counts count( IContentSource content )
    {
        Counts counts = new Counts();
        // Integer.MAX_VALUE as the count means the whole mask.
        counts.lines = countLines( getCountedLines( content ), 0, Integer.MAX_VALUE );
        return counts;
    }

    @Override
    public Counts count( IContentSource leftContent, IContentSource rightContent )
    {
        boolean[] left = getCountedLines( leftContent );
        boolean[] right = getCountedLines( rightContent );

        Counts counts = new Counts();
        // The total is the number of counted lines in the right content.
        counts.lines = countLines( right, 0, Integer.MAX_VALUE );
        for( Diff diff : differencer.getDiffs( leftContent, rightContent ) )
        {
            // The diff's previous range is counted against the left mask, and its current range
            // against the right mask.
            int removed = countLines( left, diff.prevStartIdx, diff.prevCount );
            int added = countLines( right, diff.currStartIdx, diff.currCount );
            // Removed and added lines are paired as modified. For example, 3 counted lines removed
            // and 5 added give 3 modified, 0 removed and 2 added.
            int modified = Math.min( removed, added );
            counts.linesModified += modified;
            counts.linesRemoved += removed - modified;
            counts.linesAdded += added - modified;
        }
        // Modified lines leave the line count unchanged, so the delta is just added minus removed.
        counts.linesDelta = counts.linesAdded - counts.linesRemoved;
        return counts;
    }

    private static int countLines( boolean[] counted, int start, int count )
    {
        int result = 0;
        // The range is clipped at the mask's end. Testing k - start < count, rather than k < start
        // + count, keeps Integer.MAX_VALUE from overflowing.
        for( int k = start; k < counted.length && k - start < count; k++ )
            if( counted[k] )
                result++;
        return result;
    }

    @Override
    public String metricsUnit()
    {
        return "LOC";
    }
}

package com.welvitro.linecount;

import com.welvitro.diffs.Diff;
import com.welvitro.filetypes.ParsePoint;
import com.welvitro.filetypes.coloring.IContentSource;

import java.util.List;

/**
 * An object that can count the number of text lines in content.
 * 
 * Implementations must be thread-safe.
 */
public interface ITextLinesCounter
{
    /**
     * Plain mutable holder. Any field a counter does not set reads as zero.
     */
    public class Counts
    {
        public int lines = 0;
        public int linesAdded = 0;
        public int linesRemoved = 0;
        public int linesModified = 0;
        public int linesDelta = 0;
    }

    public static interface IContentSourceSyntaxColorer
    {
        List<ParsePoint> getSyntax( IContentSource source );
    }

    public static interface IContentSourceLineSplitter
    {
        List<ParsePoint> getLines( IContentSource source );
    }

    public static interface IContentSourceDifferencer
    {
        Diff[] getDiffs( IContentSource lhs, IContentSource rhs );
    }

    /**
     * Counts a single source; only the lines total is expected to matter here.
     */
    Counts count( IContentSource content );

    /**
     * Compares two versions, so the added, removed, modified and delta fields apply.
     */
    Counts count( IContentSource leftContent, IContentSource rightContent );

    /**
     * The unit of measurement used by this object.
     * Examples:
     *   LOC
     *   SLOC-only   
     *   
     * @return
     */
    String metricsUnit();
}

package com.welvitro.linecount;

import com.welvitro.filetypes.FileTypeBase;

/**
 * The line counts of one file. The metrics are, in order: LOC (all lines), wLOC (blank lines),
 * cLOC-only (lines with a comment and no code), cLOC (lines with a comment), sLOC-only (lines with
 * code and no comment), sLOC (lines with code) and statements. A file of unknown type has
 * null type and metrics.
 */
public final class LineCountResult
{
    public final String path;
    public final FileTypeBase fileType;
    /**
     * Indexed 0 to 6 in the order above; the array is stored as given, not copied.
     */
    public final int[] metrics;

    public LineCountResult( String path, FileTypeBase fileType, int[] metrics )
    {
        this.path = path;
        this.fileType = fileType;
        this.metrics = metrics;
    }
}

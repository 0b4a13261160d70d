/*
 * Narrows the counted lines to those holding code and no comment, and reuses the inherited total
 * and diff arithmetic unchanged.
 */
package com.welvitro.linecount;

import com.welvitro.filetypes.coloring.IContentSource;

/**
 * Counts the source lines of content (lines with code and no comment), using its syntax.
 */
public class SourceLinesCounter extends StrictLinesCounter
{
    private final IContentSourceSyntaxColorer syntaxColorer;

    public SourceLinesCounter( IContentSourceLineSplitter lineSplitter, IContentSourceDifferencer differencer,
            IContentSourceSyntaxColorer syntaxColorer )
    {
        super( lineSplitter, differencer );
        this.syntaxColorer = syntaxColorer;
    }

    @Override
    protected boolean[] getCountedLines( IContentSource source )
    {
        // Line kinds come from the content's lines and its parsed syntax, one entry per line.
        int[] kinds = LineCountUtils.getLineKinds( source.getContent(), lineSplitter.getLines( source ),
                syntaxColorer.getSyntax( source ) );
        boolean[] counted = new boolean[kinds.length];
        for( int k = 0; k < kinds.length; k++ )
            counted[k] = kinds[k] == LineCountUtils.CODE;
        return counted;
    }

    @Override
    public String metricsUnit()
    {
        return "SLOC-only";
    }
}

/*
 * Builds DEFAULT_COUNTER and SLOC_COUNTER from shared helpers. These are a line splitter backed by
 * one ParseLinesCache, a differencer that turns both sides into line texts for DiffUtils, and a
 * syntax parser over the source's file type. getLineKinds combines line ParsePoints with syntax
 * ParsePoints into a bitmask for each line. The helper fields are declared before the counters, so
 * static initialization has set them by the time the counters are constructed.
 */
package com.welvitro.linecount;

import com.welvitro.diffs.Diff;
import com.welvitro.diffs.DiffUtils;
import com.welvitro.filetypes.FileTypeUtils;
import com.welvitro.filetypes.ParseLinesCache;
import com.welvitro.filetypes.ParsePoint;
import com.welvitro.filetypes.coloring.IContentSource;

import java.util.List;

/**
 * Shared line counters and the helpers they are built from.
 */
public class LineCountUtils
{
    static final ITextLinesCounter.IContentSourceLineSplitter lineSplitter =
        new ITextLinesCounter.IContentSourceLineSplitter()
        {
            @Override
            public List<ParsePoint> getLines( IContentSource source )
            {
                return parseLinesCache.getLines( source );
            }

            // This single cache instance is shared by every caller of lineSplitter, including both
            // counters and the differencer.
            ParseLinesCache parseLinesCache = new ParseLinesCache( 300000 );
        };

    static final ITextLinesCounter.IContentSourceDifferencer differencer =
        new ITextLinesCounter.IContentSourceDifferencer()
        {
            @Override
            public Diff[] getDiffs( IContentSource before, IContentSource after )
            {
                // Both sides go through the shared splitter, so lines already split for counting
                // are served from its cache.
                List<ParsePoint> beforeLines = LineCountUtils.lineSplitter.getLines( before );
                List<ParsePoint> afterLines = LineCountUtils.lineSplitter.getLines( after );

                String[] beforeLineTexts = new String[beforeLines.size()];
                int beforeIdx = 0;
                String beforeContent = before.getContent();
                // Each ParsePoint is cut out of the content, so the diff compares whole line texts
                // rather than characters.
                for( ParsePoint pp : beforeLines )
                    beforeLineTexts[beforeIdx++] = pp.substring( beforeContent );

                String[] afterLineTexts = new String[afterLines.size()];
                int afterIdx = 0;
                String afterContent = after.getContent();
                for( ParsePoint pp : afterLines )
                    afterLineTexts[afterIdx++] = pp.substring( afterContent );

                return DiffUtils.computeDifferences( beforeLineTexts, afterLineTexts );
            }
        };

    static final ITextLinesCounter.IContentSourceSyntaxColorer syntaxColorer =
        new ITextLinesCounter.IContentSourceSyntaxColorer()
        {
            @Override
            public List<ParsePoint> getSyntax( IContentSource source )
            {
                return FileTypeUtils.parseContent( source.getFileType(), source.getContent() );
            }
        };

    /**
     * The two kinds are separate bits, so a line holding both code and a comment gets 3.
     */
    static final int CODE = 1;
    static final int COMMENT = 2;

    /**
     * @return the number of lines of the content: the empty line after a final line end is no line
     */
    static int getLineCount( String content, List<ParsePoint> lines )
    {
        // If the splitter yields three line points for "a\nb\n", the count is 2, because the empty
        // line after the final newline is not counted.
        return lines.size() - ( FileTypeUtils.endsWithNewLine( content ) ? 1 : 0 );
    }

    /**
     * @return the kind of each line of the content: its CODE and COMMENT bits, 0 for a blank line
     */
    static int[] getLineKinds( String content, List<ParsePoint> lines, List<ParsePoint> syntax )
    {
        // Sizing by getLineCount leaves no slot for the empty trailing line, which has no
        // non-whitespace character to mark.
        int[] kinds = new int[getLineCount( content, lines )];
        int line = 0;
        // Only non-whitespace characters mark a line, so a blank or whitespace-only line stays 0.
        // For example, the line "x = 1; // c" gets CODE from x and COMMENT from the comment,
        // giving 3. The line index only moves forward, so both lists must be in ascending position
        // order.
        for( ParsePoint pp : syntax )
            for( int pos = pp.start; pos <= pp.end; pos++ )
                if( !Character.isWhitespace( content.charAt( pos ) ) )
                {
                    // This skips lines that end before pos until it reaches the line containing
                    // pos.
                    while( lines.get( line ).end < pos )
                        line++;
                    kinds[line] |= pp.nature == ParsePoint.Nature.COMMENT ? COMMENT : CODE;
                }
        return kinds;
    }

    /**
     * The default counter -- counts all lines in content.
     */
    public static final ITextLinesCounter DEFAULT_COUNTER = new StrictLinesCounter( lineSplitter, differencer );

    /**
     * A counter of source lines, which also uses the syntax of the content.
     */
    public static final ITextLinesCounter SLOC_COUNTER = new SourceLinesCounter( lineSplitter, differencer,
            syntaxColorer );
}

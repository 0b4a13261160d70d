package com.welvitro.filetypes.coloring;

import com.welvitro.filetypes.FileTypeBase;
import com.welvitro.filetypes.FileTypeUtils;
import com.welvitro.filetypes.ParsePoint;
import com.welvitro.text.PairReplacerRecipe;
import com.welvitro.text.SgmlStringReplacerRecipe;

import java.util.List;

/**
 * Turns the parse points of a file into start/stop tag pairs, one or more per line, so each line
 * of the HTML output is wrapped on its own.
 */
public final class SyntaxColoringHtml
{
    private static final String EMPTY_LINE_INSERTION_TEXT = "&nbsp;";

    /**
     * Creates a SgmlStringReplacerRecipe which colorizes the content of source
     *  
     * @param source
     * @param ppLines
     * @param tags
     * @return
     */
    public static SgmlStringReplacerRecipe getColorRecipe( IContentSource source, List<ParsePoint> ppLines, ISyntaxColorTags tags )
    {
        String content = source.getContent();
        SgmlStringReplacerRecipe recipe = new SgmlStringReplacerRecipe();
        addSyntaxColorings( recipe, content, source.getFileType(), ppLines, tags );

        return recipe;
    }

    /**
     * Creates a SgmlStringReplacerRecipe which colorize the content with the provided fileType
     * @param fileType
     * @param content
     * @param tags
     * @return
     */
    public static PairReplacerRecipe getColorRecipe( FileTypeBase fileType, String content, ISyntaxColorTags tags )
    {
        List<ParsePoint> ppLines = FileTypeUtils.parseLines( content );
        // The lines are split from the same string that is colored, so both sets of positions
        // refer to the same text.
        return getColorRecipe( new ContentSourceString( fileType, content, null ), ppLines, tags );
    }

    /*
     * Adds syntax markup elements to the supplied recipe.
     * @param recipe The recipe receiving a markup element pair for each colored chunk.
     * @param content The content to mark up.
     * @param fileType Provides rendering attribute information.
     * @param linesList ParsePoints which delimit lines of content.
     */
    public static void addSyntaxColorings( PairReplacerRecipe recipe, String content, FileTypeBase fileType,
            List<ParsePoint> linesList, ISyntaxColorTags colorer )
    {
        List<ParsePoint> pp = FileTypeUtils.parseContent( fileType, content );

        // ParsePoint end is inclusive, which is why every stop below is end + 1.
        ParsePoint[] lines = linesList.toArray( new ParsePoint[linesList.size()] );
        ParsePoint[] colors = pp.toArray( new ParsePoint[pp.size()] );

        int numLines = lines.length;
        int lineIdx = 0;
        int colorIdx = 0;

        // With no lines or no color points, the recipe gets no markup at all.
        if( lines.length > 0 && colors.length > 0 )
        {
            ParsePoint currLine = lines[0];
            ParsePoint currColor = colors[0];
            int tagStartIdx = 0;
            while( lineIdx < numLines )
            {
                // Skips color points that end before this line. When they run out, the last one
                // stays current and colors the rest.
                while( currColor.end < currLine.start )
                {
                    if( ++colorIdx < colors.length )
                        currColor = colors[colorIdx];
                    else
                        break;
                }

                // Check if the whole line is colored the same and set tagStartIdx appropriately
                if( currColor.start <= currLine.start )
                    tagStartIdx = currLine.start;

                // A start past the end marks an empty line.
                if( currLine.start <= currLine.end )
                {
                    while( currColor.end < currLine.end )
                    {
                        // The syntax element is smaller than the line.  Emit the tag for the chunk.
                        recipe.addMarkupElementPair( tagStartIdx, currColor.end + 1, colorer
                                .getStartTag( currColor.nature ), colorer.getStopTag( currColor.nature ) );
                        // After the last color point, the remainder of the line keeps that point's
                        // nature.
                        if( ++colorIdx < colors.length )
                        {
                            currColor = colors[colorIdx];
                            tagStartIdx = currColor.start;
                        }
                        else
                            break;
                    }

                    // Emit a tag for remainder of line.
                    recipe.addMarkupElementPair( tagStartIdx, currLine.end + 1, colorer.getStartTag( currColor.nature ),
                            colorer.getStopTag( currColor.nature ) );
                }
                else
                {
                    // Empty line (start past end): the trailing line after a final newline is shifted past
                    // the newline, any other empty line gets a filler so it stays visible.
                    if( lineIdx == numLines - 1 && endsWithNewLine( content ) )
                    {
                        // With a start of 10 and an end of 9, the pair covers 11 to 11 instead of
                        // 10 to 10.
                        recipe.addMarkupElementPair( tagStartIdx + 1, currLine.end + 2,
                                colorer.getStartTag( currColor.nature ), colorer.getStopTag( currColor.nature ) );
                    }
                    else
                    {
                        recipe.addMarkupElementPair( tagStartIdx, currLine.end + 1,
                                colorer.getStartTag( currColor.nature ) + EMPTY_LINE_INSERTION_TEXT,
                                colorer.getStopTag( currColor.nature ) );
                    }
                }

                // Lines are visited in order and color points only move forward, so both lists
                // must be sorted by position.
                if( ++lineIdx < numLines )
                    currLine = lines[lineIdx];
                else
                    break;
            }
        }
    }

    private static boolean endsWithNewLine( String input )
    {
        // A lone "\r" also counts, so old Mac line endings get the same trailing-line handling.
        return input.endsWith( "\n" ) || input.endsWith( "\r" );
    }
}

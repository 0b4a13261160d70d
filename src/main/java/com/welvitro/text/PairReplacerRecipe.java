package com.welvitro.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A recipe of markup element pairs to insert into a content: each pair's start tag goes before
 * its start offset and its stop tag before its end offset (exclusive).
 */
public abstract class PairReplacerRecipe
{
    /** The tags in the order they were added, each with its offset. */
    private final List<Markup> markups;

    protected PairReplacerRecipe()
    {
        markups = new ArrayList<Markup>();
    }

    protected PairReplacerRecipe( PairReplacerRecipe other )
    {
        // Copies the list, so tags added later to either recipe don't show in the other.
        markups = new ArrayList<Markup>( other.markups );
    }

    public void addMarkupElementPair( int start, int end, String startTag, String stopTag )
    {
        markups.add( new Markup( start, startTag ) );
        markups.add( new Markup( end, stopTag ) );
    }

    /**
     * @return the content with the tags inserted, the content itself escaped
     */
    public String apply( String content )
    {
        // a stable sort: at one offset the tags keep the order they were added in
        List<Markup> sorted = new ArrayList<Markup>( markups );
        Collections.sort( sorted );

        StringBuilder result = new StringBuilder( content.length() * 2 );
        int done = 0;
        // Example: pairs (0, 3, "<b>", "</b>") and (3, 5, "<i>", "</i>"), added in that order,
        // turn "abcde" into "<b>abc</b><i>de</i>".
        for( Markup markup : sorted )
        {
            // Only the content between tags is escaped, never the tags. Offsets must lie within
            // the content; sorting keeps done no greater than the next offset.
            result.append( escape( content.substring( done, markup.offset ) ) ).append( markup.tag );
            done = markup.offset;
        }
        return result.append( escape( content.substring( done ) ) ).toString();
    }

    protected abstract String escape( String text );

    private static final class Markup implements Comparable<Markup>
    {
        final int offset;
        final String tag;

        Markup( int offset, String tag )
        {
            this.offset = offset;
            this.tag = tag;
        }

        public int compareTo( Markup other )
        {
            return offset - other.offset;
        }
    }
}

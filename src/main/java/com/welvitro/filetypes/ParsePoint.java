/*
 * Holds one classified range of a text in mutable public fields, with inclusive start and end
 * offsets. Equality and hashing use only the offsets, so points over the same range are equal
 * whatever their nature.
 */
package com.welvitro.filetypes;

public final class ParsePoint
{
    /**
     * OTHER marks unclassified text and INNER a span that a nested type parses again.
     */
    public enum Nature
    {
        OTHER,
        COMMENT,
        KEYWORD,
        FUNCTIONAL,
        CONSTANT,
        INNER
    }

    public ParsePoint( Nature nature, int start, int end )
    {
        this.nature = nature;
        this.start = start;
        this.end   = end;
    }

    public String substring( String target )
    {
        // end is inclusive, so [3,5] yields three characters and an empty range has end = start -
        // 1.
        return target.substring( start, end + 1 );
    }

    public boolean equals( Object x )
    {
        return x instanceof ParsePoint && ((ParsePoint) x).start == start && ((ParsePoint) x).end == end;
    }

    public int hashCode()
    {
        // Uses start alone, which stays consistent with equals.
        return start;
    }

    public String toString()
    {
        return "PP(" + nature + "): [ " + start + ", " + end + " ]";
    }

    public Nature       nature;
    public int            start;
    public int            end;
}

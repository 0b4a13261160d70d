package com.welvitro.text;

import org.apache.commons.lang.StringUtils;

/**
 * A pair replacer recipe for SGML (HTML, XML) output: the content is escaped for SGML.
 */
public class SgmlStringReplacerRecipe extends PairReplacerRecipe
{
    public SgmlStringReplacerRecipe()
    {
    }

    public SgmlStringReplacerRecipe( SgmlStringReplacerRecipe other )
    {
        super( other );
    }

    @Override
    protected String escape( String text )
    {
        // replaceEach works in one pass, so the "&" of an inserted "&lt;" is not escaped again:
        // "a<b" becomes "a&lt;b".
        return StringUtils.replaceEach( text, new String[] { "&", "<", ">", "\"" },
                new String[] { "&amp;", "&lt;", "&gt;", "&quot;" } );
    }
}

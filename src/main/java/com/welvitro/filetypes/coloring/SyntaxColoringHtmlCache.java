/*
 * Caches HTML syntax-coloring recipes so that repeated requests for the same content reuse one
 * computed result. getColorRecipe skips content longer than maxHighlightSize. Otherwise it asks a
 * Guava-built cache, whose loader ColoringFactory runs SyntaxColoringHtml.getColorRecipe with this
 * instance's tags. Each caller receives a new SgmlStringReplacerRecipe constructed from the cached
 * one. Entries are weighed through CacheableKeyWeigher with a maximum total weight, and
 * CacheableColoring reports content length as its cost. The cache bound is therefore given in
 * content length.
 */
package com.welvitro.filetypes.coloring;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.welvitro.collections.CacheableKey;
import com.welvitro.collections.CacheableKeyWeigher;
import com.welvitro.collections.GuavaCache;
import com.welvitro.collections.ILruCache;
import com.welvitro.filetypes.FileTypeBase;
import com.welvitro.filetypes.ParsePoint;
import com.welvitro.text.PairReplacerRecipe;
import com.welvitro.text.SgmlStringReplacerRecipe;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.List;

public class SyntaxColoringHtmlCache
{
    /**
     * This is the cache request. It carries the source and line list so the loader can compute a
     * coloring on a miss, and it builds its id only from the charset, the file type title and the
     * content MD5.
     */
    final class CacheableColoring extends CacheableKey<ColoringBean>
    {
        private final IContentSource source;
        /**
         * The line list is used only by the loader and does not enter getUniqueId.
         */
        private List<ParsePoint> lines;

        CacheableColoring( IContentSource source, List<ParsePoint> lines )
        {
            this.source = source;
            this.lines = lines;
        }

        @Override
        public long getCost()
        {
            // This is a byte count for byte-array sources and a char count for string sources.
            return source.getContentLength();
        }

        @Override
        public Object getUniqueId()
        {
            // For example, charset UTF-8 and a file type titled T give "UTF-8_T_" followed by the
            // hash, while a null charset puts "default" in front and a null file type leaves an
            // empty middle part.
            Charset cs = source.getCharset();
            FileTypeBase fileType = source.getFileType();
            return ( cs == null ? "default" : cs.name() ) + '_' + ( fileType == null ? "" : fileType.getTitle() ) + '_'
                + source.getContentMd5();
        }
    }

    /**
     * @param cacheCost The maximum content length the coloring cache can store.
     */
    public SyntaxColoringHtmlCache( int cacheCost )
    {
        // This constructor colors with the built-in HTML_TAGS.
        this( cacheCost, HTML_TAGS );
    }

    /**
     * @param cacheCost The maximum content length the coloring cache can store.
     */
    public SyntaxColoringHtmlCache( int cacheCost, ISyntaxColorTags tags )
    {
        // maximumWeight caps the summed weight of the entries, and Guava evicts entries to stay
        // under it.
        coloringCache = GuavaCache.wrap( CacheBuilder.newBuilder().weigher( CacheableKeyWeigher.INSTANCE ).maximumWeight(
            cacheCost ).build( new ColoringFactory() ) );

        this.tags = tags;
    }

    public SgmlStringReplacerRecipe getColorRecipe( IContentSource source, List<ParsePoint> lines )
    {
        // Content over the limit gets an empty recipe and is neither looked up in the cache nor
        // stored in it.
        if( source.getContentLength() > maxHighlightSize )
            return new SgmlStringReplacerRecipe();

        // On a miss, the loader computes the coloring through ColoringFactory before this call
        // returns.
        ColoringBean bean = coloringCache.get( getCacheableColoring( source, lines ) );
        return new SgmlStringReplacerRecipe( bean.recipeConfig );
    }

    public int getSize()
    {
        return coloringCache.size();
    }

    public long getCost()
    {
        return coloringCache.getCost();
    }

    public long getMaxCost()
    {
        return coloringCache.getMaxCost();
    }

    public void setMaxCost( long cacheCost )
    {
        coloringCache.setMaxCost( cacheCost );
    }

    public long getMaxHighlightSize()
    {
        return maxHighlightSize;
    }

    /**
     * The maximum size of content the cache will try to color.
     * In other words, content with a size larger than maxHighlightSize
     * will not be colored.
     * 
     * @param maxHighlightSize
     */
    public void setMaxHighlightSize( long maxHighlightSize )
    {
        this.maxHighlightSize = maxHighlightSize;
    }

    public void clear()
    {
        coloringCache.clear();
    }

    public int getCacheRequests()
    {
        return coloringCache.getCacheQueries();
    }

    /** 
     * Factory method for the class CacheableColoring.
     * 
     * @param source 
     * @param lines
     * @return
     */
    CacheableColoring getCacheableColoring( IContentSource source, List<ParsePoint> lines )
    {
        return new CacheableColoring( source, lines );
    }

    public double getHitRate()
    {
        return coloringCache.getHitRate();
    }

    /**
     * This class is an inner class so that load can read the outer tags field. It always wraps its
     * result with Optional.of, never returning an absent value.
     */
    final class ColoringFactory extends CacheLoader<CacheableColoring, Optional<ColoringBean>>
    {
        @Override
        public Optional<ColoringBean> load( CacheableColoring coloring ) throws Exception
        {
            SgmlStringReplacerRecipe recipe = SyntaxColoringHtml.getColorRecipe( coloring.source, coloring.lines, tags );
            return Optional.of( new ColoringBean( recipe ) );
        }
    }

    /**
     * Holds the computed recipe, and getReplacements returns that same instance, unlike
     * getColorRecipe, which builds a new recipe from it.
     */
    static final class ColoringBean
    {
        public ColoringBean( SgmlStringReplacerRecipe recipeConfig )
        {
            super();
            this.recipeConfig = recipeConfig;
        }

        private SgmlStringReplacerRecipe recipeConfig;

        public PairReplacerRecipe getReplacements()
        {
            return recipeConfig;
        }
    }

    final ILruCache<ColoringBean, CacheableColoring> coloringCache;

    private final ISyntaxColorTags tags;

    /**
     * OTHER maps to empty strings, so plain text gets no wrapper. COMMENT, KEYWORD, FUNCTIONAL and
     * CONSTANT open a span with a CSS class, and INNER uses an inline italic style. A nature not
     * put here makes EnumMap.get return null.
     */
    private final static ISyntaxColorTags HTML_TAGS = new ISyntaxColorTags()
    {
        @Override
        public String getStopTag( ParsePoint.Nature nature )
        {
            return endTags.get( nature );
        }

        @Override
        public String getStartTag( ParsePoint.Nature nature )
        {
            return startTags.get( nature );
        }

        EnumMap<ParsePoint.Nature, String> startTags = new EnumMap<ParsePoint.Nature, String>( ParsePoint.Nature.class );
        EnumMap<ParsePoint.Nature, String> endTags = new EnumMap<ParsePoint.Nature, String>( ParsePoint.Nature.class );

        {
            // This initializer block runs after the two map field initializers above it because of
            // their textual order. Moving it before them would leave the maps null here.
            startTags.put( ParsePoint.Nature.OTHER, "" );
            startTags.put( ParsePoint.Nature.COMMENT, "<span class=\"CodeComment\">" );
            startTags.put( ParsePoint.Nature.KEYWORD, "<span class=\"CodeKeyword\">" );
            startTags.put( ParsePoint.Nature.FUNCTIONAL, "<span class=\"CodeFunc\">" );
            startTags.put( ParsePoint.Nature.CONSTANT, "<span class=\"CodeConstant\">" );
            startTags.put( ParsePoint.Nature.INNER, "<span style=\"font-style: italic;\">" );

            endTags.put( ParsePoint.Nature.OTHER, "" );
            endTags.put( ParsePoint.Nature.COMMENT, "</span>" );
            endTags.put( ParsePoint.Nature.KEYWORD, "</span>" );
            endTags.put( ParsePoint.Nature.FUNCTIONAL, "</span>" );
            endTags.put( ParsePoint.Nature.CONSTANT, "</span>" );
            endTags.put( ParsePoint.Nature.INNER, "</span>" );
        }
    };

    /**
     * The field is volatile so a value set by setMaxHighlightSize on one thread is seen by
     * getColorRecipe on others. It is compared against getContentLength.
     */
    private volatile long maxHighlightSize = 500000; // 500k by default
}

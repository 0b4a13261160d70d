/*
 * Caches the line ranges from FileTypeUtils.parseLines in an LruCache, with one shared instance
 * sized by a system property. getLines wraps a content source in a CacheableParsePoints. That
 * wrapper builds the cache key from charset and content MD5, parses lazily and reports its line
 * count as cost. ParsePointsFactory builds entries by asking the wrapper itself, and the other
 * methods pass statistics and limits through to the cache.
 */
package com.welvitro.filetypes;

import com.welvitro.collections.CacheableFactory;
import com.welvitro.collections.ICacheable;
import com.welvitro.collections.LruCache;
import com.welvitro.filetypes.coloring.IContentSource;
import com.welvitro.util.Strings;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseLinesCache
{
	private LruCache<List<ParsePoint>, CacheableParsePoints> cache;

	public ParseLinesCache( int maxParsePoints )
	{
		cache = new LruCache<List<ParsePoint>, CacheableParsePoints>(
				new ParsePointsFactory(), 2, maxParsePoints );
	}

	public List<ParsePoint> getLines( IContentSource source )
	{
		return cache.get( new CacheableParsePoints( source ) );
	}

	private static final class CacheableParsePoints implements ICacheable<List<ParsePoint>>
	{
		private IContentSource source;
		private List<ParsePoint> points;

		public CacheableParsePoints( IContentSource source )
		{
			this.source = source;
		}

		public long getCost()
		{
			// Parses the content if not yet done; 10 lines cost 10, or 11 when the text ends with
			// a newline.
			return createTargetObject().size();
		}

		public Object getUniqueId()
		{
			Charset cs = source.getCharset();
			// Sources with equal content and charset share one key; a null charset yields
			// "default" before the digest.
			return ( cs == null ? "default" : cs.name() ) + '_' + source.getContentMd5();
		}

		private List<ParsePoint> createTargetObject()
		{
			// Parses at most once per wrapper, so getCost and the factory reuse one list.
			if( points == null )
			{
				points = FileTypeUtils.parseLines( source.getContent() );
			}

			return points;
		}
	}

	private static final class ParsePointsFactory implements CacheableFactory<List<ParsePoint>, CacheableParsePoints>
	{
		public List<ParsePoint> createTargetObject( CacheableParsePoints id )
		{
			return id.createTargetObject();
		}

		public Map<CacheableParsePoints, List<ParsePoint>> createTargetObjects(
				List<CacheableParsePoints> ids )
		{
			// Keys are the wrapper instances, compared by identity since equals is not overridden.
			HashMap<CacheableParsePoints, List<ParsePoint>> result = new HashMap<CacheableParsePoints, List<ParsePoint>>();
			for( CacheableParsePoints id : ids )
			{
				result.put( id, createTargetObject( id ) );
			}

			return result;
		}
	}

	public int getSize()
	{
		return cache.size();
	}

	public long getCost()
	{
		return cache.getCost();
	}

	public long getMaxCost()
	{
		return cache.getMaxCost();
	}

	public void setMaxCost( long cost )
	{
		cache.setMaxCost( cost );
	}

	public int getCacheRequests()
	{
		return cache.getCacheQueries();
	}

	public double getHitRate()
	{
		return cache.getHitRate();
	}

	public void clear()
	{
		cache.clear();
	}

	/**
	 * DEFAULT_CACHE_SIZE is a compile-time constant, so it is usable here though declared below.
	 */
	public static final ParseLinesCache INSTANCE = initializeParseLinesCache();

	private static final int DEFAULT_CACHE_SIZE = 5 * 1024 * 1024;

	private static final ParseLinesCache initializeParseLinesCache()
	{
		String cacheSizeString = System.getProperty( "com.welvitro.lines.cache.size" );
		// 5 * 1024 * 1024 = 5242880 is the fallback; the result becomes the maximum cost in line
		// points.
		int cacheSize = Strings.parseMemorySize( cacheSizeString, DEFAULT_CACHE_SIZE );
		return new ParseLinesCache( cacheSize );
	}
}

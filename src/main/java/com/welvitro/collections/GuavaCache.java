package com.welvitro.collections;

import com.google.common.base.Optional;
import com.google.common.cache.LoadingCache;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An {@link ILruCache} over a Guava loading cache of cacheable keys, counting its own queries and
 * hits, and holding to the maximum cost given with {@link #setMaxCost(long)}.
 */
public final class GuavaCache<V, K extends ICacheable<V>> implements ILruCache<V, K>
{
    private final LoadingCache<K, Optional<V>> cache;
    /**
     * Use order is tracked apart from the Guava cache. It can still hold keys the cache dropped on
     * its own until holdToMaxCost prunes them.
     */
    private final Set<K> leastRecentFirst = new LinkedHashSet<K>();
    private long maxCost = Long.MAX_VALUE;
    private int queries;
    private int hits;

    private GuavaCache( LoadingCache<K, Optional<V>> cache )
    {
        this.cache = cache;
    }

    public static <V, K extends ICacheable<V>> GuavaCache<V, K> wrap( LoadingCache<K, Optional<V>> cache )
    {
        return new GuavaCache<V, K>( cache );
    }

    public synchronized V get( K key )
    {
        queries++;
        // The hit is counted before getUnchecked, which loads a missing value through the cache's
        // loader.
        if( cache.getIfPresent( key ) != null )
            hits++;
        // Values are wrapped in Optional because a Guava cache cannot hold null; an absent result
        // is cached and returned as null.
        V value = cache.getUnchecked( key ).orNull();
        // Removing and re-adding moves the key to the end of the insertion-ordered set, marking it
        // most recent.
        leastRecentFirst.remove( key );
        leastRecentFirst.add( key );
        holdToMaxCost( key );
        return value;
    }

    /** Drops other entries, least recently used first, and last the one just used, while the cost is over the maximum. */
    private void holdToMaxCost( K justUsed )
    {
        // Keys the cache already evicted are dropped here, so the loop below only invalidates live
        // entries.
        leastRecentFirst.retainAll( cache.asMap().keySet() );
        Iterator<K> keys = leastRecentFirst.iterator();
        // getCost sums over all keys on every pass.
        while( getCost() > maxCost && keys.hasNext() )
        {
            K key = keys.next();
            if( !key.equals( justUsed ) )
                cache.invalidate( key );
        }
        // The entry just used goes only if it alone still exceeds the maximum. With max 10 and key
        // cost 15, get still returns the value but does not keep it.
        if( justUsed != null && getCost() > maxCost )
            cache.invalidate( justUsed );
    }

    public int size()
    {
        return ( int )cache.size();
    }

    public long getCost()
    {
        long cost = 0;
        for( K key : cache.asMap().keySet() )
            cost += key.getCost();
        return cost;
    }

    public long getMaxCost()
    {
        return maxCost;
    }

    public synchronized void setMaxCost( long maxCost )
    {
        this.maxCost = maxCost;
        holdToMaxCost( null );
    }

    public synchronized int getCacheQueries()
    {
        return queries;
    }

    public synchronized double getHitRate()
    {
        return queries == 0 ? 0 : ( double )hits / queries;
    }

    public void clear()
    {
        cache.invalidateAll();
    }
}

/*
 * Caches the objects a CacheableFactory creates, keyed by each key's unique id, and keeps a
 * running total of their costs. get returns a held object or creates one. It then evicts the least
 * recently used entries while the total is over maxCost and more than minEntries remain, and
 * setMaxCost runs the same eviction. Queries and hits are counted for getHitRate.
 */
package com.welvitro.collections;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache keyed by the keys' unique ids: while the cost held is over the
 * maximum and more than the minimum number of entries are held, the least recently used goes.
 */
public class LruCache<T, K extends ICacheable<T>> implements ILruCache<T, K>
{
    private final CacheableFactory<T, K> factory;
    private final int minEntries;
    private long maxCost;
    private long cost;
    private int queries;
    private int hits;
    /**
     * Access order, set by the true flag, moves an entry to the end on get and put, so iteration
     * runs least recently used first.
     */
    private final LinkedHashMap<Object, Entry<T>> entries = new LinkedHashMap<Object, Entry<T>>( 16, 0.75f, true );

    public LruCache( CacheableFactory<T, K> factory, int minEntries, long maxCost )
    {
        this.factory = factory;
        this.minEntries = minEntries;
        this.maxCost = maxCost;
    }

    public synchronized T get( K key )
    {
        queries++;
        // Different key objects with equal unique ids share one entry.
        Entry<T> entry = entries.get( key.getUniqueId() );
        if( entry != null )
        {
            hits++;
            return entry.value;
        }

        // The cost is stored in the entry so that eviction subtracts exactly what was added.
        entry = new Entry<T>( factory.createTargetObject( key ), key.getCost() );
        entries.put( key.getUniqueId(), entry );
        cost += entry.cost;
        // With minEntries 0 and maxCost 10, a new entry costing 15 empties the cache, but its
        // value is still returned.
        evict();
        return entry.value;
    }

    private void evict()
    {
        Iterator<Entry<T>> leastRecentFirst = entries.values().iterator();
        // With maxCost 10, minEntries 1 and costs 4, 4, 4 oldest first, the total is 12, so the
        // oldest goes and the loop stops at 8.
        while( cost > maxCost && entries.size() > minEntries )
        {
            cost -= leastRecentFirst.next().cost;
            leastRecentFirst.remove();
        }
    }

    public synchronized int size()
    {
        return entries.size();
    }

    public synchronized long getCost()
    {
        return cost;
    }

    public synchronized long getMaxCost()
    {
        return maxCost;
    }

    public synchronized void setMaxCost( long maxCost )
    {
        this.maxCost = maxCost;
        evict();
    }

    public synchronized int getCacheQueries()
    {
        return queries;
    }

    public synchronized double getHitRate()
    {
        return queries == 0 ? 0 : ( double )hits / queries;
    }

    public synchronized void clear()
    {
        entries.clear();
        cost = 0;
    }

    private static final class Entry<T>
    {
        final T value;
        final long cost;

        Entry( T value, long cost )
        {
            this.value = value;
            this.cost = cost;
        }
    }
}

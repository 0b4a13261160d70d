package com.welvitro.collections;

/**
 * A cache that creates what it lacks and drops the least recently used objects past its maximum cost.
 *
 * @param <V> type of the objects held
 * @param <K> type of the keys
 */
public interface ILruCache<V, K>
{
    V get( K key );

    int size();

    long getCost();

    long getMaxCost();

    void setMaxCost( long maxCost );

    int getCacheQueries();

    double getHitRate();

    void clear();
}

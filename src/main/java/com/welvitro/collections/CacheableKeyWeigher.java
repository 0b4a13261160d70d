/*
 * Weighs each Guava cache entry by its key's cost, capped to fit Guava's int weights.
 */
package com.welvitro.collections;

import com.google.common.cache.Weigher;

/**
 * Weighs a cache entry by its key's cost.
 */
public final class CacheableKeyWeigher implements Weigher<CacheableKey<?>, Object>
{
    public static final CacheableKeyWeigher INSTANCE = new CacheableKeyWeigher();

    private CacheableKeyWeigher()
    {
    }

    @Override
    public int weigh( CacheableKey<?> key, Object value )
    {
        // A cost above Integer.MAX_VALUE is clamped to it.
        return ( int )Math.min( key.getCost(), Integer.MAX_VALUE );
    }
}

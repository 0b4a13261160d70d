package com.welvitro.collections;

/**
 * A cache key that is equal to the keys with the same unique id, so that a hash-based cache finds it again.
 */
public abstract class CacheableKey<T> implements ICacheable<T>
{
    @Override
    public boolean equals( Object other )
    {
        // Keys of different subclasses are equal when their unique ids are equal; hashCode uses
        // the same id.
        return other instanceof CacheableKey && getUniqueId().equals( ( ( CacheableKey<?> )other ).getUniqueId() );
    }

    @Override
    public int hashCode()
    {
        return getUniqueId().hashCode();
    }
}

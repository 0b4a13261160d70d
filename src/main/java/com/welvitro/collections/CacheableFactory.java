package com.welvitro.collections;

import java.util.List;
import java.util.Map;

/**
 * Creates the objects that cache keys stand for.
 */
public interface CacheableFactory<T, K>
{
    /**
     * LruCache calls this on a miss, passing the key it looked up.
     */
    T createTargetObject( K id );

    Map<K, T> createTargetObjects( List<K> ids );
}

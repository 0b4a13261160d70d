package com.welvitro.collections;

/**
 * A key of a cache: it names the object it stands for and what that object costs to hold.
 *
 * @param <T> type of the object the key stands for
 */
public interface ICacheable<T>
{
    long getCost();

    /**
     * @return an id that is equal for keys that stand for the same object
     */
    Object getUniqueId();
}

package com.weldato.hourglasstime.repository.cache

/**
 * Identifier for a single cache entry whose value type the compiler knows.
 *
 * The CacheRegistry maps it to one CacheStore<T> with a matching T.
 */
interface CacheKey<T> {
    /** The value a fresh, empty store starts with. */
    val default: T
}

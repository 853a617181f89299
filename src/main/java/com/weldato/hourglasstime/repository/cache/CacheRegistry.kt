package com.weldato.hourglasstime.repository.cache

import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * The registry holds one store per key and never removes them. clearAll resets each store but
 * keeps it in the map.
 */
@OptIn(ExperimentalTime::class)
class CacheRegistry(
    private val now: () -> Instant = { Clock.System.now() },
    private val instantMin: Instant = Instant.DISTANT_PAST
) {

    private val stores: MutableMap<CacheKey<*>, CacheStore<*>> =
        mutableMapOf()

    /**
     * Returns the [CacheStore] for [key], creating one from [CacheKey.default] on first use.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> store(key: CacheKey<T>): CacheStore<T> =
        stores.getOrPut(key) { CacheStore(key.default, now, instantMin) } as CacheStore<T>

    /** Invalidates every cache entry. */
    fun clearAll() {
        stores.values.forEach { it.clear() }
    }
}

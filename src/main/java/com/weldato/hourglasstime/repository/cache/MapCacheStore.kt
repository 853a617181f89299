/*
 * Keeps one map and its expiry instant together in a single MutableStateFlow, so readers always
 * see a matching pair. Writers replace the map with an expiry worked out from now, patch it while
 * keeping the old expiry, or reset it. Readers get the map only when isCacheValid accepts the
 * stored expiry at the current time.
 */
package com.weldato.hourglasstime.repository.cache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.datetime.DateTimeUnit
import kotlin.time.Clock
import kotlin.time.Instant

/**
 * Thread-safe time-based caching for key-value pairs ([K] -> [V]).
 */
internal class MapCacheStore<K, V>(
    private val now: () -> Instant = Clock.System::now,
    private val instantMin: Instant = Instant.DISTANT_PAST
) {
    /**
     * Starts with instantMin and an empty map, the same state that clear restores.
     */
    private val state = MutableStateFlow(
        instantMin to emptyMap<K, V>()
    )
    fun asEntryFlow(): StateFlow<Pair<Instant, Map<K, V>>> = state.asStateFlow()
    fun entry(): Pair<Instant, Map<K, V>> {
        return state.value
    }
    fun setEntry(expiresAt: Instant, value: Map<K, V>) {
        state.value = expiresAt to value
    }

    fun get(): Map<K, V>? {
        // Reads the state once, so the expiry and the map come from the same snapshot.
        val (expiresAt, value) = state.value
        val now = now()
        return value.takeIf { isCacheValid(expiresAt, now) }
    }

    fun get(key: K): V? = get()?.get(key)

    fun getFlow(): Flow<Map<K, V>?>{
        // Validity is checked only when a new state is emitted, so a map that expires later is not
        // re-emitted as null.
        return state.asStateFlow().map { (expiresAt, map) ->
            map.takeIf {
                isCacheValid(expiresAt, now())
            }
        }
    }

    fun update(
        value: Map<K, V>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ) {
        // update retries its lambda under contention, so now() may be called more than once.
        state.update {
            getValidCacheInstant(
                cacheTime,
                timeUnit,
                now(),
            ) to value
        }
    }

    fun updatePreserveExpiry(
        transform: (MutableMap<K, V>) -> Unit
    ) {
        state.update { (expiresAt, currentMap) ->
            val newMap = currentMap.toMutableMap()
            transform(newMap)
            expiresAt to newMap.toMap()
        }
    }

    fun clear() {
        // Resets expiresAt to its default
        state.value =  instantMin to emptyMap()
    }
}

package com.weldato.hourglasstime.repository.cache

import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.datetime.DateTimeUnit

/**
 * A single, observable in-memory cache entry that pairs a value with an expiry instant.
 *
 * The entry is held in a [MutableStateFlow]<Pair<[Instant], T>>, so the latest
 * value can be read synchronously ([entry]) or observed reactively ([asEntryFlow]).
 */
@OptIn(ExperimentalTime::class)
class CacheStore<T>(
    private val initialValue: T,
    private val now: () -> Instant = { Clock.System.now() },
    private val instantMin: Instant = Instant.DISTANT_PAST
) {
    // The store starts at instantMin, so get returns null until the first update.
    private val state =
        MutableStateFlow(instantMin to initialValue)

    /** The raw entry, unfiltered: the stored instant paired with the stored value (or the initial value if never set). */
    fun asEntryFlow(): StateFlow<Pair<Instant, T>> = state.asStateFlow()

    fun entry(): Pair<Instant, T> = state.value

    fun setEntry(
        expiresAt: Instant,
        value: T
    ) {
        state.value = expiresAt to value
    }

    /**
     * Returns the cached value if the entry has not yet expired, otherwise null.
     */
    fun get(): T? {
        val (instant, entity) = state.value

        // Expiry is checked at read time. A stale value stays held but is hidden.
        return if (isCacheValid(instant, now())) entity else null
    }

    /**
     * Returns a [Flow] that emits the cached value on each change of the entry,
     * or null if the entry has expired at that moment.
     */
    fun getFlow(): Flow<T?> =
        state.asStateFlow().map { (instant, entity) ->
            entity.takeIf { isCacheValid(instant, now()) }
        }

    /**
     * Stores [value] and pushes the expiry out by [cacheTime] [timeUnit], atomically.
     * The expiry is measured from [now].
     */
    fun update(
        value: T,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ) {
        while (true) {
            val current = state.value
            val updated =
                getValidCacheInstant(cacheTime, timeUnit, now()) to value

            if (state.compareAndSet(current, updated)) return
        }
    }

    /**
     * Transforms the cached value in place, keeping the current expiry.
     * [transform] should be idempotent if it may be retried by a concurrent update.
     */
    fun updatePreserveExpiry(transform: (T) -> T) {
        while (true) {
            val current = state.value

            // An expired entry stays expired, so the transformed value stays hidden from get.
            // transform may run more than once when writes collide.
            val updated = current.first to
                    transform(current.second)

            if (state.compareAndSet(current, updated)) return
        }
    }

    /** Invalidates the entry. */
    fun clear() {
        // Resetting to instantMin makes the entry expire at once and restores the initial value.
        state.value = instantMin to initialValue
    }
}

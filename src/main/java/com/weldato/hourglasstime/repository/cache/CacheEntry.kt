package com.weldato.hourglasstime.repository.cache

import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus

@OptIn(ExperimentalTime::class)
fun <T> Pair<Instant, T>.isValid(now: Instant = Clock.System.now()): Boolean =
    isCacheValid(component1(), now)

/**
 * An entry is valid only while now is strictly before its expiry, so an expiry equal to now counts
 * as expired. A null instant becomes DISTANT_PAST and is never valid.
 */
@OptIn(ExperimentalTime::class)
fun isCacheValid(
    instant: Instant?,
    now: Instant = Clock.System.now()
): Boolean =
    now < (instant ?: Instant.DISTANT_PAST)

/**
 * For example, now 12:00 with cacheTime 5 and MINUTE gives 12:05.
 */
@OptIn(ExperimentalTime::class)
fun getValidCacheInstant(
    cacheTime: Long,
    timeUnit: DateTimeUnit.TimeBased,
    now: Instant = Clock.System.now()
): Instant =
    now.plus(cacheTime, timeUnit)

/**
 * Reads the cached value only if the entry is still valid, then maps it via
 * [block]. Returns null when the cached entry has expired.
 * @param T cached type
 * @param R mapped return type
 */
@OptIn(ExperimentalTime::class)
fun <T, R>
        MutableStateFlow<Pair<Instant, T>>.getIfValid(
    now: Instant = Clock.System.now(),
    block: T.() -> R?
): R? {
    val (instant, entity) = value
    // A null from block looks the same as an expired entry.
    return if (now < (instant)) {
        entity.block()
    } else null
}

/**
 * Replaces the cached value and refreshes its expiry in one atomic update.
 */
@OptIn(ExperimentalTime::class)
fun <T> MutableStateFlow<Pair<Instant, T>>.updateWithExpiry(
    newValue: T,
    cacheTime: Long,
    timeUnit: DateTimeUnit.TimeBased,
    now: Instant = Clock.System.now()
) {
    // The now argument is read once, so every retry writes the same expiry.
    while (true) {
        val current = value
        val updated = getValidCacheInstant(cacheTime, timeUnit, now) to newValue

        if (compareAndSet(current, updated)) {
            return
        }
    }
}

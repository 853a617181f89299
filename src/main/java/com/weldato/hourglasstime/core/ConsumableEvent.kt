package com.weldato.hourglasstime.core

/**
 * Wraps a value that is to be handled once: the first consume() returns it, every later call
 * returns null.
 */
class ConsumableEvent<T>(private val value: T) {
    var isConsumed: Boolean = false
        private set

    fun consume(): T? {
        if (isConsumed) return null
        isConsumed = true
        return value
    }
}

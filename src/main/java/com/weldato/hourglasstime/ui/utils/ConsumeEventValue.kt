/*
 * Maps a ConsumableEvent to its consumed value, throwing when consume() returns null.
 */
package com.weldato.hourglasstime.ui.utils

import com.weldato.hourglasstime.core.ConsumableEvent

import io.reactivex.rxjava3.functions.Function

object ConsumeEventValue : Function<ConsumableEvent<*>, Any> {
    override fun apply(event: ConsumableEvent<*>): Any = event.consume()!!
}

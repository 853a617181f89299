/*
 * RxJava filter that passes only events whose isConsumed flag is still false.
 */
package com.weldato.hourglasstime.ui.utils

import com.weldato.hourglasstime.core.ConsumableEvent

import io.reactivex.rxjava3.functions.Predicate

object NotConsumedPredicate : Predicate<ConsumableEvent<*>> {
    override fun test(event: ConsumableEvent<*>): Boolean = !event.isConsumed
}

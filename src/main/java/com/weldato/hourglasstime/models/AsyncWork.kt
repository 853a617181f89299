package com.weldato.hourglasstime.models

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Simple holder class to assist in async operations. This provides a simple way to check the status
 * of an asynchronous operation.
 */
sealed class AsyncWork<T> {
    /**
     * A plain class, so equality is by reference: two InProgress instances are never equal, unlike
     * the data classes Successful and Failure.
     */
    class InProgress<T> : AsyncWork<T>()
    data class Successful<T>(val successValue: T) : AsyncWork<T>()
    data class Failure<T>(val throwable: Throwable) : AsyncWork<T>()

    val isInFlight: Boolean get() = this is InProgress
    val isSuccessful: Boolean get() = this is Successful
    val isFailure: Boolean get() = this is Failure

    override fun toString(): String {
        // This is exhaustive over the sealed subclasses, so adding a subclass fails to compile
        // here until it gets a branch.
        return when (this) {
            is Successful -> "Success: $successValue"
            is InProgress -> "In-Flight"
            is Failure -> "Failure: $throwable"
        }
    }

    /**
     * With no arguments, areAnyInFlight returns false and areAllSuccessful returns true.
     */
    companion object {

        /**
         * Returns true if at least one of the instances is [InProgress]
         */
        fun areAnyInFlight(
            vararg asyncOps: AsyncWork<*>
        ): Boolean = asyncOps.any { it is InProgress }

        /**
         * Returns true if **all** the instances are [Successful]
         */
        fun areAllSuccessful(
            vararg asyncOps: AsyncWork<*>
        ): Boolean = asyncOps.all(AsyncWork<*>::isSuccessful)

        /**
         * Returns list of [Failure] instances, or null if there aren't any
         */
        fun getFailures(
            vararg asyncOps: AsyncWork<*>
        ): ImmutableList<Failure<*>>? = asyncOps.filterIsInstance<Failure<*>>().toImmutableList().ifEmpty { null }
    }
}

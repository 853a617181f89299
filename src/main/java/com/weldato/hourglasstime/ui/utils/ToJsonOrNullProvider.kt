/*
 * Supplies a one-entry map of the wrapped value's toString(), "null" for null.
 */
package com.weldato.hourglasstime.ui.utils

class ToJsonOrNullProvider(private val thisValue: Any?) :
    () -> Map<String, String> {

    override fun invoke(): Map<String, String> = mapOf("ToString" to thisValue.toString())

}

/*
 * Key function that returns null for every entry it receives.
 */
package com.weldato.hourglasstime.ui.home

internal object ItemsKeyDefault : (Any?) -> Nothing? {
    override fun invoke(entry: Any?): Nothing? = null
}

/*
 * Maps a list index to the key its function computes for that item.
 */
package com.weldato.hourglasstime.ui.home

internal class ItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}

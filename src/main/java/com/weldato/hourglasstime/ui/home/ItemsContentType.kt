/*
 * Maps a list index to the content type its function gives the item at that index.
 */
package com.weldato.hourglasstime.ui.home

internal class ItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
